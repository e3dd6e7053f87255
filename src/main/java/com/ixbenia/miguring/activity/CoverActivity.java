/*
 * Shows a full-screen cover recommendation read from a stored CoverModel and lets the user preview
 * its audio, download the tone and its picture, or open a linked list or web page. onCreate reads
 * the model and registers a receiver for the cover-end broadcast, but data is bound only when
 * CoverView reports its size through onSizeChangedOver. A later broadcast may replace the model
 * through doBroadcastCallback. Player callbacks and handleMessage keep CoverView's playing state
 * in step. A delayed COVER_FOLD_UP_DELAY_MESSAGE_CODE message closes the screen unless the user
 * clicked something or another screen was opened.
 */
package com.ixbenia.miguring.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.cover.CoverClickListener;
import com.ixbenia.miguring.activity.cover.CoverView;
import com.ixbenia.miguring.activity.ringlibrary.RecommendActivity;
import com.ixbenia.miguring.bitmap.util.ImageCache;
import com.ixbenia.miguring.db.DownloadMainDBAdapter;
import com.ixbenia.miguring.model.CoverModel;
import com.ixbenia.miguring.model.DownloadModel;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.ImageUtils;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.MiguDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CoverActivity extends BasicActivity implements CoverClickListener, MiguDialog.ButtonOnClickListener {

    /**
     * Used both as the inherited tag and as the owner passed to playMusic and stopPlayMusic, so
     * stopping with this tag matches playback started here.
     */
    public static String ACTIVITY_TAG = "CoverActivity";

    private Context mContext;

    /**
     * Model currently on screen; it may be null and every use checks it. doBroadcastCallback
     * replaces it when a newer version arrives or when the stored model reads back as null.
     */
    private CoverModel mCoverModel;

    /**
     * Set by the listen and download clicks; once true, the delayed fold-up message no longer
     * closes the screen.
     */
    private boolean isClick = false;

    private static final int COVER_FOLD_UP_DELAY_MESSAGE_CODE = 802;

    private CoverView mCoverView;

    private MiguDialog mMiguDialog;

    private CoverBroadcastReceiver mBroadcastReceiver;

    private MovePictureTask moveTask;

    /**
     * Read from the NEW_SLIDING_OUT intent extra; when true, CoverView slides out after sizing and
     * the broadcast does not queue its own delayed close.
     */
    private boolean needSlidingOut = false;

    public static final String NEED_SLIDING_OUT = "need_sliding_out";

    public static final int COVER_ACTIVITY_REQUEST_CODE = 559;

    /**
     * Set when moreInfoOnClick opens another screen, so that returning here through onResume
     * finishes this activity and the delayed close is ignored.
     */
    private boolean needStopFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mContext = this;

        tag = ACTIVITY_TAG;

        firstMenuName = getString(R.string.mobstat_cover_activity);

        setContentView(R.layout.cover_activity_layout);

        this.setNeedPlayerBroadcastReceiver(true);

        mCoverModel = MiguRingUtils.readCoverModel(mContext);

        // The receiver is registered once here and unregistered in onDestroy; the two calls must
        // stay paired.
        if (mBroadcastReceiver == null) {

            IntentFilter filter = new IntentFilter("android.intent.action.broadcast.coverEnd");

            mBroadcastReceiver = new CoverBroadcastReceiver();

            registerReceiver(mBroadcastReceiver, filter);

        }

        // A missing extra defaults to true, meaning the cover slides out.
        needSlidingOut = getIntent().getBooleanExtra(NEED_SLIDING_OUT, true);

        // No data is bound yet; binding waits until CoverView calls onSizeChangedOver, which then
        // calls initInfo.
        initWidgets();

    }

    private void initWidgets() {

        mCoverView = (CoverView) findViewById(R.id.coverView);

        mCoverView.setListener(this);

    }

    /**
     * Binds the current model and its cached image to CoverView. The image key is the disk hash of
     * the model URL with "ci" appended. If the model or URL is missing, urlKey stays null and
     * string concatenation still produces a key to try.
     */
    private void initInfo() {

        String urlKey = null;

        String url = null;

        if (mCoverModel != null) {

            url = mCoverModel.getUrl();

        }

        if (!MiguRingUtils.isEmpty(url)) {

            urlKey = ImageCache.hashKeyForDisk(url);

        }

        Bitmap bitmap = ImageUtils.readBitmapFromDisk(urlKey + "ci");

        // 如果广播服务正在读取数据，则待读取数据成功后再关闭
        if (Constants.isCoverServiceRunning) {

            mCoverView.setCoverModel(mCoverModel, bitmap, false);

        } else {

            // 如果在过程时间内没有点击查看更多等功能，一定时间后关闭
            mCoverView.setCoverModel(mCoverModel, bitmap, true);

        }

    }

    /**
     * Called by the receiver when the cover service ends. On failure, or when the stored version
     * is not higher, CoverView gets nulls and the current model stays. For example, current
     * version 3 and new 3 keeps the model, while new 4 replaces it. A null new model also takes
     * the replace path, so mCoverModel becomes null and the image is read with the broadcast's
     * key.
     */
    public void doBroadcastCallback(boolean succ, String urlKey) {

        if (succ) {

            CoverModel newModel = MiguRingUtils.readCoverModel(this);

            // 如果新数据版本号不高于以前版本号则直接不刷新数据
            if (newModel != null && mCoverModel != null && mCoverModel.getCoverVersion() >= newModel.getCoverVersion()) {

                mCoverView.setNewCoverModel(null, null);

            } else {

                String url = null;

                if (newModel != null) {

                    url = newModel.getUrl();

                }

                if (!MiguRingUtils.isEmpty(url)) {

                    // A key built from the new model's URL overrides the one carried by the
                    // broadcast, so the broadcast key is used only when the new model has no URL.
                    urlKey = ImageCache.hashKeyForDisk(url);

                }

                mCoverModel = newModel;

                Bitmap bitmap = ImageUtils.readBitmapFromDisk(urlKey + "ci");

                mCoverView.setNewCoverModel(mCoverModel, bitmap);

            }

        } else {

            mCoverView.setNewCoverModel(null, null);

        }

    }

    /**
     * Acts as a toggle. Whatever is playing is stopped first. If the same URL was already current,
     * only the button is reset. Otherwise playback of the new URL starts from position 0, it is
     * recorded as current, and the play is logged.
     */
    private void doPlayClick() {

        String listenUrl = null;

        String toneId = null;

        if (mCoverModel != null) {

            listenUrl = mCoverModel.getListenUrl();

            toneId = mCoverModel.getToneId();

        }

        if (!MiguRingUtils.isEmpty(listenUrl)) {

            // Read before playback is stopped so the comparison below still sees what was playing
            // when the user tapped.
            String curListenUrl = Constants.mCurListenUrl;

            // 停止当前播放
            stopPlayMusic(ACTIVITY_TAG);

            if (!listenUrl.equals(curListenUrl)) {

                if (MiguRingUtils.isEmpty(listenUrl)) {

                    showToastInfo(R.string.tip_music_can_not_play, Toast.LENGTH_SHORT);

                    return;

                }

                // The preview plays only when external storage is mounted; otherwise a toast is
                // shown and the current URL is left unchanged.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    showToastInfo(R.string.tip_sdcard_cannot_use, Toast.LENGTH_SHORT);

                } else {

                    Constants.mCurListenUrl = listenUrl;

                    playMusic(listenUrl, toneId, ACTIVITY_TAG, 0);

                    if (mCoverView != null) {

                        mCoverView.setPlaying(true);

                    }

                    MiguRingUtils.writeActionLog(mContext, R.string.mobstat_play, firstMenuName);

                }

            } else {

                if (mCoverView != null) {

                    mCoverView.setPlaying(false);

                }

            }

        }

    }

    /**
     * Builds a DownloadModel from the cover and sends it to the download service by intent, unless
     * the database already holds a file for this URL. After that it starts MovePictureTask to copy
     * the cover picture into the download folder.
     */
    private void doDownloadClick() {

        if (mCoverModel != null) {

            DownloadModel data = new DownloadModel();

            data.setAlertToneId(mCoverModel.getToneId());

            data.setDownloadUrl(mCoverModel.getDownloadUrl());

            data.setToneSize(0L);

            data.setSingerName(mCoverModel.getSingerName());

            data.setToneName(mCoverModel.getToneName());

            // The same type string is handed to setToneTpyes when the file already exists,
            // together with the empty contact id set below.
            data.setToneType("1|0|0");

            String downloadTime = String.valueOf(System.currentTimeMillis());

            data.setDownloadTime(downloadTime);

            data.setFirstMenuName(firstMenuName);

            data.setContactIdStr("");

            data.setPosition(0);

            String downloadUrl = mCoverModel.getDownloadUrl();

            boolean isMove = false;

            // isMove is true only when the download URL is the one being previewed,
            // listen_download is set and bufferProgress has reached 100. The service receives this
            // flag as download_manager_data_move.
            if (downloadUrl != null && downloadUrl.equals(Constants.mCurListenUrl) && Constants.listen_download && Constants.bufferProgress == 100) {

                isMove = true;

            }

            Intent intent = new Intent();

            intent.putExtra("download_manager_data", data);

            intent.putExtra("download_manager_data_move", isMove);

            intent.setAction("com.ixbenia.miguring.service.downloadManagerAction");

            DownloadMainDBAdapter downloadMainAdapter = new DownloadMainDBAdapter(mContext);

            downloadMainAdapter.open();

            DownloadModel downloadModel = downloadMainAdapter.queryDownloadModel(downloadUrl);

            // There are four cases. A record with an existing file sets that file as a tone
            // directly. A record whose file is gone is deleted and queued again. A record without
            // a path only shows the toast. No record queues a new download.
            if (downloadModel != null && downloadModel.getFilePath() != null) {

                File file = new File(downloadModel.getFilePath());

                if (file != null && file.exists()) {

                    int rid = MiguRingUtils.getId(downloadModel.getFilePath(), mContext);

                    // A rid of -1 skips tone setting without any toast.
                    if (rid != -1) {

                        Toast.makeText(mContext, mContext.getString(R.string.tip_alerttone_downlaod, mCoverModel.getToneName()), Toast.LENGTH_LONG).show();

                        String toneTpye = data.getToneType();

                        String cId = data.getContactIdStr();

                        String result = MiguRingUtils.setToneTpyes(mContext, toneTpye, rid, cId);

                        Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();

                    }

                } else {

                    downloadMainAdapter.deleteDownloadData(downloadUrl);

                    MiguRingUtils.startService(mContext, intent);

                    Toast.makeText(mContext, mContext.getString(R.string.add_to_downloadlist, mCoverModel.getToneName()), Toast.LENGTH_LONG).show();

                }

            } else if (downloadModel != null && downloadModel.getFilePath() == null) {

                Toast.makeText(mContext, mContext.getString(R.string.add_to_downloadlist, mCoverModel.getToneName()), Toast.LENGTH_LONG).show();

            } else {

                MiguRingUtils.startService(mContext, intent);

                Toast.makeText(mContext, mContext.getString(R.string.add_to_downloadlist, mCoverModel.getToneName()), Toast.LENGTH_LONG).show();

            }

            // A finished task is dropped so a new copy can start; a task still pending or running
            // is kept, so repeated taps never run two copies at once.
            if (moveTask != null) {

                if (moveTask.getStatus() == AsyncTask.Status.FINISHED) {

                    moveTask = null;

                }

            }

            if (moveTask == null) {

                moveTask = new MovePictureTask();

                moveTask.execute(mCoverModel.getUrl());

            }

        }

    }

    /**
     * Copies the cached cover image into the download folder on a background thread and then posts
     * a notification. It takes the image URL and returns the new file path, or null if nothing was
     * copied.
     */
    public class MovePictureTask extends AsyncTask<String, String, String> {

        public static final String MOVE_DATA_MODEL = "move_data_model";

        public static final String MOVE_DATA_SUCC = "move_data_succ";

        public MovePictureTask() {

            super();

        }

        @Override
        protected String doInBackground(String... params) {

            boolean succ = false;

            // 第一个参数为imageUrl
            String url = params[0];

            if (MiguRingUtils.isEmpty(url)) {

                return null;

            }

            // The source is the image-cache file named by the URL's disk hash. The target is named
            // with the current millis plus the URL's extension. For example, ".../a/pic.jpg" gives
            // last segment "pic.jpg", extension ".jpg" and target downloadPath + millis + ".jpg".
            // With no dot the extension is empty.
            String imageUrlKey = ImageCache.hashKeyForDisk(url);

            String filePath = MiguRingUtils.getImagePath() + imageUrlKey;

            String lastSegment = url.substring(url.lastIndexOf("/") + 1);

            int dotIndex = lastSegment.lastIndexOf(".");

            String lastStr = dotIndex >= 0 ? lastSegment.substring(dotIndex) : "";

            String imagePath = MiguRingUtils.getDownloadPath() + System.currentTimeMillis() + lastStr;

            File rFile = new File(filePath);

            if (rFile != null && rFile.exists()) {

                int byteState = 0;

                InputStream inStream = null;

                FileOutputStream fs = null;

                try {

                    if (rFile.exists()) {

                        // 读入原文件
                        inStream = new FileInputStream(rFile);

                        fs = new FileOutputStream(imagePath);

                        byte[] buffer = new byte[1444];

                        while ((byteState = inStream.read(buffer)) != -1) {

                            fs.write(buffer, 0, byteState);

                        }

                        // succ becomes true only after the whole stream is copied; an exception
                        // leaves it false, so the task returns null and no notification is shown.
                        succ = true;

                    }

                } catch (Exception e) {

                    MiguRingUtils.print("复制单个文件操作出错");

                } finally {

                    if (inStream != null) {

                        try {

                            inStream.close();

                        } catch (IOException e) {

                        }

                    }

                    if (fs != null) {

                        try {

                            fs.close();

                        } catch (IOException e) {

                        }

                    }

                }

            }

            if (!succ) {

                imagePath = null;

            }

            return imagePath;

        }

        @Override
        protected void onPostExecute(String filePath) {

            super.onPostExecute(filePath);

            if (filePath != null) {

                showImageNotification(filePath);

            }

        }

        private void showImageNotification(String filePath) {

            final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = new Notification(R.drawable.logo, getString(R.string.notification_cover_download), System.currentTimeMillis());

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

            notification.ledARGB = 0xff0000ff;

            notification.ledOnMS = 5000;

            notification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.heartbeat_notification_layout);

            notification.contentView.setTextViewText(R.id.content_title, "点击可查看或编辑图片");

            notification.contentView.setTextViewText(R.id.content_desc, "已保存至/miguring/download");

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // The pending intent may fire outside any activity, so the viewer is started in a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri uri = Uri.fromFile(new File(filePath));

            intent.setDataAndType(uri, "image/*");

            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notification.contentIntent = pendingIntent;

            notificationManager.notify(0, notification);

        }

    }

    /**
     * Restyles the default toast view before showing it. The cast expects toast.getView() to be a
     * LinearLayout. The first TextView child is widened to Constants.screenWidth and its text is
     * centred, then the loop stops.
     */
    private void showToastInfo(int resId, int length) {

        Toast toast = Toast.makeText(mContext, resId, length);

        LinearLayout mLinearLayout = (LinearLayout) toast.getView();

        mLinearLayout.setBackgroundResource(R.color.cover_toast_bg);

        // Horizontal padding is removed so the text can span the full width, and the top padding
        // is reused at the bottom to keep vertical spacing even.
        mLinearLayout.setPadding(0, mLinearLayout.getPaddingTop(), 0, mLinearLayout.getPaddingTop());

        mLinearLayout.setGravity(Gravity.CENTER);

        int childCount = mLinearLayout.getChildCount();

        for (int j = 0; j < childCount; j++) {

            View v = mLinearLayout.getChildAt(0);

            if (v instanceof TextView) {

                TextView tv = ((TextView) v);

                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(Constants.screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

                tv.setLayoutParams(params);

                tv.setGravity(Gravity.CENTER_HORIZONTAL);

                break;

            }

        }

        toast.show();

    }

    /**
     * Turns buffer and player messages into CoverView state. Codes 44 and 45 set bufferState to 0
     * or 1, mark the view playing and show bufferProgress. Code 46 sets bufferState to 2, stops
     * the button and shows a failure toast. Code 43 only marks playing.
     */
    @Override
    protected void handleMessage(Message message) {

        super.handleMessage(message);

        if (message != null) {

            switch (message.what) {

                case 44:

                    Constants.bufferState = 0;

                    if (mCoverView != null) {

                        if (!mCoverView.isPlaying()) {

                            mCoverView.setPlaying(true);

                        }

                        mCoverView.updateProgress(Constants.bufferProgress);

                    }

                    break;

                case 45:

                    Constants.bufferState = 1;

                    if (mCoverView != null) {

                        if (!mCoverView.isPlaying()) {

                            mCoverView.setPlaying(true);

                        }

                        mCoverView.updateProgress(Constants.bufferProgress);

                    }

                    break;

                case 46:

                    Constants.bufferState = 2;

                    if (mCoverView != null) {

                        mCoverView.setPlaying(false);

                    }

                    Toast.makeText(mContext, R.string.tip_music_buffer_fail, Toast.LENGTH_SHORT).show();

                    break;

                case COVER_FOLD_UP_DELAY_MESSAGE_CODE:

                    // If the user tapped listen or download, or left for another screen, the
                    // delayed close is ignored and the screen stays until back or fold-up.
                    if (!isClick && !needStopFinish) {

                        closeView(true);

                    }

                    break;

                case 43:

                    if (mCoverView != null) {

                        mCoverView.setPlaying(true);

                    }

                    break;

            }

        }

    }

    /**
     * Handles the cover-end broadcast by passing its success flag and URL key to
     * doBroadcastCallback. When the cover does not slide out, it also queues a delayed close.
     * onResume queues one too, so two close messages can be pending; both pass through the same
     * check in handleMessage.
     */
    class CoverBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {

                if ("android.intent.action.broadcast.coverEnd".equals(intent.getAction())) {

                    boolean succ = intent.getBooleanExtra("cover_data_succ", false);

                    String urlKey = intent.getStringExtra("cover_url_key");

                    doBroadcastCallback(succ, urlKey);

                    if (!needSlidingOut) {

                        mHandler.sendEmptyMessageDelayed(COVER_FOLD_UP_DELAY_MESSAGE_CODE,
                        		getResources().getInteger(R.integer.cover_foldup_delaytime));
                    	
                    }
                    

                }

            }

        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (mBroadcastReceiver != null) {

            // Unregisters the receiver registered in onCreate; the null check covers the case
            // where registration never happened.
            unregisterReceiver(mBroadcastReceiver);

        }

    }

    /**
     * Nothing to do here; the playing indicator is set by doPlayClick and by the buffer messages.
     */
    @Override
    public void onPlayerPrepared() {

    }

    /**
     * A listen error, a completion and a stop all return the play button to its stopped state.
     */
    @Override
    public void onListenError() {

        if (mCoverView != null) {

            mCoverView.setPlaying(false);

        }

    }

    @Override
    public void onPlayCompletion() {

        if (mCoverView != null) {

            mCoverView.setPlaying(false);

        }

    }

    @Override
    public void onPlayStop(String s) {

        if (mCoverView != null) {

            mCoverView.setPlaying(false);

        }

    }

    /**
     * Sends the analytics event, then finishes if moreInfoOnClick left for another screen. Every
     * resume queues the delayed fold-up close using the cover_foldup_delaytime resource.
     */
    @Override
    protected void onResume() {

        super.onResume();

        Track.onEvent(this, Constants.MGR_MAIN_START_RECOM, "", "", "", "", "", "", "");

        if (needStopFinish) {

            finish();

        }
        
        mHandler.sendEmptyMessageDelayed(COVER_FOLD_UP_DELAY_MESSAGE_CODE,
        		getResources().getInteger(R.integer.cover_foldup_delaytime));
    }

    /**
     * Back closes with the fold transition instead of the default finish.
     */
    @Override
    public void onBackPressed() {

        closeView(true);

    }

    /**
     * Stops this screen's preview before finishing. The custom transition is applied right after
     * finish so it replaces the default exit animation. If ISREFRESH_RECOMMEND is set,
     * RecommendActivity.invisibleonResume is called.
     */
    private void closeView(boolean closeFold) {

        // 停止当前播放
        stopPlayMusic(ACTIVITY_TAG);

        finish();

        if (closeFold) {

            overridePendingTransition(R.anim.top_in, R.anim.top_out);

        }

        if (Constants.ISREFRESH_RECOMMEND) {

            RecommendActivity.invisibleonResume();

        }

    }

    /**
     * Shows a hint every third count and switches to the second hint on multiples of 6. For
     * example, 3 gives tip01, 6 gives tip02, 9 gives tip01 and 12 gives tip02. A count of 0 also
     * matches the multiple-of-6 case.
     */
    @Override
    public void updateCloseCount(int count) {

        if (count % 6 == 0) {

            showToastInfo(R.string.pull_close_tip02, Toast.LENGTH_SHORT);

        } else if (count % 3 == 0) {

            showToastInfo(R.string.pull_close_tip01, Toast.LENGTH_SHORT);

        }

    }

    /**
     * Handles the listen tap only when a listen URL exists; returning false tells the caller
     * nothing was done, and isClick then stays unchanged.
     */
    @Override
    public boolean listenOnClick() {

        if (mCoverModel != null && !MiguRingUtils.isEmpty(mCoverModel.getListenUrl())) {

            isClick = true;

            doPlayClick();

            return true;

        }

        return false;

    }

    /**
     * Logs every tap but opens the dialog only when a listen URL exists; the download URL itself
     * is not checked here. The dialog is created once and reused on later taps.
     */
    @Override
    public boolean downloadOnClick() {

        MiguRingUtils.writeActionLog(mContext, R.string.mobstat_cover_download, firstMenuName);

        if (mCoverModel != null && !MiguRingUtils.isEmpty(mCoverModel.getListenUrl())) {

            isClick = true;

            if (mMiguDialog == null) {

                mMiguDialog = new MiguDialog(this, 2);

                mMiguDialog.setTitle(R.string.tip_title);

                mMiguDialog.setButtonOnClickListener(this);

                mMiguDialog.setTextContent(R.string.cover_download_tip_content);

                mMiguDialog.setButtonTextArray(R.array.cover_download_buttons);

            }

            mMiguDialog.showDialog();

            return true;

        }

        return false;

    }

    /**
     * Reacts only to this screen's own dialog. Index 0 starts the download, and any button
     * dismisses the dialog.
     */
    @Override
    public void onButtonClick(MiguDialog dialog, View view, int index) {

        if (dialog != null && dialog == mMiguDialog) {

            switch (index) {

                case 0:

                    doDownloadClick();

            }

            dialog.dismissDialog();

        }

    }

    /**
     * Called by CoverView when the fold-up gesture ends. It does the same work as closeView
     * without the transition, but runs the refresh check before stopping playback and finishing.
     */
    @Override
    public void foldUpFinish() {

        if (Constants.ISREFRESH_RECOMMEND) {

            RecommendActivity.invisibleonResume();

        }

        stopPlayMusic(ACTIVITY_TAG);

        finish();

    }

    /**
     * Type 4 opens the web page in activityUrl when it is non-empty. Types 2, 3 and 5 open the
     * music list with type charts, topic or topicActivity. Any other type does nothing and returns
     * false. On success, needStopFinish makes onResume finish this screen when the user comes
     * back.
     */
    @Override
    public boolean moreInfoOnClick() {

        boolean isDid = false;

        if (mCoverModel != null) {

            if (4 == mCoverModel.getType()) {

                String url = mCoverModel.getActivityUrl();

                if (!TextUtils.isEmpty(url)) {

                    Bundle bundle = new Bundle();

                    bundle.putString("activityUrl", url);

                    ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_WEBVIEW, bundle, 0, null);

                    MiguRingUtils.writeActionLog(this, R.string.mobstat_cover_moreinfo, "活动");

                    isDid = true;

                }

            } else {

                Bundle bundle = new Bundle();

                bundle.putString("firstMenuName", firstMenuName);
                
                bundle.putString("chartName", mCoverModel.getChartName());
                
                bundle.putString("aliasName", mCoverModel.getAliasName());

                // 覆盖推荐页面打开榜单不需要使用其的缓存
                bundle.putBoolean("needUseDataCache", false);

                if (2 == mCoverModel.getType()) {

                    bundle.putString("type", "charts");

                    isDid = true;

                } else if (3 == mCoverModel.getType()) {

                    bundle.putString("type", "topic");

                    isDid = true;

                } else if (5 == mCoverModel.getType()) {

                	bundle.putString("type", "topicActivity");
                	
                	isDid = true;
                	
                }
                
                if (isDid) {
                	
                	System.out.println(mCoverModel.getChartName() + "    " + mCoverModel.getType());

	                ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_TOPIC_MUSIC_LIST, bundle, 0, null);
	
	                MiguRingUtils.writeActionLog(this, R.string.mobstat_cover_moreinfo, mCoverModel.getChartName());
                	
                }

            }

        }

        if (isDid) {

            needStopFinish = true;

        }

        return isDid;

    }

    /**
     * Called once CoverView knows its size, which is when the model can be bound. If the cover
     * service is still fetching, the loading animation starts and keeps running until the
     * broadcast arrives.
     */
    @Override
    public void onSizeChangedOver() {

        initInfo();

        if (needSlidingOut) {

            mCoverView.slidingOut();

        }
        
        // 更新界面加载动画提示
        if (Constants.isCoverServiceRunning) {

            mCoverView.startLoadingAnimation();

        }

    }

}
