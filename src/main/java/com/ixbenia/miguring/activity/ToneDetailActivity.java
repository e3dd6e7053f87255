/*
 * Shows the details of one tone and runs the actions the user can take on it. onCreate reads a
 * launch mode (1 to 4) from the intent extras, shows or hides the matching rows, and then takes
 * one of two paths: it reuses a model that the application cached for a download still running, or
 * it starts a ColorRingActionTask to fetch the model. Every background task reports back through
 * the shared handler. handleMessage branches on msg.what to update views, start downloads or
 * finish with a result, and onConnectTimeout and onConnectIoError handle failures for the same
 * codes. Flags such as isLoading and the two verify-pending flags carry state between the click
 * handlers and these callbacks.
 */
package com.ixbenia.miguring.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.MiguRingApplication;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.task.ApplyStringPairTask;
import com.ixbenia.miguring.task.ChangeAlertToneTask;
import com.ixbenia.miguring.task.ColorRingActionTask;
import com.ixbenia.miguring.task.DeleteFileTask;
import com.ixbenia.miguring.task.DeleteRingFromDbTask;
import com.ixbenia.miguring.task.DownloadTask;
import com.ixbenia.miguring.task.OrderRingTask;
import com.ixbenia.miguring.task.QueryRecordsTask;
import com.ixbenia.miguring.task.SaveRingSettingsTask;
import com.ixbenia.miguring.task.SetRingToneTask;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.util.RingtoneUtil;
import com.ixbenia.miguring.widget.LoadMoreFooterView;
import com.ixbenia.miguring.widget.MessageDialogHelper;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ToneDetailActivity extends BasicActivity implements DialogInterface.OnClickListener {

  /**
   * Launch mode read from "intentKeyToneFrom". Values 1 to 4 pick the layout branch in onCreate.
   * The same value later decides which delete, playlist and buy paths onClick, showToneInfo and
   * handleMessage follow.
   */
  private int toneFrom;
  /**
   * Ring id used for loading and for playlist operations. After readArguments it is "" instead of
   * null, so onCreate can test it for emptiness together with alertToneId.
   */
  private String crbtId;
  private String alertToneId;
  /**
   * Passed as the third argument to ColorRingActionTask. It is normalised to "" only when
   * readArguments runs, and mode 4 does not call it.
   */
  private String friendPhoneNumber;
  /**
   * Filled by the 4009 reply, by the application's ring model cache, or from the intent in mode 4.
   * startDownload, the buy handlers and the download messages read it without a null check, so
   * they require it to be loaded first.
   */
  ColorRingModel colorRingModel;
  /**
   * Set only in mode 3. The delete and playlist paths pass its getAuthor() value as the file path
   * (to DeleteFileTask, and compared with AppConfig.currentFilePath) and its getId() as the media
   * id.
   */
  private AlertToneModel alertToneModel;
  /**
   * Created lazily with the tag "delete". Its positive answer comes back as message 2001, which
   * acts only when the message's TAG is "delete".
   */
  private MessageDialogHelper messageDialog;
  /**
   * Footer placed in loadingContainer. It is in state 0 when idle and state 1 while a load runs.
   * It goes to state 3 on a failed status, 5 on a timeout and 6 on an I/O error. A tap on it
   * retries only from states 3, 5 and 6.
   */
  private LoadMoreFooterView loadingView;
  private ColorRingActionTask colorRingActionTask;
  private SetRingToneTask setRingToneTask;
  private OrderRingTask orderRingTask;

  private SaveRingSettingsTask saveRingSettingsTask;
  private QueryRecordsTask queryRecordsTask;
  private ApplyStringPairTask applyStringPairTask;

  /**
   * Passed to every ColorRingActionTask this activity creates.
   */
  private boolean firstQuery = true;

  // 正在加载数据标识
  private boolean isLoading;
  /**
   * Read by the 3003 branch to decide which verify-code layout to reveal, with zl checked first.
   * Both flags are cleared on a timeout or I/O error.
   */
  private boolean crbtVerifyPending;
  private boolean zlVerifyPending;
  private boolean setForFriend; // 是否为好友设置

  /**
   * Taken from the extras and flipped only after an add or remove succeeds. onBackPressed returns
   * it to the caller.
   */
  private boolean isInPlaylist; // 是否已经在播放列表中

  private ContactModel contactModel;

  private LinearLayout loadingContainer;
  private ScrollView scrollView;
  private LinearLayout layoutToneInfo, layoutOperation, layoutOtherInfo;
  private LinearLayout toneInfoBg;
  private View toneInfoEmptyTop, toneInfoEmptyBottom;
  private TextView tvToneTitle, tvToneDesc;

  private LinearLayout playlistItem;
  private View playlistEmptyTop, playlistEmptyBottom;
  private ImageView ivPlaylistIcon;
  private TextView tvPlaylistOperate;


  private LinearLayout setFriendItem;
  private View setFriendEmptyTop, setFriendEmptyBottom;
  private ImageView ivSetFriendIcon;
  private TextView tvSetFriendOperate;

  private LinearLayout deleteItem;
  private View deleteEmptyTop, deleteEmptyBottom;
  private ImageView ivDeleteIcon;
  private TextView tvDeleteOperate;

  private LinearLayout crbtBuyItem;
  private View crbtBuyEmptyTop, crbtBuyEmptyBottom, crbtBuyIconLayout, crbtBuyPaddingView;
  private ImageView ivCrbtBuyIcon;
  private View crbtBuyLine;
  private TextView tvCrbtValidity, tvCrbtPrice;
  private Button btnBuyCrbt;
  private LinearLayout crbtOrderLayout;
  private EditText etCrbtVerifyCode;
  private TextView tvCrbtTip;
  private Button btnCrbtConfirm, btnCrbtCancel;

  private LinearLayout zlBuyItem;
  private View zlBuyEmptyTop, zlBuyEmptyBottom, zlBuyIconLayout, zlBuyPaddingView, zlBuyLine;
  private TextView tvZlSize, tvZlPrice;
  private Button btnBuyZl;
  private LinearLayout zlOrderLayout;
  private EditText etZlVerifyCode;
  private TextView tvZlTip;
  private Button btnZlConfirm, btnZlCancel;

  LinearLayout downloadDetail;
  private TextView tvDownloadPercentage;
  private TextView tvDownloadSize;
  private ProgressBar pbDownload;
  private ImageView ivCancelDownload; // cancel download

  private AlertDialog downloadDialog;
  private AlertDialog orderDialog;

  @Override
  protected final void handleMessage(Message msg) {
    super.handleMessage(msg);
    String tag = null;
    if (msg.getData() != null) {
      tag = msg.getData().getString("TAG");
    }

    switch (msg.what) {
      // Reply to a download-URL request. Only when the status equals the expected value is the
      // "downloadUrl" extra passed to startDownload. Any other status shows the server's desc text
      // instead.
      case 6010:
        dismissProgress();
        if (msg.getData() != null) {
          Bundle data = msg.getData();
          String status = data.getString("status");
          String desc = data.getString("desc");
          if ("3500000".equals(status)) {
            // 下载地址
            String downloadUrl = msg.getData().getString("downloadUrl");
            if (downloadUrl != null) {
              startDownload(downloadUrl);
            }
          } else {
            Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
          }
        }
        break;
      // Progress tick from DownloadTask. The sizes arrive as floats and are rounded half-up to two
      // decimals before display, for example 0.456 and 1.234 become "0.46M/1.23M".
      case 6011:
        Bundle bundle = msg.getData();
        boolean result = bundle.getBoolean("DOWNLOAD_RESULT");
        tvDownloadPercentage.setText(bundle.getInt("DOWNLOAD_PERCENTAGE") + "%");
        pbDownload.setProgress(bundle.getInt("DOWNLOAD_PERCENTAGE"));

        BigDecimal bg1 = new BigDecimal(bundle.getFloat("DOWNLOAD_SIZE"));
        BigDecimal b1 = bg1.setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal bg2 = new BigDecimal(bundle.getFloat("FILE_LENGTH"));
        BigDecimal b2 = bg2.setScale(2, BigDecimal.ROUND_HALF_UP);
        tvDownloadSize.setText(b1.floatValue() + "M" + "/" + b2.floatValue() + "M");
        break;
      // A download ended, here in this branch or in the next two. Each branch hides the progress
      // row, re-enables the download button and removes the model from the application cache.
      // Removing it stops a later instance of this screen from reattaching to a finished task.
      case 6012:
        downloadDetail.setVisibility(View.GONE);
        btnBuyZl.setClickable(true);
        ((MiguRingApplication) (this.getApplication())).getRingModelCache()
            .remove(colorRingModel.getRingName());
        break;
      case 6013: {
        Toast.makeText(this, "下载失败", 2).show();
        downloadDetail.setVisibility(View.GONE);
        btnBuyZl.setClickable(true);
        ((MiguRingApplication) (this.getApplication())).getRingModelCache()
            .remove(colorRingModel.getRingName());
      }
      break;

      // 下载完成
      case 6014: {
        tvDownloadPercentage.setText("100%");
        BigDecimal bgSize = new BigDecimal(colorRingModel.getTimestamp().longValue());
        BigDecimal bSize = bgSize.setScale(2, BigDecimal.ROUND_HALF_UP);
        tvDownloadSize.setText(bSize.floatValue() + "M" + "/" + bSize.floatValue() + "M");
        downloadDetail.setVisibility(View.GONE);
        btnBuyZl.setClickable(true);
        Toast.makeText(this, "下载完成", 2).show();
        ((MiguRingApplication) (this.getApplication())).getRingModelCache()
            .remove(colorRingModel.getRingName());
      }
      break;
      // Result of DeleteFileTask. Once the file is gone, the media database entry is removed too,
      // using the same author path and id. The 262 reply then finishes the screen.
      case 261:
        Bundle bundle0 = msg.getData();
        if (bundle0.getBoolean("deleteFileIsSucc")) {
          showProgress(this, null, getString(R.string.tip_updateing_media_db), false);
          new DeleteRingFromDbTask(this, handler).execute(new String[] { alertToneModel.getAuthor(), alertToneModel.getId() });
        } else {
          dismissProgress();
          Toast.makeText(this, R.string.tip_delete_fail, Toast.LENGTH_SHORT).show();
        }
        break;
      // Returns "intentKeyDeleteTone" = true so the calling list can drop the deleted tone.
      case 262:
        dismissProgress();
        Toast.makeText(this, R.string.tip_delete_succ, Toast.LENGTH_SHORT).show();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("intentKeyDeleteTone", true);
        setResult(RESULT_OK, resultIntent);
        finish();
        break;
      // User confirmed the delete dialog. Mode 1 replaces any running SetRingToneTask with a new
      // one. Mode 3 first stops playback if the file being played is the one about to be deleted,
      // so the player does not hold a removed file.
      case 2001:
        if (toneFrom == 1 && "delete".equals(tag)) {
          showProgress(this, null, getString(R.string.tip_deleting_crbt), false);
          if (setRingToneTask != null) {
            setRingToneTask.cancel(true);
            setRingToneTask = null;
          }
          setRingToneTask = new SetRingToneTask(handler);
          setRingToneTask.execute(new String[] { colorRingModel.getRingId(), colorRingModel.getCategory() });
        } else if (toneFrom == 3 && "delete".equals(tag)) {
          if (AppConfig.currentFilePath != null
              && AppConfig.currentFilePath.equals(alertToneModel.getAuthor())) {
            stopPlaying(this.tag);
          }
          showProgress(this, null, getString(R.string.tip_deleting_zhen_ling), false);
          new DeleteFileTask(handler).execute(new String[] { alertToneModel.getAuthor() });
        }
        break;
      // Reply after an order or verify request. It reveals the verify-code entry for the pending
      // purchase and makes both buy buttons unclickable until the user confirms or cancels.
      case 3003:
        dismissProgress();
        if (msg.getData() != null) {
          Bundle constructOrderData = msg.getData();
          String constructOrderStatus = constructOrderData.getString("status");
          String constructOrderDesc = constructOrderData.getString("desc");
          if ("1910000".equals("1910000")) {
            btnBuyCrbt.setClickable(false);
            btnBuyZl.setClickable(false);
            if (zlVerifyPending) {
              zlVerifyPending = false;
              btnBuyZl.setVisibility(View.GONE);
              zlOrderLayout.setVisibility(View.VISIBLE);
            } else if (crbtVerifyPending) {
              crbtVerifyPending = false;
              btnBuyCrbt.setVisibility(View.GONE);
              crbtOrderLayout.setVisibility(View.VISIBLE);
            }
          } else {
            zlVerifyPending = false;
            crbtVerifyPending = false;
            Toast.makeText(this, constructOrderDesc, Toast.LENGTH_SHORT).show();
          }
        }
        break;
      // Failure reply. The status compared here also resets the logged-in flag in ModelManager.
      // Otherwise the server text is shown, or a generic "try later" message when that text is
      // blank.
      case 3005:
        dismissProgress();
        Bundle bPlaylist = msg.getData();
        String statusPlaylist = bPlaylist.getString("status");
        String descPlaylist = bPlaylist.getString("desc");
        if (statusPlaylist != null && statusPlaylist.equals("1000000")) {
          ModelManager.getInstance().setLoggedIn(false);
          Toast.makeText(this, descPlaylist, Toast.LENGTH_SHORT).show();
        } else if (!RingtoneUtil.isBlank(descPlaylist)) {
          Toast.makeText(this, descPlaylist, Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(this, R.string.login_fail_trylater,
              Toast.LENGTH_SHORT).show();
        }
        break;
      // Result of ChangeAlertToneTask started from onActivityResult for the chosen contacts.
      case 4008:
        dismissProgress();
        if (msg.getData() != null) {
          Bundle b = msg.getData();
          boolean isSucc = b.getBoolean("changeAlertToneIsSucc");
          if (isSucc) {
            Toast.makeText(this, R.string.tip_set_alert_tone_succ, Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(this, R.string.tip_set_alert_tone_fail, Toast.LENGTH_SHORT).show();
          }
        }
        break;
      // Result of ColorRingActionTask. isLoading is cleared first so that later connection errors
      // are no longer treated as the initial load. On the expected status the footer goes back to
      // state 0 and the content is shown; otherwise the footer shows state 3 so a tap can retry.
      case 4009:
        Bundle b = msg.getData();
        isLoading = false;
        if (b != null) {
          String status = b.getString("status");
          if ("3000009".equals(status)) {
            loadingContainer.setVisibility(View.GONE);
            loadingView.setState(0);
            scrollView.setVisibility(View.VISIBLE);
            colorRingModel = b.getParcelable("result");
            if (colorRingModel != null) {
              showToneInfo();
            }
          } else {
            loadingContainer.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            loadingView.setState(3);
          }
        }
        break;
      // A playlist change was accepted. isInPlaylist flips and the row is redrawn. Other statuses
      // only show the server text when it is not blank.
      case 4010:
        dismissProgress();
        Bundle b2310212 = msg.getData();
        String status2310212 = b2310212.getString("status");
        String desc2310212 = b2310212.getString("desc");
        if ("3000003".equals(status2310212)) {
          Toast.makeText(this, desc2310212, Toast.LENGTH_SHORT).show();
          isInPlaylist = !isInPlaylist;
          updatePlaylistItem();
        } else if (!RingtoneUtil.isBlank(desc2310212)) {
          Toast.makeText(this, desc2310212, Toast.LENGTH_SHORT).show();
        }

        break;
      // Ring order reply. On the success status the code field is cleared and the crbt order
      // layout is closed. The crbt buy button stays unclickable while the zl button is enabled
      // again.
      case 4012:
        dismissProgress();
        if (msg.getData() != null) {
          Bundle result66 = msg.getData();
          String status66 = result66.getString("status");
          String desc66 = result66.getString("desc");
          Toast.makeText(this, desc66, Toast.LENGTH_SHORT).show();
          if ("3000014".equals(status66)) {
            etCrbtVerifyCode.setText("");
            crbtOrderLayout.setVisibility(View.GONE);
            btnBuyZl.setClickable(true);
            btnBuyCrbt.setClickable(false);
            btnBuyZl.setVisibility(View.VISIBLE);
          }
        }
        break;
      // On the success status the screen finishes with the same delete flag as 262, so the caller
      // refreshes its list.
      case 4013:
        dismissProgress();
        if (msg.getData() != null) {
          Bundle result66 = msg.getData();
          String status66 = result66.getString("status");
          String desc66 = result66.getString("desc");
          Toast.makeText(this, desc66, Toast.LENGTH_SHORT).show();
          if ("3000004".equals(status66)) {
            Intent resultIntent2 = new Intent();
            resultIntent2.putExtra("intentKeyDeleteTone", true);
            setResult(RESULT_OK, resultIntent2);
            finish();
          }
        }
        break;
      // Same handling as 4010 but for its own status code: success flips isInPlaylist, otherwise
      // non-blank text is shown.
      case 5011:
        dismissProgress();
        Bundle b5011 = msg.getData();
        String status5011 = b5011.getString("status");
        String desc5011 = b5011.getString("desc");
        if (status5011 != null && status5011.equals("3200010")) {
          Toast.makeText(this, desc5011, Toast.LENGTH_SHORT).show();
          isInPlaylist = !isInPlaylist;
          updatePlaylistItem();
        } else if (!RingtoneUtil.isBlank(desc5011)) {
          Toast.makeText(this, desc5011, Toast.LENGTH_SHORT).show();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Builds the download URL as downloadUrl + "/miguring.mp3", so the suffix taken from the last
   * '.' is ".mp3". The local name is album + "_" + coverUrl + suffix in the download directory.
   * The task is registered in the application's maps under the ring name so onCreate can reattach
   * to it later.
   */
  private void startDownload(String downloadUrl) {
    btnBuyZl.setClickable(false);
    tvDownloadPercentage.setText("0%");
    pbDownload.setProgress(0);

    BigDecimal bg1 = new BigDecimal(0);
    BigDecimal b1 = bg1.setScale(2, BigDecimal.ROUND_HALF_UP);
    // The total size is reused from the text already shown in tvZlSize, with its label prefix
    // removed, so this row matches the size shown earlier.
    tvDownloadSize.setText(b1.floatValue() + "M" + "/" + tvZlSize.getText().toString().replace(
        getString(R.string.detail_alerttone_size), ""));
    StringBuilder toneDir = new StringBuilder(downloadUrl);
    toneDir.append("/").append("miguring.mp3");
    colorRingModel.setDescription(toneDir.toString());
    String fileName = colorRingModel.getDescription();
    String suffix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
    colorRingModel.setDescription(fileName);
    etZlVerifyCode.setText("");
    zlOrderLayout.setVisibility(View.GONE);
    btnBuyZl.setClickable(false);
    btnBuyCrbt.setClickable(true);
    colorRingModel.setTimestamp(colorRingModel.getTimestamp());
    String name = colorRingModel.getAlbum() + "_" + colorRingModel.getCoverUrl() + suffix;
    StringBuilder filePath = new StringBuilder(RingtoneUtil.getDownloadDir()).append(name);
    // The directory is created before the exists() checks so the first candidate path is tested in
    // a real directory.
    new File(RingtoneUtil.getDownloadDir()).mkdirs();
    File ringToneFile = new File(filePath.toString());
    // Appends a counter until a free name is found. If "A_B.mp3" exists, the loop tries
    // "A_B(1).mp3", then "A_B(2).mp3", and so on.
    int index = 0;
    // pick a file name that does not exist yet
    while (ringToneFile.exists()) {
      name = colorRingModel.getAlbum() + "_" + colorRingModel.getCoverUrl() + "(" + (++index) + ")" + suffix;
      filePath = new StringBuilder(RingtoneUtil.getDownloadDir()).append(name);
      ringToneFile = new File(filePath.toString());
    }
    // The chosen local path is stored in orderId on the model handed to DownloadTask.
    colorRingModel.setOrderId(filePath.toString());
    DownloadTask task = new DownloadTask(colorRingModel, getApplicationContext(), handler);
    task.execute();
    ((MiguRingApplication) (this.getApplication())).getDownloadTasks()
        .put(colorRingModel.getRingName(), task);
    ((MiguRingApplication) (this.getApplication())).getRingModelCache()
        .put(colorRingModel.getRingName(), colorRingModel);

    downloadDetail.setVisibility(View.VISIBLE);
  }

  @Override
  protected final void onConnectTimeout(int errCode) {
    if (isLoading) {
      isLoading = false;
      loadingContainer.setVisibility(View.VISIBLE);
      scrollView.setVisibility(View.GONE);
      loadingView.setState(5);
    }

    else if (errCode == 4012) {
      dismissProgress();
      Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
    } else if (zlVerifyPending || crbtVerifyPending) {
      zlVerifyPending = false;
      crbtVerifyPending = false;
      dismissProgress();
      Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
    } else if (errCode == 6010) {
      dismissProgress();
      Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
    } else if (errCode == 4010) {
      dismissProgress();
      Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
    } else if (errCode == 5011) {
      dismissProgress();
      Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
    } else if (errCode == 3005) {
      dismissProgress();
      Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected final void onConnectIoError(int errCode) {
    // Same order as onConnectTimeout, with footer state 6 for the initial load. Taps retry from
    // state 6 as well.
    if (isLoading) {
      isLoading = false;
      loadingContainer.setVisibility(View.VISIBLE);
      scrollView.setVisibility(View.GONE);
      loadingView.setState(6);
    } else if (errCode == 4012) {
      dismissProgress();
      Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
    } else if (zlVerifyPending || crbtVerifyPending) {
      zlVerifyPending = false;
      crbtVerifyPending = false;
      dismissProgress();
      Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
    } else if (errCode == 6010) {
      dismissProgress();
      Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
    } else if (errCode == 4010) {
      dismissProgress();
      Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
    } else if (errCode == 5011) {
      dismissProgress();
      Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
    } else if (errCode == 3005) {
      dismissProgress();
      Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Reads the extras shared by modes 1 to 3. Null ids and the phone number become "", so later
   * emptiness checks and task arguments never see null.
   */
  private void readArguments(Bundle savedInstanceState) {
    crbtId = savedInstanceState.getString("intentKeyCrbtId");
    alertToneId = savedInstanceState.getString("intentKeyAlertToneId");

    friendPhoneNumber = savedInstanceState.getString("intentKeyFriendPhoneNumber");
    setForFriend = savedInstanceState.getBoolean("setPersonSpecial");
    isInPlaylist = savedInstanceState.getBoolean("isInPlaylist");
    contactModel = savedInstanceState.getParcelable("contactModel");
    crbtId = (crbtId == null) ? "" : crbtId;
    alertToneId = (alertToneId == null) ? "" : alertToneId;
    friendPhoneNumber = (friendPhoneNumber == null) ? "" : friendPhoneNumber;
  }

  @Override
  public void onBackPressed() {
    Intent resultIntent = new Intent();
    resultIntent.putExtra("isInPlaylist", isInPlaylist);
    setResult(RESULT_OK, resultIntent);
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tone_detail_activity_layout);
    setTitleStyle(1);
    enableBackButton(true);

    loadingContainer = (LinearLayout) findViewById(R.id.layoutLoadingContainer);
    scrollView = (ScrollView) findViewById(R.id.scrollView);

    layoutToneInfo = (LinearLayout) findViewById(R.id.layoutToneInfo);
    layoutOperation = (LinearLayout) findViewById(R.id.layoutOperation);
    layoutOtherInfo = (LinearLayout) findViewById(R.id.layoutOtherInfo);

    View v1 = findViewById(R.id.layoutToneInfoItem);
    toneInfoBg = (LinearLayout) v1.findViewById(R.id.bgView);
    toneInfoEmptyTop = v1.findViewById(R.id.viewEmptyTop);
    toneInfoEmptyBottom = v1.findViewById(R.id.viewEmptyBottom);
    tvToneTitle = (TextView) v1.findViewById(R.id.tvItemTitle);
    tvToneDesc = (TextView) v1.findViewById(R.id.tvItemDesc);

    View v2 = findViewById(R.id.layoutOperatePlaylist);
    playlistItem = (LinearLayout) v2.findViewById(R.id.bgView);
    playlistEmptyTop = v2.findViewById(R.id.viewEmptyTop);
    playlistEmptyBottom = v2.findViewById(R.id.viewEmptyBottom);
    ivPlaylistIcon = (ImageView) v2.findViewById(R.id.ivToneLogo);
    tvPlaylistOperate = (TextView) v2.findViewById(R.id.tvOperateName);

    View v3 = findViewById(R.id.layoutOperateSetFriend);
    setFriendItem = (LinearLayout) v3.findViewById(R.id.bgView);
    setFriendEmptyTop = v3.findViewById(R.id.viewEmptyTop);
    setFriendEmptyBottom = v3.findViewById(R.id.viewEmptyBottom);
    ivSetFriendIcon = (ImageView) v3.findViewById(R.id.ivToneLogo);
    tvSetFriendOperate = (TextView) v3.findViewById(R.id.tvOperateName);

    View v4 = findViewById(R.id.layoutOperateDelete);
    deleteItem = (LinearLayout) v4.findViewById(R.id.bgView);
    deleteEmptyTop = v4.findViewById(R.id.viewEmptyTop);
    deleteEmptyBottom = v4.findViewById(R.id.viewEmptyBottom);
    ivDeleteIcon = (ImageView) v4.findViewById(R.id.ivToneLogo);
    tvDeleteOperate = (TextView) v4.findViewById(R.id.tvOperateName);

    View v5 = findViewById(R.id.layoutOtherCRBTBuy);
    crbtBuyItem = (LinearLayout) v5.findViewById(R.id.bgView);
    crbtBuyEmptyTop = v5.findViewById(R.id.viewEmptyTop);
    crbtBuyEmptyBottom = v5.findViewById(R.id.viewEmptyBottom);
    crbtBuyIconLayout = v5.findViewById(R.id.layoutIcon);
    crbtBuyPaddingView = v5.findViewById(R.id.textPaddingView);
    ivCrbtBuyIcon = (ImageView) v5.findViewById(R.id.ivToneLogo);
    crbtBuyLine = v5.findViewById(R.id.viewLine);
    tvCrbtValidity = (TextView) v5.findViewById(R.id.tvValidity);
    tvCrbtPrice = (TextView) v5.findViewById(R.id.tvPrice);
    btnBuyCrbt = (Button) v5.findViewById(R.id.btnBuy);
    crbtOrderLayout = (LinearLayout) v5.findViewById(R.id.layoutOrder);
    crbtOrderLayout.setVisibility(View.GONE);
    etCrbtVerifyCode = (EditText) v5.findViewById(R.id.etVerifyCode);
    tvCrbtTip = (TextView) v5.findViewById(R.id.tvTip);
    btnCrbtConfirm = (Button) v5.findViewById(R.id.btnConfirm);
    btnCrbtCancel = (Button) v5.findViewById(R.id.btnCancel);

    View v6 = findViewById(R.id.layoutOtherZRBuy);
    zlBuyItem = (LinearLayout) v6.findViewById(R.id.bgView);
    zlBuyEmptyTop = v6.findViewById(R.id.viewEmptyTop);
    zlBuyEmptyBottom = v6.findViewById(R.id.viewEmptyBottom);
    zlBuyIconLayout = v6.findViewById(R.id.layoutIcon);
    zlBuyPaddingView = v6.findViewById(R.id.textPaddingView);
    zlBuyLine = v6.findViewById(R.id.viewLine);
    tvZlSize = (TextView) v6.findViewById(R.id.tvValidity);
    tvZlPrice = (TextView) v6.findViewById(R.id.tvPrice);
    btnBuyZl = (Button) v6.findViewById(R.id.btnBuy);
    zlOrderLayout = (LinearLayout) v6.findViewById(R.id.layoutOrder);
    zlOrderLayout.setVisibility(View.GONE);
    etZlVerifyCode = (EditText) v6.findViewById(R.id.etVerifyCode);
    tvZlTip = (TextView) v6.findViewById(R.id.tvTip);
    btnZlConfirm = (Button) v6.findViewById(R.id.btnConfirm);
    btnZlCancel = (Button) v6.findViewById(R.id.btnCancel);

    downloadDetail = (LinearLayout) v6.findViewById(R.id.download_detail);
    tvDownloadPercentage = (TextView) v6.findViewById(R.id.download_percentage);
    tvDownloadSize = (TextView) v6.findViewById(R.id.download_size);
    pbDownload = (ProgressBar) v6.findViewById(R.id.download_detail_pb);
    ivCancelDownload = (ImageView) v6.findViewById(R.id.cancel_download);
    ivCancelDownload.setOnClickListener(new ToneDetailClickListener(this));


    // Assumes the intent carries extras. A missing bundle would fail on the next line.
    Bundle args = getIntent().getExtras();
    toneFrom = args.getInt("intentKeyToneFrom");
    // Titles per mode: 1 uses detail_title_crbt with playlist and delete rows, 2 and 4 use
    // detail_title_tone with the buy rows, and 3 uses detail_title_zhenling for a local alert
    // tone.
    switch (toneFrom) {
      case 1:
        readArguments(args);
        setTitleRes(R.string.detail_title_crbt);

        showToneInfoLayout();

        layoutOperation.setVisibility(View.VISIBLE);
        layoutOtherInfo.setVisibility(View.VISIBLE);
        playlistItem.setBackgroundResource(R.drawable.list_item_bg_selector_top);


        playlistEmptyTop.setVisibility(View.VISIBLE);
        playlistEmptyBottom.setVisibility(View.GONE);
        updatePlaylistItem();
        playlistItem.setOnClickListener(this);

        setFriendItem.setVisibility(View.GONE);

        deleteItem.setBackgroundResource(R.drawable.list_item_bg_selector_bottom);
        deleteEmptyTop.setVisibility(View.GONE);
        deleteEmptyBottom.setVisibility(View.VISIBLE);
        ivDeleteIcon.setImageResource(R.drawable.icon_trash);
        tvDeleteOperate.setText(R.string.detail_operation_delete_crbt);
        deleteItem.setOnClickListener(this);

        zlBuyItem.setVisibility(View.GONE);
        crbtBuyItem.setBackgroundResource(R.drawable.list_item_bg_single);
        crbtBuyEmptyTop.setVisibility(View.VISIBLE);
        crbtBuyEmptyBottom.setVisibility(View.VISIBLE);
        crbtBuyPaddingView.setVisibility(View.GONE);
        ivCrbtBuyIcon.setImageResource(R.drawable.icon_tag_gray);
        crbtBuyLine.setVisibility(View.VISIBLE);
        btnBuyCrbt.setVisibility(View.GONE);
        break;
      case 2:
        readArguments(args);
        setTitleRes(R.string.detail_title_tone);
        initBuyLayout();
        break;
      case 3:
        readArguments(args);
        setTitleRes(R.string.detail_title_zhenling);
        alertToneModel = args.getParcelable("intentKeyAlertToneModel");

        showToneInfoLayout();

        layoutOperation.setVisibility(View.VISIBLE);
        layoutOtherInfo.setVisibility(View.GONE);
        playlistItem.setBackgroundResource(R.drawable.list_item_bg_selector_top);


        playlistEmptyTop.setVisibility(View.VISIBLE);
        playlistEmptyBottom.setVisibility(View.GONE);
        updatePlaylistItem();
        playlistItem.setOnClickListener(this);

        // When the screen already sets a tone for a friend, the set-for-friend row is hidden.
        if (setForFriend) {
          setFriendItem.setVisibility(View.GONE);
        } else {
          setFriendItem.setBackgroundResource(R.drawable.list_item_bg_selector_middle);
          setFriendEmptyTop.setVisibility(View.GONE);
          setFriendEmptyBottom.setVisibility(View.GONE);
          ivSetFriendIcon.setImageResource(R.drawable.icon_cellphone);
          tvSetFriendOperate.setText(R.string.detail_operation_set_friend_zl);
          setFriendItem.setOnClickListener(this);
        }

        deleteItem.setBackgroundResource(R.drawable.list_item_bg_selector_bottom);
        deleteEmptyTop.setVisibility(View.GONE);
        deleteEmptyBottom.setVisibility(View.VISIBLE);
        ivDeleteIcon.setImageResource(R.drawable.icon_trash);
        tvDeleteOperate.setText(R.string.detail_operation_delete_zl);
        deleteItem.setOnClickListener(this);

        // Mode 3 has its data from the intent, so the content is shown straight away without a
        // load.
        loadingContainer.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        // The display name is the singer value up to its last '.', so "song.mp3" shows as "song".
        // A value without a '.' makes lastIndexOf return -1 and substring throw.
        if (alertToneModel != null) {
          int index = alertToneModel.getSinger().lastIndexOf(".");
          String showName = alertToneModel.getSinger().substring(0, index);
          String tone_name_format = getString(R.string.ring_tone_name_format);
          tvToneTitle.setText(String.format(tone_name_format, showName));
          tvToneDesc.setText("时长:" + RingtoneUtil.formatDuration(alertToneModel.getType()));
        }
        break;
      // readArguments is not called here, so friendPhoneNumber, setForFriend and isInPlaylist keep
      // their field defaults. The ids come from the notification tag and the model in the extras.
      case 4:
        alertToneId = args.getString("download_notification_tag");
        colorRingModel = args.getParcelable("color_ring_model");
        crbtId = colorRingModel.getRingId();
        setTitleRes(R.string.detail_title_tone);
        initBuyLayout();
        break;
    }
    // A non-null cache entry under alertToneId means a download started by an earlier instance. It
    // replaces any model read from the intent.
    colorRingModel = (ColorRingModel) ((MiguRingApplication) (this.getApplication())).getRingModelCache()
        .get(alertToneId);
    // Without a cached model, a load starts if either id is non-empty. Otherwise the footer shows
    // state 3, except in mode 3, which already displays its data.
    if (colorRingModel == null) {
      if ((crbtId != null && !"".equals(crbtId))
          || (alertToneId != null && !"".equals(alertToneId))) {
        loadToneInfo();
      } else if (toneFrom != 3) {
        if (loadingView == null) {
          loadingView = new LoadMoreFooterView(this);
          loadingView.setState(0);
          loadingContainer.addView(loadingView);
        }
        loadingContainer.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        loadingView.setState(3);
      }
    } else {
      // a download for this tone is still running: take over its callbacks
      ((DownloadTask) (((MiguRingApplication) (this.getApplication()))
          .getDownloadTasks().get(colorRingModel.getRingName()))).setHandler(handler);
      // The progress row is made visible at once; the next 6011 tick from the reattached task
      // fills in the figures.
      showToneInfo();
      downloadDetail.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  /**
   * Starts a load only when the footer is in state 0. Calls made while loading (state 1) or after
   * an error are ignored until a footer tap resets the state. Any earlier ColorRingActionTask is
   * cancelled so only one reply arrives.
   */
  private void loadToneInfo() {
    if (loadingView == null) {
      loadingView = new LoadMoreFooterView(this);
      loadingView.setState(0);
      loadingView.setOnClickListener(this);
      loadingContainer.addView(loadingView);
    }
    if (loadingView.getState() == 0) {
      loadingContainer.setVisibility(View.VISIBLE);
      scrollView.setVisibility(View.GONE);

      loadingView.setState(1);
      loadingView.setVisibility(View.VISIBLE);

      if (colorRingActionTask != null) {
        colorRingActionTask.cancel(true);
        colorRingActionTask = null;
      }
      colorRingActionTask = new ColorRingActionTask(this, firstQuery, handler);
      colorRingActionTask.execute(new String[] { crbtId, alertToneId, friendPhoneNumber });
      // Marks the request as the initial load so the connection error callbacks show the footer
      // instead of a toast.
      isLoading = true;
    }
  }

  /**
   * Fills the title and the buy rows from colorRingModel. The crbt row appears only when the ring
   * id is non-empty. Its price is getStatus() divided by 100, set to two decimals. Html.fromHtml
   * runs twice: the inner call decodes entities in the formatted text, and the outer call renders
   * the markup those entities produced.
   */
  private void showToneInfo() {
    if (colorRingModel != null) {
      String text = getString(R.string.ring_tone_name_format);
      tvToneTitle.setText(String.format(text, colorRingModel.getAlbum()));
      if (colorRingModel.getCoverUrl() != null && !"".equals(colorRingModel.getCoverUrl())) {
        tvToneDesc.setText(colorRingModel.getCoverUrl());
      } else {
        tvToneDesc.setVisibility(View.GONE);
      }
      boolean isExitedOtherBuy = false;
      // Buy other tone data
      if (colorRingModel.getRingId() != null && !"".equals(colorRingModel.getRingId())) {
        String text2 = getString(R.string.detail_other_validity);
        tvCrbtValidity.setText(String.format(text2, colorRingModel.getPrice()));

        text2 = getString(R.string.detail_other_price);
        BigDecimal bg = new BigDecimal(colorRingModel.getStatus() / 100);
        BigDecimal b = bg.setScale(2, BigDecimal.ROUND_HALF_DOWN);
        tvCrbtPrice.setText(Html.fromHtml(Html.fromHtml(
            String.format(text2, b)).toString()));

        btnCrbtConfirm.setOnClickListener(this);
        btnCrbtCancel.setOnClickListener(this);

        isExitedOtherBuy = true;
      } else {
        crbtBuyItem.setVisibility(View.GONE);
      }
      // The download row exists only in modes 2 and 4, and needs getDownloadCount() >= 0 plus a
      // ring name. Backgrounds are swapped so the two rows look like one top and bottom group, or
      // a single item when only one is shown.
      if (toneFrom == 2
          || toneFrom == 4) {
        if (colorRingModel.getDownloadCount() >= 0
            && colorRingModel.getRingName() != null && !"".equals(colorRingModel.getRingName())) {
          String text2 = getString(R.string.detail_other_price);
          if (isExitedOtherBuy) {
            crbtBuyItem.setBackgroundResource(R.drawable.list_item_bg_top);
            crbtBuyEmptyTop.setVisibility(View.VISIBLE);
            crbtBuyEmptyBottom.setVisibility(View.GONE);
            zlBuyItem.setBackgroundResource(R.drawable.list_item_bg_bottom);
            zlBuyEmptyTop.setVisibility(View.GONE);
            zlBuyEmptyBottom.setVisibility(View.VISIBLE);
          } else {
            zlBuyItem.setBackgroundResource(R.drawable.list_item_bg_selector_single);
            zlBuyEmptyTop.setVisibility(View.VISIBLE);
            zlBuyEmptyBottom.setVisibility(View.VISIBLE);
          }

          // size in MB
          float size = colorRingModel.getTimestamp() / 1.0485760E6f;
          BigDecimal bg = new BigDecimal(size);
          BigDecimal b = bg.setScale(2, BigDecimal.ROUND_HALF_UP);
          tvZlSize.setText(getString(R.string.detail_alerttone_size) + b.floatValue() + "M");


          BigDecimal bg2 = new BigDecimal(colorRingModel.getDownloadCount() / 100);
          BigDecimal b2 = bg2.setScale(2, BigDecimal.ROUND_HALF_DOWN);
          tvZlPrice.setText(Html.fromHtml(Html.fromHtml(
              String.format(text2, b2)).toString()));

          // Set listener
          btnZlConfirm.setOnClickListener(this);
          btnZlCancel.setOnClickListener(this);
        } else {
          // With neither row available the whole section is hidden. With only the crbt row it
          // becomes a single item.
          if (!isExitedOtherBuy) {
            layoutOtherInfo.setVisibility(View.GONE);
          } else {
            crbtBuyItem.setBackgroundResource(R.drawable.list_item_bg_single);
            crbtBuyEmptyTop.setVisibility(View.VISIBLE);
            crbtBuyEmptyBottom.setVisibility(View.VISIBLE);
            zlBuyItem.setVisibility(View.GONE);
          }
        }
        // In mode 4 the download button is left unclickable while the screen is shown.
        if (toneFrom == 4) {
          btnBuyZl.setClickable(false);
        }
      }
    }
  }

  /**
   * Shared by modes 2 and 4: hides the operation rows and shows both buy rows as a top and bottom
   * pair with buy buttons instead of icons. showToneInfo later adjusts or hides them once the
   * model is known.
   */
  private void initBuyLayout() {
    showToneInfoLayout();

    layoutOperation.setVisibility(View.GONE);
    layoutOtherInfo.setVisibility(View.VISIBLE);
    crbtBuyItem.setVisibility(View.VISIBLE);
    crbtBuyItem.setBackgroundResource(R.drawable.list_item_bg_top);
    crbtBuyEmptyTop.setVisibility(View.VISIBLE);
    crbtBuyEmptyBottom.setVisibility(View.GONE);
    crbtBuyIconLayout.setVisibility(View.GONE);
    crbtBuyPaddingView.setVisibility(View.VISIBLE);
    crbtBuyLine.setVisibility(View.GONE);
    btnBuyCrbt.setVisibility(View.VISIBLE);
    btnBuyCrbt.setText(R.string.detail_other_buy_crbt);
    btnBuyCrbt.setOnClickListener(this);
    zlBuyItem.setVisibility(View.VISIBLE);
    zlBuyItem.setBackgroundResource(R.drawable.list_item_bg_bottom);
    zlBuyEmptyTop.setVisibility(View.GONE);
    zlBuyEmptyBottom.setVisibility(View.VISIBLE);
    zlBuyIconLayout.setVisibility(View.GONE);
    zlBuyPaddingView.setVisibility(View.VISIBLE);
    zlBuyLine.setVisibility(View.GONE);
    btnBuyZl.setVisibility(View.VISIBLE);
    btnBuyZl.setText(R.string.detail_other_buy_zl);
    btnBuyZl.setOnClickListener(this);

  }

  private void showToneInfoLayout() {
    layoutToneInfo.setVisibility(View.VISIBLE);
    toneInfoBg.setBackgroundResource(R.drawable.list_item_bg_single);
    toneInfoEmptyTop.setVisibility(View.VISIBLE);
    toneInfoEmptyBottom.setVisibility(View.VISIBLE);
  }

  /**
   * Icon and label follow isInPlaylist. Mode 3 uses the alert-tone wording; other modes use the
   * general playlist wording.
   */
  private void updatePlaylistItem() {
    if (isInPlaylist) {
      ivPlaylistIcon.setImageResource(R.drawable.icon_move);
      if (toneFrom == 3) {
        tvPlaylistOperate.setText(R.string.detail_alert_move_out_of_playlist);
      } else {
        tvPlaylistOperate.setText(R.string.detail_move_out_of_playlist);
      }
    } else {
      ivPlaylistIcon.setImageResource(R.drawable.icon_add);
      if (toneFrom == 3) {
        tvPlaylistOperate.setText(R.string.detail_alert_add_to_playlist);
      } else {
        tvPlaylistOperate.setText(R.string.detail_add_to_playlist);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 3
        && resultCode == RESULT_OK && data != null) {
      List<ContactModel> selList = data
          .getParcelableArrayListExtra("resultChooseList");
      if (selList != null && !selList.isEmpty()) {
        showProgress(this, null, getString(R.string.tip_setting_friends_alter_tone), true);
        ChangeAlertToneTask changetask = new ChangeAlertToneTask(this, handler, alertToneModel);
        changetask.execute(new List[] { selList });
      }
    } else if (requestCode == 12
        && resultCode == RESULT_OK) {
      loadToneInfo();
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    if (which == DialogInterface.BUTTON_POSITIVE) {
      if (dialog == downloadDialog) {
        // Clearing the description makes the URL-fetch branch run: SaveRingSettingsTask requests a
        // fresh URL, and its 6010 reply calls startDownload.
        colorRingModel.setDescription(null);
        if (colorRingModel.getDescription() == null || "".equals(colorRingModel.getDescription())) {
          showProgress(this, null, getString(R.string.tip_getting_alert_tone_download_url), true);
          if (saveRingSettingsTask != null) {
            saveRingSettingsTask.cancel(true);
            saveRingSettingsTask = null;
          }
          String netWorkType = RingtoneUtil.getNetworkTypeName(this);
          // Tells SaveRingSettingsTask whether the active network type name is "cmwap".
          boolean isWap = (netWorkType != null && netWorkType.equals("cmwap"));
          saveRingSettingsTask = new SaveRingSettingsTask(handler, isWap, this);
          saveRingSettingsTask.execute(new String[] { colorRingModel.getRingName(), "123" });
        } else {
          startDownload(colorRingModel.getDescription());
        }
        com.baidu.mobstat.f.a(this, getString(R.string.mobstat_alerttone_download), getString(R.string.detail_title_tone));
      } else if (dialog == orderDialog) {
        // Orders the ring with a fixed third argument in place of a typed verify code. The reply
        // is handled by the message branches.
        showProgress(this, null, getString(R.string.tip_ordering_tone), true);
        if (orderRingTask != null) {
          orderRingTask.cancel(true);
          orderRingTask = null;
        }
        orderRingTask = new OrderRingTask(handler, this);
        orderRingTask.execute(new String[] { colorRingModel.getRingId(), colorRingModel.getCategory(), "123" });
        com.baidu.mobstat.f.a(this, getString(R.string.mobstat_crbt_order), getString(R.string.detail_title_tone));
      }
    }
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    if (view == playlistItem) {
      // 加入播放列表，或从播放列表中删除
      if (toneFrom == 3) {
        boolean isSucc = false;
        if (isInPlaylist) {
          if (contactModel != null && setForFriend) {
            List<ContactModel> tempList = new ArrayList<ContactModel>();
            tempList.add(contactModel);
            isSucc = RingtoneUtil.setContactsRingtone(this, null, null, tempList, null);
            com.baidu.mobstat.f.a(this, getString(R.string.mobstat_removefromplaylist), getString(R.string.mobstat_set_friend_alerttone));
          } else {
            isSucc = RingtoneUtil.setRingtone(this, null, null, null);
            com.baidu.mobstat.f.a(this, getString(R.string.mobstat_removefromplaylist), getString(R.string.mobstat_setSysalerttone));
          }
        } else {
          if (contactModel != null && setForFriend) {
            List<ContactModel> tempList = new ArrayList<ContactModel>();
            tempList.add(contactModel);
            isSucc = RingtoneUtil.setContactsRingtone(this, alertToneModel.getId(), alertToneModel.getAuthor(), tempList, null);
            com.baidu.mobstat.f.a(this, getString(R.string.mobstat_addtoplaylist), getString(R.string.mobstat_set_friend_alerttone));
          } else {
            isSucc = RingtoneUtil.setRingtone(this, alertToneModel.getId(), alertToneModel.getAuthor(), null);
            com.baidu.mobstat.f.a(this, getString(R.string.mobstat_addtoplaylist), getString(R.string.mobstat_setSysalerttone));
          }
        }
        if (isSucc) {
          isInPlaylist = !isInPlaylist;
          updatePlaylistItem();
          Toast.makeText(this, R.string.tip_set_alert_tone_succ, Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(this, R.string.tip_set_alert_tone_fail, Toast.LENGTH_SHORT).show();
        }
      } else if (toneFrom == 1) {
        // In mode 1 removal runs ApplyStringPairTask. Adding sends QueryRecordsTask the current
        // playlist ids plus this crbtId, with two empty strings as the second list. The replies
        // arrive asynchronously through the handler.
        if (isInPlaylist) {
          showProgress(((getParent() == null) ? this : getParent()),
              "", getResources().getString(R.string.tip_setting_crbt), true);
          if (applyStringPairTask != null) {
            applyStringPairTask.cancel(true);
            applyStringPairTask = null;
          }
          applyStringPairTask = new ApplyStringPairTask(handler);
          applyStringPairTask.execute(new String[] { crbtId, "GENERALTONE" });
          com.baidu.mobstat.f.a(this, getString(R.string.mobstat_removefromplaylist), getString(R.string.mobstat_mycrbt_detail));
        } else {
          showProgress(((getParent() == null) ? this : getParent()),
              "", getResources().getString(R.string.tip_setting_crbt), true);
          if (queryRecordsTask != null) {
            queryRecordsTask.cancel(true);
            queryRecordsTask = null;
          }
          queryRecordsTask = new QueryRecordsTask(handler);
          ArrayList<String> list = new ArrayList<String>();
          list.add("");
          list.add("");
          ArrayList<String> toneIdList = new ArrayList<String>();
          if (!ModelManager.getInstance().getPlaylistIds().isEmpty()) {
            toneIdList.clear();
            toneIdList.addAll(ModelManager.getInstance().getPlaylistIds());
          }
          toneIdList.add(crbtId);
          queryRecordsTask.execute(toneIdList, list);
          com.baidu.mobstat.f.a(this, getString(R.string.mobstat_addtoplaylist), getString(R.string.mobstat_mycrbt_detail));
        }
      }
    } else if (view == setFriendItem) {
      // 通讯录
      Bundle bundle = new Bundle();
      // Opens the contact picker with checkboxes and request code 3. The chosen contacts come back
      // in onActivityResult.
      bundle.putBoolean("needCheckBox", true);
      ActivityLauncher.openActivity(this, 30, bundle,
          3, null);
      com.baidu.mobstat.f.a(this, getString(R.string.mobstat_set_friend_alerttone), getString(R.string.mobstat_myalert_detail));
    } else if (view == deleteItem) {
      // One dialog helper is reused for both modes. Only the message text differs.
      if (messageDialog == null) {
        messageDialog = new MessageDialogHelper(this, handler, "delete");
      }
      if (toneFrom == 1) {
        messageDialog.showDialog(getString(R.string.tip_title),
            getString(R.string.tip_delete_crbt),
            getResources().getStringArray(R.array.tip_delete_buttons));
        com.baidu.mobstat.f.a(this, getString(R.string.mobstat_deletecrbt), getString(R.string.mobstat_mycrbt_detail));
      } else if (toneFrom == 3) {
        messageDialog.showDialog(getString(R.string.tip_title),
            getString(R.string.tip_delete_zhen_ling),
            getResources().getStringArray(R.array.tip_delete_buttons));
        com.baidu.mobstat.f.a(this, getString(R.string.mobstat_deletealerttone), getString(R.string.mobstat_myalert_detail));
      }
    } else if (view == btnBuyCrbt) {
      ModelManager.getInstance();
      // Shows the confirmation dialog only when AppConfig.userId is not blank and isLoggedIn() is
      // false. In every other case checkCmwapLogin runs with request 12. A user whose crbt service
      // is not open is sent to screen 34, also with request 12.
      boolean userIdNotEmpty = AppConfig.userId != null && !AppConfig.userId.trim().equals("");
      if (userIdNotEmpty && !ModelManager.getInstance().isLoggedIn()) {
        if (ModelManager.getInstance().getUser().isCrbtOpened()) {
          String text = getString(R.string.tip_dialog_order_crbt,
              colorRingModel.getAlbum(), new BigDecimal(colorRingModel.getStatus() / 100).setScale(2, BigDecimal.ROUND_HALF_DOWN)
                  .toString());
          if (orderDialog == null) {
            orderDialog = new AlertDialog.Builder(this).setTitle(R.string.tip_title).setPositiveButton(
                R.string.btn_continue, this).setNegativeButton(R.string.cancel, null).create();
          }
          orderDialog.setMessage(text);
          orderDialog.show();
        } else {
          ActivityLauncher.openActivity(this,
              34, null,
              12, null);
        }
      } else {
        RingtoneUtil.checkCmwapLogin(handler, this, true, 12);
      }
    } else if (view == btnBuyZl) {
      ModelManager.getInstance();
      boolean userIdNotEmpty = AppConfig.userId != null && !AppConfig.userId.trim().equals("");
      // Same gate as the crbt button. The dialog text shows the album and getDownloadCount()
      // divided by 100 at two decimals. Its positive answer goes through onClick(DialogInterface).
      if (userIdNotEmpty && !ModelManager.getInstance().isLoggedIn()) {
        if (downloadDialog == null) {
          downloadDialog = new AlertDialog.Builder(this).setTitle(R.string.tip_title).setPositiveButton(
              R.string.btn_continue, this).setNegativeButton(R.string.cancel, null).create();
        }
        String text = getString(R.string.tip_dialog_order_alert_tone,
            colorRingModel.getAlbum(), new BigDecimal(colorRingModel.getDownloadCount() / 100).setScale(2, BigDecimal.ROUND_HALF_DOWN)
                .toString());
        downloadDialog.setMessage(text);
        downloadDialog.show();
      } else {
        RingtoneUtil.checkCmwapLogin(handler, this, false, 12);
      }
    } else if (view == loadingView) {
      // Retry from any error footer state. The state is reset to 0 first because loadToneInfo
      // starts only from state 0.
      if (loadingView.getState() == 3
          || loadingView.getState() == 5
          || loadingView.getState() == 6) {
        loadingView.setState(0);
        loadToneInfo();
      }
    } else if (view == btnZlConfirm) {
      // A blank code is ignored. Otherwise the typed code replaces the fixed argument used by the
      // dialog path when asking SaveRingSettingsTask for the download URL.
      String verifyCode = etZlVerifyCode.getText().toString().trim();
      if (verifyCode != null && verifyCode.length() > 0) {
        showProgress(this, null, getString(R.string.tip_getting_alert_tone_download_url), true);
        if (saveRingSettingsTask != null) {
          saveRingSettingsTask.cancel(true);
          saveRingSettingsTask = null;
        }
        String netWorkType = RingtoneUtil.getNetworkTypeName(this);
        boolean isWap = (netWorkType != null && netWorkType.equals("cmwap"));
        saveRingSettingsTask = new SaveRingSettingsTask(handler, isWap, this);
        saveRingSettingsTask.execute(new String[] { colorRingModel.getRingName(), verifyCode });
      }
    } else if (view == btnZlCancel) {
      // Closes the verify entry and restores both buy buttons to the state they had before 3003
      // disabled them.
      zlOrderLayout.setVisibility(View.GONE);
      etZlVerifyCode.setText("");
      btnBuyCrbt.setClickable(true);
      btnBuyZl.setClickable(true);
      btnBuyZl.setVisibility(View.VISIBLE);
    } else if (view == btnCrbtConfirm) {
      // Sends the typed code with the ring id and category. The reply comes back as 4012.
      String verifyCode = etCrbtVerifyCode.getText().toString().trim();
      if (verifyCode != null && verifyCode.length() > 0) {
        showProgress(this, null, getString(R.string.tip_ordering_tone), true);
        if (orderRingTask != null) {
          orderRingTask.cancel(true);
          orderRingTask = null;
        }
        orderRingTask = new OrderRingTask(handler, this);
        orderRingTask.execute(new String[] { colorRingModel.getRingId(), colorRingModel.getCategory(), verifyCode });
      }
    } else if (view == btnCrbtCancel) {
      // Closes the crbt entry and shows both buy buttons again, clickable.
      crbtOrderLayout.setVisibility(View.GONE);
      etCrbtVerifyCode.setText("");
      btnBuyCrbt.setClickable(true);
      btnBuyZl.setClickable(true);
      btnBuyCrbt.setVisibility(View.VISIBLE);
      btnBuyZl.setVisibility(View.VISIBLE);
    }
  }
}
