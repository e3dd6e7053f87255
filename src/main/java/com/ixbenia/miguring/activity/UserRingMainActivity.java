/*
 * Runs the user's personal ring page inside a parent activity. The page has a profile header with
 * name, number, city, member badge and a round avatar over a blurred copy. Below it are tiles for
 * ring-back tones, downloads, uploads, local tones and the phone, SMS and alarm tones. onResume
 * and several broadcasts re-read account, counter and tone state into the tiles. Clicks either go
 * through ensureLoggedIn, which may start a token login or show a dialog, and then to
 * ActivityNavigator, or toggle preview playback, which is tracked in playingType. Changing the
 * avatar chains camera or gallery (request 8), the system crop (request 9), a saved JPEG and an
 * UploadPictureAsyncTask whose result comes back through handleMessage.
 */
package com.ixbenia.miguring.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginListener;
import com.ixbenia.miguring.listener.BlockItem;
import com.ixbenia.miguring.model.AccountManager;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.model.UserInfo;
import com.ixbenia.miguring.service.MediaService;
import com.ixbenia.miguring.storage.LocalToneCounter;
import com.ixbenia.miguring.storage.SettingsStore;
import com.ixbenia.miguring.storage.SongCounter;
import com.ixbenia.miguring.task.DeleteFileTask;
import com.ixbenia.miguring.asyncTask.LoadDrawableAsyncTask;
import com.ixbenia.miguring.asyncTask.UploadPictureAsyncTask;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.ActivityNavigator;
import com.ixbenia.miguring.util.AppUtil;
import com.ixbenia.miguring.util.HashUtil;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.DialogButtonListener;
import com.ixbenia.miguring.widget.PhotoPopup;
import com.ixbenia.miguring.widget.TipDialog;
import com.ixbenia.miguring.image.imageloader.ImageDirectory;
import com.ixbenia.miguring.image.imageloader.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 个人音乐主页
 */
public class UserRingMainActivity extends BasicActivity implements
        TokenLoginListener, DialogButtonListener {

    /**
     * Holds getParent(), not this activity, so navigation, toasts and counters run against the
     * hosting parent activity.
     */
    private Context context;
    /**
     * Non-null only while waiting for the token login finish broadcast; startTokenLogin creates
     * it, and onTokenLoginFinish or onCancel unregisters it and sets it back to null.
     */
    private TokenLoginReceiver tokenLoginReceiver;
    /**
     * Registered in onCreate for the refresh actions and unregistered in onDestroy.
     */
    private UserRingReceiver userRingReceiver;

    /**
     * Header views filled by refreshUserInfo and setBlurredProfile; profileLayout's height also
     * sets the height of the blurred strip.
     */
    private RelativeLayout profileLayout;
    private ImageView blurredImage, avatarImage, avatarMaskImage, levelImage;
    private TextView nicknameText, numberText, cityText;

    /**
     * Created lazily on the first avatar click and reused afterwards.
     */
    private PhotoPopup photoPopup;
    /**
     * The tile fields below are BlockItem wrappers around the included tile layouts. These three
     * are package-private, while the other four tiles are private.
     */
    BlockItem crbtItem;
    BlockItem downloadItem;
    BlockItem uploadItem;
    private BlockItem localItem, phoneItem, smsItem, alarmItem;

    /**
     * The custom tones last read by refreshPhoneTone, refreshSmsTone and refreshAlarmTone; null
     * means the system default is in use.
     */
    private AlertToneModel phoneTone, smsTone, alarmTone;
    /**
     * Records the tile last opened, 1 for ring-back, 2 for upload and 3 for download; onResume
     * resets it to -1.
     */
    int selectedType = -1;

    /**
     * At most one avatar download runs at a time; refreshProfile cancels the previous one before
     * it starts another.
     */
    private LoadDrawableAsyncTask avatarTask;
    /**
     * At most one picture upload runs at a time; a new crop result or cancelPictureUpload cancels
     * the running one first.
     */
    private UploadPictureAsyncTask pictureUploadTask;
    /**
     * Path of the cropped JPEG written for upload; cancelPictureUpload deletes it and a successful
     * upload sets it back to null.
     */
    private String uploadFilePath = null;

    /**
     * Tile whose tone is currently previewed: 1 phone, 2 SMS, 3 alarm, -1 none; resetPlayIcon uses
     * it to find the button to restore.
     */
    private int playingType = -1;
    /**
     * Passed to the upload task when it starts and reset to 0 after a successful upload.
     */
    private long uploadStartTime = 0;

    /**
     * Built once, on the first time a ring-back action is refused, with this activity as its
     * button listener.
     */
    private TipDialog tipDialog;

    /**
     * True only while the progress dialog for a token login started by ensureLoggedIn is shown;
     * onCancel uses it to tell that cancel apart from cancelling an upload.
     */
    private boolean waitingTokenLogin = false;

    /**
     * Shows the ring-back tile's new mark when AppConfig.hasNewCrbt is set, and otherwise removes
     * it from the layout with GONE; onResume applies the same rule inline.
     */
    void refreshCrbtNewMark() {
        if (AppConfig.hasNewCrbt) {
            crbtItem.getNewMarkView().setVisibility(View.VISIBLE);
        } else {
            crbtItem.getNewMarkView().setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as refreshCrbtNewMark, applied to the upload tile and AppConfig.hasNewUpload.
     */
    void refreshUploadNewMark() {
        if (AppConfig.hasNewUpload) {
            uploadItem.getNewMarkView().setVisibility(View.VISIBLE);
        } else {
            uploadItem.getNewMarkView().setVisibility(View.GONE);
        }
    }

    /**
     * Same rule again, for the download tile and AppConfig.hasNewDownload.
     */
    void refreshDownloadNewMark() {
        if (AppConfig.hasNewDownload) {
            downloadItem.getNewMarkView().setVisibility(View.VISIBLE);
        } else {
            downloadItem.getNewMarkView().setVisibility(View.GONE);
        }
    }

    /**
     * Builds the header and the seven tiles, sets the tile icons and labels, and hides every new
     * mark and most play buttons until onResume fills in real state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is embedded in a parent, so the parent serves as the Context for
        // navigation, dialogs and toasts.
        context = getParent();
        activityName = UserRingMainActivity.class.getName();

        setContentView(R.layout.user_ring_main_activity_layout);

        setTitleType(2);
        setTitleText(R.string.tab_name_user_tone);
        getTitleView().setVisibility(View.VISIBLE);
        showBackButton(false);

        profileLayout = (RelativeLayout) findViewById(R.id.profileRelativeLayout);
        blurredImage = (ImageView) findViewById(R.id.profileVagueIV);
        avatarImage = (ImageView) findViewById(R.id.profileRoundIV);
        avatarMaskImage = (ImageView) findViewById(R.id.profileMaskTv);
        levelImage = (ImageView) findViewById(R.id.profileUserLevelIV);
        nicknameText = (TextView) findViewById(R.id.profileUserNameTV);
        numberText = (TextView) findViewById(R.id.profileUserNumberTV);
        cityText = (TextView) findViewById(R.id.profileUserCityTV);

        // Click handling for the header, avatar mask, tiles and play buttons all goes through this
        // activity's onClick.
        profileLayout.setOnClickListener(this);
        avatarMaskImage.setOnClickListener(this);

        View crbtItemView = findViewById(R.id.blockItemCRBT);
        View downloadItemView = findViewById(R.id.blockItemDownload);
        View uploadItemView = findViewById(R.id.blockItemUpload);
        View localItemView = findViewById(R.id.blockItemLocal);
        View phoneItemView = findViewById(R.id.blockItemPhone);
        View smsItemView = findViewById(R.id.blockItemSms);
        View alarmItemView = findViewById(R.id.blockItemAlarm);

        crbtItemView.setOnClickListener(this);
        downloadItemView.setOnClickListener(this);
        uploadItemView.setOnClickListener(this);
        localItemView.setOnClickListener(this);
        phoneItemView.setOnClickListener(this);
        smsItemView.setOnClickListener(this);
        alarmItemView.setOnClickListener(this);

        // All seven tiles start with their new mark INVISIBLE; refreshUserInfo and onResume later
        // replace it with VISIBLE or GONE.
        crbtItem = new BlockItem(crbtItemView);
        crbtItem.getIconView().setImageResource(R.drawable.usermain_icon_crbt);
        crbtItem.getNameView().setText(R.string.usermain_name_crbt);
        crbtItem.getNewMarkView().setVisibility(View.INVISIBLE);
        crbtItem.getPlayButton().setVisibility(View.INVISIBLE);

        downloadItem = new BlockItem(downloadItemView);
        downloadItem.getIconView().setImageResource(R.drawable.usermain_icon_download);
        downloadItem.getNameView().setText(R.string.usermain_name_download);
        downloadItem.getNewMarkView().setVisibility(View.INVISIBLE);
        downloadItem.getPlayButton().setVisibility(View.INVISIBLE);

        uploadItem = new BlockItem(uploadItemView);
        uploadItem.getIconView().setImageResource(R.drawable.usermain_icon_upload);
        uploadItem.getNameView().setText(R.string.usermain_name_upload);
        uploadItem.getNewMarkView().setVisibility(View.INVISIBLE);
        uploadItem.getPlayButton().setVisibility(View.INVISIBLE);

        localItem = new BlockItem(localItemView);
        localItem.getIconView().setImageResource(R.drawable.usermain_icon_local);
        localItem.getNameView().setText(R.string.usermain_name_local);
        localItem.getNewMarkView().setVisibility(View.INVISIBLE);
        localItem.getPlayButton().setVisibility(View.INVISIBLE);

        // Only the phone, SMS and alarm tiles get a play button with a listener; refreshPhoneTone
        // and the others later hide it when there is no playable file.
        phoneItem = new BlockItem(phoneItemView);
        phoneItem.getIconView().setImageResource(R.drawable.usermain_icon_phone);
        phoneItem.getNameView().setText(R.string.usermain_name_phone);
        phoneItem.getNewMarkView().setVisibility(View.INVISIBLE);
        phoneItem.getPlayButton().setVisibility(View.VISIBLE);
        phoneItem.getPlayButton().setOnClickListener(this);

        smsItem = new BlockItem(smsItemView);
        smsItem.getIconView().setImageResource(R.drawable.usermain_icon_sms);
        smsItem.getNameView().setText(R.string.usermain_name_sms);
        smsItem.getNewMarkView().setVisibility(View.INVISIBLE);
        smsItem.getPlayButton().setVisibility(View.VISIBLE);
        smsItem.getPlayButton().setOnClickListener(this);

        alarmItem = new BlockItem(alarmItemView);
        alarmItem.getIconView().setImageResource(R.drawable.usermain_icon_alarm);
        alarmItem.getNameView().setText(R.string.usermain_name_alarm);
        alarmItem.getNewMarkView().setVisibility(View.INVISIBLE);
        alarmItem.getPlayButton().setVisibility(View.VISIBLE);
        alarmItem.getPlayButton().setOnClickListener(this);

        // Only the upload mark is set here; onResume sets all three marks each time the page
        // returns.
        if (AppConfig.hasNewUpload) {
            uploadItem.getNewMarkView().setVisibility(View.VISIBLE);
        } else {
            uploadItem.getNewMarkView().setVisibility(View.GONE);
        }

        // Fills the header and the ring-back and upload texts right away, so the first frame does
        // not show layout defaults.
        refreshUserInfo();
        showOptionButton(true);

        getOptionButton().setBackgroundResource(R.drawable.icon_tittle_settting_selector);

        // Listens for the ring-back, download and upload actions, media table changes and the
        // alert tone refresh broadcast, so UserRingReceiver can refresh this page.
        userRingReceiver = new UserRingReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.USER_RING_CRBT");
        intentFilter.addAction("android.intent.action.USER_RING_DOWNLOAD");
        intentFilter.addAction("android.intent.action.USER_RING_UPLOAD");
        intentFilter.addAction("android.intent.action.MEDIA_TABLE_CHANGE");
        intentFilter.addAction("broadcast_refresh_my_alert_tone");
        registerReceiver(userRingReceiver, intentFilter);

        // If a token login is already running at creation, only the finish receiver is registered,
        // without the progress dialog or waitingTokenLogin, so the page refreshes quietly when the
        // login ends.
        if (TokenService.isRunning) {
            startTokenLogin();
        }
    }

    /**
     * Checks the header, avatar and play buttons first by comparing view identity, then sends the
     * rest by id. Profile and avatar actions need a login, but their analytics events are logged
     * even when ensureLoggedIn refuses and starts a login.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle = null;
        if (v == profileLayout) {
            if (ensureLoggedIn(false)) {
                ActivityNavigator.navigate(context, 26,
                        null, 0, null);
            }
            AppUtil.logEvent(context, R.string.mobstat_user_account_info,
                    R.string.tab_name_user_tone);
        } else if (v == avatarMaskImage) {
            if (ensureLoggedIn(false)) {
                if (photoPopup == null)
                {
                    photoPopup = new PhotoPopup(this, this);
                }
                photoPopup.showAtLocation(
                        this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            AppUtil.logEvent(
                    this,
                    R.string.mobstat_change_head_picture,
                    R.string.mobstat_user_account_info);
        } else if (v == phoneItem.getPlayButton()) {
            // Ring type 1 is the phone tile; playTone treats a second press on the same playing
            // tone as stop.
            playTone(1);

            AppUtil.logEvent(context, R.string.mobstat_phone_listen,
                    R.string.tab_name_user_tone);
        } else if (v == smsItem.getPlayButton()) {
            playTone(2);

            AppUtil.logEvent(context, R.string.mobstat_sms_listen,
                    R.string.tab_name_user_tone);
        } else if (v == alarmItem.getPlayButton()) {
            playTone(3);

            AppUtil.logEvent(context, R.string.mobstat_alarm_listen,
                    R.string.tab_name_user_tone);
        } else {
            // The remaining views are the tiles and the photo popup's two buttons. Both popup
            // cases call photoPopup.dismiss, so they rely on the popup having been created by the
            // avatar click.
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // 启动相机
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The "temp" preferences keep the name of the last camera file, so
                    // handleActivityResult can find it when the camera returns no data Intent.
                    SharedPreferences preferences = getSharedPreferences("temp",
                            Context.MODE_PRIVATE);
                    // The previous temp name is read and passed to ImageUtil.deleteFile with the
                    // external storage root before the new name replaces it.
                    String fileName1 = preferences.getString("tempName", "");
                    ImageUtil.deleteFile(
                            Environment.getExternalStorageDirectory()
                                    .getAbsolutePath(), fileName1);

                    // The new file is named by the current time in milliseconds, for example
                    // 1500000000000.jpg, so each capture gets a new name.
                    String fileName = String.valueOf(System.currentTimeMillis())
                            + ".jpg";

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("tempName", fileName);
                    editor.commit();

                    // The camera is asked to write the full image to this DCIM file;
                    // handleActivityResult rebuilds the same path from the stored name.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                            + "/DCIM", fileName)));
                    // 照片自动保存到文件夹"/sdcard/DCIM/"

                    this.getParent().startActivityForResult(intent, 8);
                    // Both picker requests are started through the parent with request code 8,
                    // which handleActivityResult treats as a photo source.
                    photoPopup.dismiss();
                    AppUtil.logEvent(this, R.string.mobstat_take_photo,
                            R.string.mobstat_user_account_info);
                    break;
                case R.id.btn_pick_photo:
                    // 选择照片
                    Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                    // The gallery is opened with ACTION_GET_CONTENT limited to images; its result
                    // Intent carries the picked Uri.
                    intent1.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    this.getParent().startActivityForResult(intent1, 8);
                    photoPopup.dismiss();
                    AppUtil.logEvent(this, R.string.mobstat_picture_db,
                            R.string.mobstat_user_account_info);
                    break;
                // Needs a login and an opened ring-back service, except for VIP members. A pending
                // new mark sets MyRingMainActivity.needRefresh before the mark is cleared.
                case R.id.blockItemCRBT:
                    // 彩铃
                    if (ensureLoggedIn(true)) {
                        // needRefresh is set only if a new mark was pending; the mark itself is
                        // cleared every time the tile opens.
                        if (AppConfig.hasNewCrbt) {
                            MyRingMainActivity.needRefresh = true;
                        }
                        AppConfig.hasNewCrbt = false;
                        selectedType = 1;
                        ActivityNavigator
                                .navigate(context, 33,
                                        null, 0, null);
                    }

                    AppUtil.logEvent(context, R.string.mobstat_mycrbtlist,
                            R.string.tab_name_user_tone);
                    break;
                // The upload tile needs a login but not ring-back; unlike the ring-back tile, its
                // event is logged only after the login check passes.
                case R.id.blockItemUpload:
                    // 上传
                    if (ensureLoggedIn(false)) {
                        // The new mark is cleared before leaving; onResume then hides the mark on
                        // return.
                        AppConfig.hasNewUpload = false;
                        selectedType = 2;
                        bundle = new Bundle();
                        // Opens destination 80 with an empty topic id under
                        // TopicMusicListActivity's key.
                        bundle.putString(TopicMusicListActivity.intentKeyTopicId, "");
                        ActivityNavigator.navigate(context, 80,
                                bundle, 0, null);

                        AppUtil.logEvent(context,
                                R.string.mobstat_user_upload,
                                R.string.tab_name_user_tone);
                    }
                    break;
                case R.id.blockItemPhone:
                    // 手机
                    openRingSetting(1);

                    AppUtil.logEvent(context,
                            R.string.mobstat_user_phone_tone,
                            R.string.tab_name_user_tone);
                    break;
                case R.id.blockItemAlarm:
                    // 闹钟
                    openRingSetting(3);

                    AppUtil.logEvent(context,
                            R.string.mobstat_user_alarm_tone,
                            R.string.tab_name_user_tone);
                    break;
                // Download and local tiles open without a login check.
                case R.id.blockItemDownload:
                    // 下载
                    AppConfig.hasNewDownload = false;
                    selectedType = 3;
                    ActivityNavigator.navigate(context, 66,
                            null, 0, null);

                    AppUtil.logEvent(context, R.string.mobstat_user_download,
                            R.string.tab_name_user_tone);
                    break;
                // Local tones use the same destination 36 and request code 125 as openRingSetting,
                // but with ring type 5 and no file path or tone id.
                case R.id.blockItemLocal:
                    // 本地
                    bundle = new Bundle();
                    bundle.putInt("intent_key_ring_type", 5);
                    ActivityNavigator.navigate(context, 36,
                            bundle, 125, null);

                    AppUtil.logEvent(context, R.string.mobstat_local_tone_db,
                            R.string.tab_name_user_tone);
                    break;
                case R.id.blockItemSms:
                    // 短信
                    openRingSetting(2);

                    AppUtil.logEvent(context, R.string.mobstat_user_sms_tone,
                            R.string.tab_name_user_tone);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Request 8 (camera or gallery) starts the system crop; request 9 (crop) saves the image as
     * JPEG and starts the upload. Any result other than RESULT_OK is ignored.
     */
    protected final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (8 == requestCode) {
            // A gallery pick returns its Uri in data. The camera with EXTRA_OUTPUT returns no
            // data, so the Uri is rebuilt from the saved temp name under DCIM.
            Uri uri = null;
            // 照片的原始资源地址
            if (data != null) {
                uri = data.getData();
                System.out.println("Data");
            } else {
                System.out.println("File");
                // If the name was never stored, the empty default points at the DCIM folder
                // itself.
                String fileName = getSharedPreferences("temp",
                        Context.MODE_PRIVATE).getString("tempName", "");
                uri = Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory() + "/DCIM", fileName));
            }

            // Asks for a square crop (aspect 1:1) scaled to the user_crop_picture_size resource on
            // both sides, in JPEG format, with face detection off.
            if (uri != null) {
                // 用android自带的裁剪方法
                int pictureSize = getResources().getInteger(R.integer.user_crop_picture_size);
                // The crop request with "return-data" true is also started through the parent,
                // with request code 9.
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                // 设置文件资源路径
                cropIntent.setDataAndType(uri, "image/*");
                // 设置宽高比例
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                // 设置裁剪图片宽高
                cropIntent.putExtra("outputX", pictureSize);
                cropIntent.putExtra("outputY", pictureSize);
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("scaleUpIfNeeded", true);
                cropIntent.putExtra("outputFormat",
                        Bitmap.CompressFormat.JPEG.toString());
                cropIntent.putExtra("noFaceDetection", true);
                // true-->返回数据bitmap false-->返回uri
                cropIntent.putExtra("return-data", true);
                // The crop result comes back with request code 9 and reaches the branch below.
                this.getParent().startActivityForResult(cropIntent, 9);
            }
        } else if (9 == requestCode) {
            // The image is first decoded from the returned Uri's path; if that gives no bitmap,
            // the "data" extra from return-data is used instead.
            if (data != null) {
                // 照片裁剪后Bitmap的文件地址
                Uri cropedUri = data.getData();
                Bitmap bitmap = null;
                // A Uri whose path cannot be decoded leaves bitmap null, so the extras fallback
                // below is tried.
                if (cropedUri != null) {
                    cropedUri.getPath();
                    bitmap = BitmapFactory.decodeFile(cropedUri.getPath());
                }

                if (bitmap == null) {
                    // 重新获取裁剪后图片bitmap
                    Bundle bundle = data.getExtras();
                    // With neither a decodable Uri nor a "data" extra, bitmap stays null and
                    // nothing is saved or uploaded.
                    if (bundle != null) {
                        bitmap = (Bitmap) bundle.get("data"); // get bitmap

                    }
                }

                // The bitmap is saved as quality-100 JPEG in the app's "img" directory under
                // "head" plus the current milliseconds.
                if (bitmap != null) {
                    String imagePathDir = ImageDirectory.getDirectory(this, "img").getAbsolutePath();
                    String imageName = "head" + System.currentTimeMillis();
                    // Kept in the field so cancelPictureUpload can delete the file if the upload
                    // is cancelled, times out or fails on IO.
                    uploadFilePath = imagePathDir + File.separator + imageName;
                    File f = new File(uploadFilePath);
                    // A leftover file with the same name is removed before writing.
                    if (f.exists()) {
                        f.delete();
                    }

                    // result turns true only when the stream is written and closed without an
                    // exception; any failure is swallowed and skips the upload.
                    boolean result = false;
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(f);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                        result = true;
                    } catch (Exception ex) {
                    }

                    // The progress dialog is shown on the parent; cancelling it reaches onCancel,
                    // which cancels the upload.
                    if (result) {
                        String filePath = uploadFilePath;
                        showProgressDialog(getParent(), getString(R.string.upload_picture_ongoing), true);

                        // Cancels an upload still running from an earlier crop, so only the newest
                        // picture is sent.
                        if (pictureUploadTask != null) {
                            pictureUploadTask.cancel(true);
                            pictureUploadTask = null;
                        }

                        uploadStartTime = System.currentTimeMillis();
                        // The task reports back through the handler; the same start time is stored
                        // in uploadStartTime.
                        pictureUploadTask = new UploadPictureAsyncTask(this, handler, 1, uploadStartTime);
                        // The task gets the file path, the account name and the token, in that
                        // order.
                        pictureUploadTask.execute(new String[] { filePath, accountName, accountToken });
                    }
                }
            }
        }
    }

    /**
     * The title option button, set in onCreate to the settings icon, always opens destination 54
     * and logs the settings event.
     */
    @Override
    public void titleOptionMenuBtnOnClick(View v) {
        super.titleOptionMenuBtnOnClick(v);
        ActivityNavigator.navigate(this, 54,
                null, 0, null);

        AppUtil.logEvent(context, R.string.mobstat_user_setting,
                R.string.tab_name_user_tone);
    }

    /**
     * Opens the ring setting screen for phone (1), SMS (2) or alarm (3) and passes the tone
     * currently shown on that tile.
     */
    private void openRingSetting(int ringType) {
        AlertToneModel tone = null;
        switch (ringType) {
            case 1:
                tone = phoneTone;
                break;
            case 2:
                tone = smsTone;
                break;
            case 3:
                tone = alarmTone;
                break;
            default:
                break;
        }

        // With no custom tone, or with any other ringType, both the file path and the tone id are
        // null, so the target screen gets only the type.
        Bundle bundle = new Bundle();
        bundle.putInt("intent_key_ring_type", ringType);
        bundle.putString("intent_key_file_path", tone == null ? null : tone
                .getFilePath());
        bundle.putString("intent_key_toneid", tone == null ? null : tone
                .getToneId());

        ActivityNavigator.navigate(context, 36, bundle,
                125, null);
    }

    /**
     * Re-reads everything each time the page returns: the tone tiles, local and download counts,
     * user info, avatar and new marks.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Clears the tile marker set by the last tile click, since that screen has now been left.
        selectedType = -1;

        // && binds tighter than ||, so this reads as (logged in and member enabled) or (logged out
        // and AppConfig.memberEnabled). The same test decides the member badge in refreshUserInfo.
        if ((AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().isMemberEnabled())
                || !AccountManager.getInstance().isLoggedIn()
                && AppConfig.memberEnabled) {
            // Visibility is changed only when it differs, which avoids needless layout requests.
            if (crbtItem.getExtraInfoView().getVisibility() != View.VISIBLE) {
                crbtItem.getExtraInfoView().setVisibility(View.VISIBLE);
            }
        } else {
            if (crbtItem.getExtraInfoView().getVisibility() != View.GONE) {
                crbtItem.getExtraInfoView().setVisibility(View.GONE);
            }
        }

        long startTime = System.currentTimeMillis();

        // Tones are refreshed before the counts and the profile, so phoneTone, smsTone and
        // alarmTone are current before the next play or ring setting click.
        refreshPhoneTone();
        refreshSmsTone();
        refreshAlarmTone();
        refreshLocalToneCount();
        refreshSongCount();
        refreshUserInfo();
        // Passing true lets refreshProfile start a download when the avatar file is not cached
        // yet.
        refreshProfile(true);

        // Same rules as the three refresh*NewMark methods, applied inline.
        if (AppConfig.hasNewCrbt) {
            crbtItem.getNewMarkView().setVisibility(View.VISIBLE);
        } else {
            crbtItem.getNewMarkView().setVisibility(View.GONE);
        }

        if (AppConfig.hasNewDownload) {
            downloadItem.getNewMarkView().setVisibility(View.VISIBLE);
        } else {
            downloadItem.getNewMarkView().setVisibility(View.GONE);
        }

        if (AppConfig.hasNewUpload) {
            uploadItem.getNewMarkView().setVisibility(View.VISIBLE);
        } else {
            uploadItem.getNewMarkView().setVisibility(View.GONE);
        }

        String info = "aaaaaaaaaaaaaa:"
                + (System.currentTimeMillis() - startTime);
    }

    /**
     * Selecting any tab other than this page restores the play icon and forgets the preview tone.
     */
    @Override
    public final void onTabSelected(String i) {
        super.onTabSelected(i);
        // Tabs are told apart by class name, and this page's name is its own class name.
        if (!UserRingMainActivity.class.getName().equals(i)) {
            resetPlayIcon();
            playingType = -1;
        }
    }

    /**
     * Restores the icon of the tile in playingType, then sets playingType to 1.
     */
    @Override
    public final void onTabShown() {
        super.onTabShown();
        resetPlayIcon();
        playingType = 1;
    }

    /**
     * Leaving the page restores the play icon and clears the preview tone.
     */
    @Override
    public final void onTabHidden() {
        super.onTabHidden();
        resetPlayIcon();
        playingType = -1;
    }

    /**
     * Toggles preview playback for one tone tile. Any background music is stopped first, then the
     * tone is played unless this same tile's tone was the one playing. Press phone while phone
     * plays: stop, playingType -1. Press SMS while phone plays: stop, then play SMS, playingType
     * 2.
     */
    private void playTone(int ringType) {
        // AppConfig.playingMusicPath is the shared record of what is playing now; null or blank
        // means nothing.
        String backAcMusicPath = AppConfig.playingMusicPath;
        // boo is true when no music is playing.
        boolean boo = backAcMusicPath == null
                || backAcMusicPath
                .trim().equals("");
        // Stops whatever plays, so at most one sound runs after this method.
        if (!boo) {
            stopMusic(activityName);
        }
        // Must run while playingType still names the old tile, so that tile's icon goes back to
        // play.
        resetPlayIcon();

        AlertToneModel tone = null;
        BlockItem item = null;
        switch (ringType) {
            case 1:
                item = phoneItem;
                tone = phoneTone;
                break;
            case 2:
                item = smsItem;
                tone = smsTone;
                break;
            case 3:
                item = alarmItem;
                tone = alarmTone;
                break;
            default:
                break;
        }

        // A tile without a custom tone has nothing to play, so playback ends with no message.
        if (tone == null) {
            playingType = -1;
        } else if (playingType == ringType
                && (!boo)
                && backAcMusicPath.equals(tone.getFilePath())) {
            playingType = -1;
        } else {

            // Reached for a different tile, a new tone, or when nothing was playing.
            String filePath = tone.getFilePath();
            // A blank path shows the "cannot play" toast and leaves playingType unchanged.
            if (filePath == null
                    || filePath.trim().equals("")) {
                Toast.makeText(context, R.string.tip_music_can_not_play,
                        Toast.LENGTH_SHORT).show();
            } else if (filePath.contains(String.valueOf(Environment
                    .getExternalStorageDirectory()))
                    && !Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                // A path under external storage while storage is not mounted gives the SD card
                // toast instead of a playback attempt.
                Toast.makeText(context, R.string.tip_sdcard_cannot_use,
                        Toast.LENGTH_SHORT).show();
            } else {
                // playMusic gets playingType before it is updated to ringType.
                playMusic(filePath, null, activityName, playingType);
                MiguRingUtils.setNavPlayData(tone);

                // Recorded so that resetPlayIcon and the next press on the same tile can find this
                // tile.
                playingType = ringType;

                // The tile's button shows the stop icon while its tone plays.
                item.getPlayButton().setImageResource(
                        R.drawable.icon_stop_circle_selector);

                AppUtil.logEvent(context, R.string.mobstat_play,
                        R.string.tab_name_user_tone);
            }
        }
    }

    /**
     * Restores the play icon on the tile named by playingType, but does not change playingType;
     * callers set it afterwards.
     */
    private void resetPlayIcon() {
        if (playingType != -1) {
            BlockItem item = null;
            switch (playingType) {
                case 1:
                    item = phoneItem;
                    break;
                case 2:
                    item = smsItem;
                    break;
                case 3:
                    item = alarmItem;
                    break;
                default:
                    break;
            }

            item.getPlayButton().setImageResource(R.drawable.icon_play_circle_selector);
        }
    }

    /**
     * While MediaService.isScanning, shows a scanning message instead of a count that is still
     * changing.
     */
    final void refreshLocalToneCount() {
        String toneCount = null;

        if (MediaService.isScanning) {
            localItem.getContentView()
                    .setText(R.string.mediaservice_scaning_data);
        } else {

            // The count is loaded fresh on each call; tone_count_format turns it into the tile
            // text.
            LocalToneCounter counter = new LocalToneCounter(context);

            counter.load();

            toneCount = getString(R.string.tone_count_format,
                    counter.getCount());

            localItem.getContentView().setText(toneCount);
        }
    }

    /**
     * Shows the phone tone's name and a play or stop button. A null tone shows the system default
     * label with an invisible button.
     */
    final void refreshPhoneTone() {
        // Phone tone is read as alert type 1, the SMS tone as 2 and the alarm tone as 4, though
        // the alarm tile uses ring type 3 elsewhere in this class.
        phoneTone = AppUtil
                .getAlertTone(this, 1);
        if (phoneTone != null) {
            String name = phoneTone.getToneName();
            name = name == null ? "" : name;
            phoneItem.getContentView().setVisibility(View.VISIBLE);
            phoneItem.getContentView().setText(name);
            String backAcMusicPath = phoneTone.getFilePath();
            // A tone without a file path cannot be previewed. Here the button is GONE and gives up
            // its space, while the SMS and alarm tiles use INVISIBLE.
            if (backAcMusicPath == null
                    || backAcMusicPath.trim().equals("")) {
                phoneItem.getPlayButton().setVisibility(View.GONE);
            } else {
                phoneItem.getPlayButton().setVisibility(View.VISIBLE);
                // If this file is the one playing now, the stop icon is shown, so the state stays
                // right after returning to the page.
                if (phoneTone.getFilePath().equals(AppConfig.playingMusicPath)) {
                    phoneItem.getPlayButton().setImageResource(
                            R.drawable.icon_stop_circle_selector);
                } else {
                    phoneItem.getPlayButton().setImageResource(
                            R.drawable.icon_play_circle_selector);
                }
            }
        } else {
            // No custom tone: the system default text, and a button that is invisible but keeps
            // its space.
            phoneItem.getContentView().setText(R.string.system_default_tone);
            phoneItem.getPlayButton().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same steps as refreshPhoneTone for alert type 2, except that a blank path hides the button
     * with INVISIBLE.
     */
    final void refreshSmsTone() {
        smsTone = AppUtil
                .getAlertTone(this, 2);
        if (smsTone != null) {
            String name = smsTone.getToneName();
            name = name == null ? "" : name;
            smsItem.getContentView().setText(name);
            smsItem.getContentView().setVisibility(View.VISIBLE);
            String backAcMusicPath = smsTone.getFilePath();
            if (backAcMusicPath == null
                    || backAcMusicPath.trim().equals("")) {
                // INVISIBLE keeps the button's space, so the tile layout does not shift.
                smsItem.getPlayButton().setVisibility(View.INVISIBLE);
            } else {
                smsItem.getPlayButton().setVisibility(View.VISIBLE);
                if (smsTone.getFilePath().equals(AppConfig.playingMusicPath)) {
                    smsItem.getPlayButton().setImageResource(
                            R.drawable.icon_stop_circle_selector);
                } else {
                    smsItem.getPlayButton().setImageResource(
                            R.drawable.icon_play_circle_selector);
                }
            }
        } else {
            smsItem.getContentView().setText(R.string.system_default_tone);
            smsItem.getPlayButton().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same steps as refreshSmsTone, for the alarm tile.
     */
    final void refreshAlarmTone() {

        // The alarm tone uses alert type 4, not the tile's ring type 3.
        alarmTone = AppUtil
                .getAlertTone(this, 4);
        if (alarmTone != null) {
            String name = alarmTone.getToneName();
            name = name == null ? "" : name;
            alarmItem.getContentView().setText(name);
            alarmItem.getContentView().setVisibility(View.VISIBLE);
            String backAcMusicPath = alarmTone.getFilePath();
            if (backAcMusicPath == null
                    || backAcMusicPath.trim().equals("")) {
                alarmItem.getPlayButton().setVisibility(View.INVISIBLE);
            } else {
                alarmItem.getPlayButton().setVisibility(View.VISIBLE);
                if (alarmTone.getFilePath().equals(AppConfig.playingMusicPath)) {
                    alarmItem.getPlayButton().setImageResource(
                            R.drawable.icon_stop_circle_selector);
                } else {
                    alarmItem.getPlayButton().setImageResource(
                            R.drawable.icon_play_circle_selector);
                }
            }
        } else {
            alarmItem.getContentView().setText(R.string.system_default_tone);
            alarmItem.getPlayButton().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the loaded download count with the "首" suffix, for example 12 songs gives "12首".
     */
    final void refreshSongCount() {
        SongCounter counter = new SongCounter(context);
        counter.load();
        int songNum = counter.getCount();
        downloadItem.getContentView().setText(songNum + "首");
    }

    /**
     * Fills the header and the ring-back and upload tile texts from the current UserInfo. A null
     * user or a blank user id counts as logged out.
     */
    final void refreshUserInfo() {
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        // Logged out: placeholder texts, default avatar, and the level badge and blurred
        // background hidden.
        if (userInfo == null
                || (userInfo.getUserId() == null || userInfo.getUserId()
                .trim().equals(""))) {
            nicknameText.setText(R.string.user_unlogin);
            numberText.setText("");
            cityText.setText("");

            avatarImage
                    .setImageResource(R.drawable.profile_photo_default);
            levelImage.setVisibility(View.GONE);
            blurredImage.setVisibility(View.GONE);

            crbtItem.getContentView().setText("未登录");
            uploadItem.getContentView().setText("未登录");
        } else {

            // A blank nickname shows the click-to-set prompt instead of an empty name.
            String nickname = userInfo.getNickname();
            if (nickname == null || nickname.trim().equals("")) {
                nicknameText.setText(R.string.click_set_nickname);
            } else {
                nicknameText.setText(nickname);
            }
            numberText.setText(userInfo.getPhoneNumber());
            cityText.setText(userInfo.getCity());

            // Same member test as onResume. The ring-back text is written only inside this branch,
            // so otherwise it keeps its earlier value.
            if ((AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance()
                    .isMemberEnabled())
                    || !AccountManager.getInstance().isLoggedIn()
                    && AppConfig.memberEnabled) {
                levelImage.setVisibility(View.VISIBLE);
                // Only VIP, SUPERMEMBER and MEMBER get a badge; any other level hides it.
                if ("VIP".equals(userInfo.getMemberLevel())) {
                    levelImage
                            .setImageResource(R.drawable.user_level_vip);
                } else if ("SUPERMEMBER".equals(userInfo
                        .getMemberLevel())) {
                    levelImage
                            .setImageResource(R.drawable.user_level_senior_member);
                } else if ("MEMBER".equals(userInfo.getMemberLevel())) {
                    levelImage
                            .setImageResource(R.drawable.user_level_member);
                } else {
                    levelImage.setVisibility(View.GONE);
                }

                // 彩铃
                if (!userInfo.isCrbtOpened()
                        && !"VIP".equals(userInfo.getMemberLevel())) {
                    // VIP members count as having ring-back even when it is not opened, the same
                    // rule ensureLoggedIn uses.
                    crbtItem.getContentView().setText("未开通彩铃");
                } else {
                    crbtItem.getContentView().setText(
                            userInfo.getCrbtCount() + "首");
                }

            } else {
                // Without member support, no badge is shown.
                levelImage.setVisibility(View.GONE);
            }

            // 上传
            uploadItem.getContentView().setText(userInfo.getUploadCount() + "首");
        }
    }

    /**
     * Syncs the avatar with the stored picture URL. The avatar's tag holds the URL already shown,
     * so an unchanged URL is skipped. downloadIfNeed false stops a new download, which avoids a
     * loop after a download or upload finishes.
     */
    private void refreshProfile(boolean downloadIfNeed) {
        // getUserInfo is dereferenced without a check.
        String profilePictureUrl = AccountManager.getInstance().getUserInfo()
                .getProfilePictureUrl();

        SettingsStore settingsStore = new SettingsStore(this);
        // With no URL, the stored URL is cleared only for a valid login, and the tag is reset so a
        // later URL counts as new.
        if (profilePictureUrl == null
                || profilePictureUrl.trim().equals("")) {
            if (AccountManager.getInstance().isLoggedIn()
                    && !AccountManager.getInstance().isLoginExpired()) {
                settingsStore.putString(
                        "userProfilePictureUrl", "");
            }
            avatarImage.setTag("");
        } else {
            // The current URL is saved to settings before any download.
            settingsStore.putString("userProfilePictureUrl",
                    profilePictureUrl);

            // Runs again only when the URL differs from the one the avatar already shows.
            if (!profilePictureUrl.equals(avatarImage.getTag())) {
                byte[] byteArray = profilePictureUrl.getBytes();
                // The cache file name is the hash of the URL bytes, so the same URL always maps to
                // the same file in the "img" directory.
                String fileName = HashUtil.hash(byteArray);
                String imgPath = ImageDirectory
                        .getDirectory(UserRingMainActivity.this, "img").getAbsolutePath()
                        + File.separator + fileName;
                // Tries the cached file first; a missing or undecodable file returns false.
                boolean settedProfile = setBlurredProfile(imgPath);

                // Downloads only when the cache missed and the caller allows it. The tag stays
                // unset, so a later 10001 message re-runs refreshProfile(false) against the cache.
                if (!settedProfile && downloadIfNeed) {
                    // Cancels any earlier avatar download so only the newest URL is fetched.
                    if (avatarTask != null) {
                        avatarTask.cancel(true);
                        avatarTask = null;
                    }

                    ArrayList<String> urlList = new ArrayList<String>();
                    urlList.add(profilePictureUrl);

                    // The task gets a single list that holds the one URL.
                    avatarTask = new LoadDrawableAsyncTask(this, handler);
                    avatarTask.execute(new ArrayList[] { urlList });
                } else {
                    // Set after a cache hit, or when downloads are not allowed, so this URL is not
                    // handled again.
                    avatarImage.setTag(profilePictureUrl);
                }
            }
        }
    }

    /**
     * Decodes the image at imagePath, shows it round in the avatar, and shows a blurred, darkened
     * strip cropped to the header's proportions behind it. Returns false, leaving both views as
     * they were, when the path is blank or the file does not decode.
     */
    private boolean setBlurredProfile(String imagePath) {
        boolean result = false;

        if (imagePath != null && !imagePath.trim().equals("")) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                long time = System.currentTimeMillis();
                // The 3x3 loops below use only the first nine weights, 2,3,2 / 3,2,3 / 2,3,2,
                // which sum to 22.
                int[] gauss = new int[] { 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2,
                        3, 2, 3, 6, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3,
                        2 };
                int pixR = 0;
                int pixG = 0;
                int pixB = 0;

                int pixColor = 0;

                int newR = 0;
                int newG = 0;
                int newB = 0;

                // Each weighted sum is divided by delta+1 = 17. With the weights above, a flat
                // channel value of 100 becomes 2200/17 = 129, and values over 255*17/22 are
                // clamped to 255.
                int delta = 16; // 值越小图片会越亮，越大则越暗

                int idx = 0;
                int[] pixels = null;
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // RGB_565 drops alpha and stores fewer bits per channel, so the output takes half
                // the memory of ARGB_8888.
                Bitmap newImg = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                        Bitmap.Config.RGB_565);

                // The pixels are copied into one row-major array, so pixel (x, y) is at y*width +
                // x.
                pixels = new int[bitmapWidth * bitmapHeight];
                bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth,
                        bitmapHeight);

                // Starts at 1 and stops one short of each edge, so the 3x3 window stays inside the
                // array and the one-pixel border keeps its original colours.
                for (int i = 1, length = bitmapHeight - 1; i < length; i++) {
                    for (int k = 1, len = bitmapWidth - 1; k < len; k++) {
                        idx = 0;
                        // Reads the 3x3 neighbourhood row by row; idx runs from 0 to 8 and walks
                        // the weights in the same order.
                        for (int m = -1; m <= 1; m++) {
                            for (int n = -1; n <= 1; n++) {
                                pixColor = pixels[(i + m) * bitmapWidth + k + n];
                                pixR = Color.red(pixColor);
                                pixG = Color.green(pixColor);
                                pixB = Color.blue(pixColor);
                                newR += (pixR * gauss[idx]);
                                newG += (pixG * gauss[idx]);
                                newB += (pixB * gauss[idx]);
                                idx++;
                            }
                        }

                        // Integer division, so fractions are dropped.
                        newR /= (delta + 1);
                        newG /= (delta + 1);
                        newB /= (delta + 1);

                        // Clamping keeps each channel within 0 to 255 before Color.argb packs it.
                        newR = Math.min(255, Math.max(0, newR));
                        newG = Math.min(255, Math.max(0, newG));
                        newB = Math.min(255, Math.max(0, newB));

                        // Results are written back into the same array they are read from, so the
                        // upper and left neighbours of later pixels already hold blurred values.
                        pixels[i * bitmapWidth + k] = Color.argb(255, newR,
                                newG, newB);

                        // The sums are declared outside the loops, so they must be cleared before
                        // the next pixel.
                        newR = 0;
                        newG = 0;
                        newB = 0;
                    }
                }
                // newImg gets the blurred array; the source bitmap stays unblurred for the avatar.
                newImg.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth,
                        bitmapHeight);
                Log.d("may", "used time=" + (System.currentTimeMillis() - time));
                int newImgHeight = newImg.getHeight();
                int newImgWidth = newImg.getWidth();
                // Scales the header height into bitmap pixels by the image-to-screen width ratio.
                // For example, a 300px header, a 1080px screen and a 540px image give 300*540/1080
                // = 150.
                int blurredImgHeight = profileLayout.getHeight() * newImgWidth
                        / AppConfig.screenWidth;
                // Continuing the example with a 540x540 image: the strip starts at y (540-150)/2 =
                // 195, and the height argument is (540+150)/2 = 345, so it ends at the bottom row.
                Bitmap blurredBitmap = Bitmap.createBitmap(newImg, 0,
                        (newImgHeight - blurredImgHeight) / 2,
                        newImgWidth, (newImgHeight + blurredImgHeight) / 2);

                // The round avatar is made from the unblurred bitmap; only the background uses the
                // blur.
                Bitmap temp = ImageUtil.toRoundBitmap(bitmap);
                avatarImage.setImageBitmap(temp);
                blurredImage.setImageBitmap(blurredBitmap);
                blurredImage.setVisibility(View.VISIBLE);

                result = true;
            }
        }

        return result;
    }

    /**
     * Handles what 32, the upload result, and what 10001, which refreshes the avatar from cache
     * without starting a download.
     */
    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // For what 32 the progress dialog is always dismissed, whatever the bundle holds.
        if (32 == msg.what) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String status = bundle.getString("status");
                String desc = bundle.getString("desc");
                // Only this one status value counts as success; any other value shows the generic
                // failure toast.
                if ("9110112".equals(status)) {
                    String pictureUrl = bundle.getString("pictureUrl");
                    String filePath = bundle.getString("filePath");
                    // Shows the uploaded local file at once, before checking the returned URL.
                    setBlurredProfile(filePath);

                    // A returned URL is stored in the user info and saved with
                    // AppUtil.saveUserInfo, so later refreshProfile calls see it.
                    if (pictureUrl != null && !pictureUrl.trim().equals("")) {
                        AccountManager.getInstance().getUserInfo()
                                .setProfilePictureUrl(pictureUrl);
                        AppUtil.saveUserInfo(this, null);
                    }

                    // Clearing the path keeps a later cancelPictureUpload from deleting the
                    // uploaded file.
                    uploadFilePath = null;
                    uploadStartTime = 0;

                    // false blocks a download; this stores the new URL in settings and marks it
                    // handled.
                    refreshProfile(false);
                    Toast.makeText(UserRingMainActivity.this, desc,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UserRingMainActivity.this,
                            R.string.upload_picture_failure,
                            Toast.LENGTH_SHORT).show();
                }
            }
            dismissProgressDialog();
        } else if (10001 == msg.what) {
            // Passing false keeps a cache miss from starting another download.
            refreshProfile(false);
        }
    }

    /**
     * Returns true only for a valid, unexpired login. When needCrbtOpened is set, the user must
     * also be VIP or have ring-back opened. Every false result either shows the open-ring-back
     * dialog or starts a login, so callers just skip their action.
     */
    private boolean ensureLoggedIn(boolean needCrbtOpened) {
        boolean result = false;

        // An expired login is treated like no login.
        if (AccountManager.getInstance().isLoggedIn()
                && !AccountManager.getInstance().isLoginExpired()) {
            if (needCrbtOpened) {
                // VIP members pass without the ring-back check.
                if (!"VIP".equals(AccountManager.getInstance().getUserInfo().getMemberLevel())) {
                    if (AccountManager.getInstance().getUserInfo().isCrbtOpened()) {
                        result = true;
                    } else {
                        // The dialog is built once; the two buttons are open (index 0) and cancel,
                        // handled in onDialogButtonClick.
                        if (tipDialog == null) {
                            tipDialog = new TipDialog(getParent(), 2);
                            tipDialog.setTitleText(R.string.tip_title);
                            tipDialog.setButtons(new String[] {
                                    getString(R.string.btn_open),
                                    getString(R.string.cancel) });
                            tipDialog.setMessageText(R.string.tip_user_unopen_crbt);
                            tipDialog.setButtonListener(this);
                        }

                        // The dialog is shown and the method returns false.
                        tipDialog.showDialog();
                    }
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        } else {
            // A running token login is waited for behind a cancellable progress dialog; otherwise
            // AppUtil.login starts a normal login with request code 12.
            if (TokenService.isRunning) {
                showProgressDialog(context,
                        getString(R.string.tip_logining),
                        true);

                // Marks the wait so onCancel can stop the token login if the user cancels the
                // dialog.
                waitingTokenLogin = true;
                startTokenLogin();

            } else {
                // The callback is a LoginCallback that wraps this activity.
                AppUtil.login(new LoginCallback(this),
                        this,
                        12);
            }
        }

        return result;
    }

    /**
     * Registers for the token login finish broadcast. Calling it again is harmless because the
     * null check keeps a second receiver from being registered.
     */
    private void startTokenLogin() {
        // The receiver field doubles as the registered flag.
        if (tokenLoginReceiver == null) {
            tokenLoginReceiver = new TokenLoginReceiver();
            tokenLoginReceiver.setListener(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("token.login.broadcast.FINISH");
            registerReceiver(tokenLoginReceiver, intentFilter);
        }
    }

    /**
     * Called through TokenLoginReceiver when the token login ends; refreshes the page from the new
     * account state.
     */
    @Override
    public final void onTokenLoginFinish() {
        waitingTokenLogin = false;

        dismissProgressDialog();

        refreshUserInfo();
        refreshProfile(true);

        // The receiver is used once, so it is removed and nulled here; a later startTokenLogin
        // creates a new one.
        unregisterReceiver(tokenLoginReceiver);
        tokenLoginReceiver = null;

        // A finished token login that did not log in sends the user to destination 27 with request
        // code 12.
        if (!AccountManager.getInstance().isLoggedIn()) {
            Toast.makeText(context, R.string.login_fail_trylater,
                    Toast.LENGTH_SHORT).show();
            ActivityNavigator.navigate(context, 27,
                    null, 12, null);
        }
    }

    /**
     * Handles cancelling a progress dialog: either the token login wait, or the picture upload.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The token login wait is checked first, so an upload is not cancelled while a login is
        // pending.
        if (waitingTokenLogin) {

            // Stops the token login service and clears TokenService.isRunning, so later
            // ensureLoggedIn calls take the normal login path.
            stopService(new Intent("tokenLogin.start"));

            if (tokenLoginReceiver != null) {
                unregisterReceiver(tokenLoginReceiver);
                tokenLoginReceiver = null;
            }
            // Shared static flag that ensureLoggedIn and onCreate check before waiting on the
            // token login.
            TokenService.isRunning = false;
            waitingTokenLogin = false;
            ActivityNavigator.navigate(context, 27,
                    null, 12, null);
        } else if (dialog == getProgressDialog()) {
            // Only the upload's progress dialog triggers cancelPictureUpload, which deletes the
            // temporary JPEG.
            cancelPictureUpload();
        }
    }

    /**
     * Index 0 is the first button, "open". It opens destination 53 with request code 12; any
     * button closes the dialog.
     */
    @Override
    public final void onDialogButtonClick(TipDialog dialog, int index) {
        if (dialog == tipDialog) {
            // Clicks on other TipDialogs are ignored.
            if (index == 0) {
                ActivityNavigator
                        .navigate(context, 53,
                                null, 12, null);
            }
            dialog.dismissDialog();
        }
    }

    /**
     * On an IO error the progress dialog is dismissed, an upload (what 32) is cancelled and its
     * file deleted, and the connection error toast is always shown.
     */
    @Override
    protected final void onIoError(int what) {
        super.onIoError(what);

        dismissProgressDialog();
        // Requests other than 32 only get the dialog dismissal and the toast.
        if (32 == what) {
            cancelPictureUpload();
        }

        Toast.makeText(this, R.string.tip_connect_io_exception,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Same cleanup as onIoError; the timeout toast is skipped when what is 0.
     */
    @Override
    protected final void onTimeout(int what) {
        super.onTimeout(what);

        dismissProgressDialog();

        if (32 == what) {
            cancelPictureUpload();
        }

        // what 0 times out without a message.
        if (what != 0) {
            Toast.makeText(this, R.string.tip_connect_out_of_time,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels any running upload task and deletes the JPEG written for it, so a cancelled or
     * failed upload leaves no file behind.
     */
    private void cancelPictureUpload() {
        if (pictureUploadTask != null) {
            pictureUploadTask.cancel(true);
            pictureUploadTask = null;
        }
        // DeleteFileTask is run directly, on the thread that called this method.
        new DeleteFileTask(uploadFilePath).run();
    }

    /**
     * Removes the broadcast receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userRingReceiver != null) {
            unregisterReceiver(userRingReceiver);
        }
    }
}
