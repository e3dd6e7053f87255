/*
 * Shows a list of downloaded tones from a database cursor and lets the user pause or resume
 * downloads, expand a row to preview its file, set it as a tone, and delete one entry or all of
 * them. Rows come from DownloadMainDBAdapter through DownloadCursorAdapter. Row taps arrive in
 * onItemClick, and row buttons arrive through the viewOnClick callback. Background work (operation
 * tasks, the download service, the delete thread) reports back through mHandler into
 * handleMessage, which requeries the cursor and refreshes the list. Shared state links these
 * steps: selectedPosition is the expanded row, downloadingPosition is the row receiving progress,
 * and deleteModel being null or set decides whether the delete dialog removes everything or one
 * entry.
 */
package com.ixbenia.miguring.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.DownloadCursorAdapter;
import com.ixbenia.miguring.asyncTask.DeleteAllTonesAsyncTask;
import com.ixbenia.miguring.asyncTask.MediaOperateAsyncTask;
import com.ixbenia.miguring.db.DownloadMainDBAdapter;
import com.ixbenia.miguring.layoutholder.DownloadingHolder;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.layoutholder.PositionCallBack;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.DownloadModel;
import com.ixbenia.miguring.service.DownloadManagerService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.ToneSettingTools;
import com.ixbenia.miguring.widget.DeleteLocalToneDialog;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.MiguDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理页面
 * 
 */
public class DownloadListFillperActivity extends BasicActivity implements
        AdapterView.OnItemClickListener, MiguDialog.ButtonOnClickListener, MediaItemOperateListener,
        PositionCallBack {

    /**
     * TAG
     */
    public static final String TAG_DOWNLOAD_ACTIVITY = "com.ixbenia.miguring.activity.DownloadListFillperActivity";

    /**
     * 下载进行中,已进行的进度(字节数)
     */
    public static final String DOWNLOAD_MP3_PROGRESS_LENGTH = "downloadMp3ProgressLength";

    /**
     * 下载mp3的结果
     */
    public static final String DOWNLOAD_MUSIC_RESULT = "DownloadMusicResult";

    /**
     * 空白区域
     */
    private View layoutEmpty;

    /**
     * 下载类列表
     */
    private ListView downloadListView;

    /**
     * 加载状态view
     */
    private LoadingStatuView statuView;

    /**
     * 已经选择过的位置
     */
    private int selectedPosition = -1;

    /**
     * 下载中的列表位置
     */
    private int downloadingPosition = -1;

    /**
     * adapter
     */
    private DownloadCursorAdapter adapter;

    /**
     * 删除操作的对话框
     */
    private DeleteLocalToneDialog deleteLocalToneDialog;

    /**
     * 删除项
     */
    private DownloadModel deleteModel;

    /**
     * 游标
     */
    private Cursor mCursor;

    /**
     * 操作异步任务
     */
    private MediaOperateAsyncTask operateAsyncTask;

    /**
     * 全部删除
     */
    private DeleteAllTonesAsyncTask deleteAllTonesAsyncTask;

    /**
     * Registers mHandler with the download service so progress and state messages reach
     * handleMessage. This happens only when the service's static instance already exists at
     * creation time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = TAG_DOWNLOAD_ACTIVITY;
        setContentView(R.layout.download_fillper_layout);
        setActivityTitleType(2);
        setTitleName(R.string.usermain_name_download);
        setShowBackButton(true);
        initWidgets();
        setNeedPlayerBroadcastReceiver(true);
        if (DownloadManagerService.downloadManagerService != null) {
            DownloadManagerService.downloadManagerService.setUiHandler(mHandler);
        }
    }

    /**
     * The title button acts as delete-all. Clearing deleteModel first is what makes onButtonClick
     * take the delete-all branch instead of the single-entry branch.
     */
    @Override
    public void titleOptionMenuBtnOnClick(View v) {
        super.titleOptionMenuBtnOnClick(v);
        deleteModel = null;
        if (deleteLocalToneDialog == null) {
            deleteLocalToneDialog = new DeleteLocalToneDialog(this);
            deleteLocalToneDialog.setButtonOnClickListener(this);
        }
        // Passes the literal label "all" where a single delete passes the tone name.
        deleteLocalToneDialog.showDialog("all");
    }

    /**
     * 初始化控件
     */
    private void initWidgets() {
        // Relabels the shared title option button as the delete-all action; updateEmptyLayout
        // later shows or hides it.
        this.getBtnTitleOptionMenu().setText(R.string.operate_all_delete);
        this.getBtnTitleOptionMenu().setBackgroundColor(getResources().getColor(R.color.title_bg_color));
        layoutEmpty = findViewById(R.id.layoutEmpty);
        TextView tvTip = (TextView)layoutEmpty.findViewById(R.id.tvTip);
        tvTip.setText(R.string.download_empty_tip);
        ImageView ivEmptyLogo = (ImageView)layoutEmpty.findViewById(R.id.ivEmptyLogo);
        ivEmptyLogo.setImageResource(R.drawable.download_empty);
        downloadListView = (ListView)findViewById(R.id.downloadListView);
        // The loading status view is added as a list footer, so it counts in getCount(); deleteAll
        // stops one short of the count for this reason.
        statuView = new LoadingStatuView(this);
        statuView.setViewState(0);
        statuView.setOnClickListener(this);
        downloadListView.addFooterView(statuView);
        // The cursor opened here is the one the adapter keeps and that every requery refreshes;
        // onDestroy closes it.
        DownloadMainDBAdapter dbAdapater = new DownloadMainDBAdapter(this);
        dbAdapater.open();
        mCursor = dbAdapater.fetchDownloadData();
        // Passing this as the third argument routes row button presses to viewOnClick. setCallBack
        // routes the downloading-row report to ongoingPosition.
        adapter = new DownloadCursorAdapter(this, mCursor, this);
        adapter.setCallBack(this);
        downloadListView.setAdapter(adapter);
        downloadListView.setOnItemClickListener(this);
        updateEmptyLayout();
    }

    /**
     * 更新空白区域的显示
     */
    private void updateEmptyLayout() {
        // A null or zero-row cursor shows the empty placeholder and hides the delete-all button,
        // so delete-all cannot be opened on an empty list.
        if (mCursor == null || mCursor.getCount() == 0) {
            layoutEmpty.setVisibility(View.VISIBLE);
            this.getBtnTitleOptionMenu().setVisibility(View.GONE);
        } else {
            layoutEmpty.setVisibility(View.GONE);
            this.getBtnTitleOptionMenu().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Only rows whose tag is a DownloadingHolder react to taps.
        Object object = view.getTag();
        if (object != null && object instanceof DownloadingHolder) {
            DownloadingHolder itemHolder = (DownloadingHolder)object;
            // When the holder's download state is anything but 2, the tap toggles pause or resume.
            // When it is 2, the tap expands or collapses the row.
            if (2 != itemHolder.getDownloadState()) {
                DownloadModel downloadModel = adapter.getItem(position);
                doPauseClick(downloadModel);
            } else {
                DownloadModel downloadModel = adapter.getItem(position);
                boolean exist = true;
                // Existence is checked on the download directory plus file name. A missing file
                // still toggles the row, but shows a toast and suppresses the icon change and
                // delayed playback.
                File file = new File(MiguRingUtils.getDownloadPath()
                        + downloadModel.getFileName());
                if (file == null || !file.exists()) {
                    exist = false;
                }

                if (!exist) {
                    Toast.makeText(this, R.string.file_no_exists,
                            Toast.LENGTH_SHORT).show();
                }

                // Flips the holder's item state between 1 and 2 with animation. The stop icon is
                // shown only when moving to 1 and the file exists.
                if (itemHolder.getItemState() == 1) {
                    itemHolder
                            .setItemState(2,
                                    true);
                } else if (itemHolder.getItemState() == 2) {
                    itemHolder
                            .setItemState(1,
                                    true);
                    if (exist) {
                        itemHolder.getIvPlay().setImageResource(
                                R.drawable.icon_stop);
                    }
                }

                // Tapping the already expanded row collapses it and clears the selection.
                if (selectedPosition != -1 && selectedPosition == position) {
                    // 动画收起
                    selectedPosition = -1;
                    adapter.setOpenedPosition(selectedPosition);
                } else {
                    // 如果有选择的,那么将选择的关闭,动态显示当前的.
                    if (selectedPosition != -1) {
                        // getChildAt uses visible offsets. For example, with selected row 7 and
                        // first visible row 5, child 2 is the open row. If that row has scrolled
                        // away, openedView is null and only the adapter's opened position changes.
                        int firstPosition = parent.getFirstVisiblePosition();
                        View openedView = parent.getChildAt(selectedPosition
                                - firstPosition);
                        if (openedView != null && openedView.getTag() != null) {
                            DownloadingHolder optionHolder = (DownloadingHolder)openedView
                                    .getTag();
                            optionHolder
                                    .setItemState(2,
                                            true);
                            if (exist) {
                                optionHolder.getIvPlay().setImageResource(
                                        R.drawable.icon_play);
                            }

                            optionHolder.getProgressBar().setVisibility(
                                    View.GONE);
                        }
                    }
                    // Records the new expanded row and scrolls it into view before playback is
                    // scheduled.
                    selectedPosition = position;
                    adapter.setOpenedPosition(selectedPosition);
                    MiguRingUtils.smoothScrollListView(downloadListView,
                            position);
                    // Playback is deferred by the expand animation duration via message 4 carrying
                    // the row position. handleMessage plays only if that row is still selected, so
                    // a quick tap elsewhere drops the stale request.
                    if (exist) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 4;
                        msg.arg1 = selectedPosition;
                        mHandler.sendMessageDelayed(
                                msg,
                                getResources().getInteger(
                                        R.integer.animation_listview_item_duration));
                    }
                }
            }
        }
    }

    @Override
    public void viewOnClick(View contentView, View clickedView,
            int listPosition, int operateViewType) {
        // Dispatches on operateViewType. The model is read first because every branch uses it.
        DownloadModel downloadModel = adapter.getItem(listPosition);

        // Passing false makes doPlayIconClick stop current playback before comparing paths, so
        // this button toggles play and stop.
        if (262 == operateViewType) { // 播放
            doPlayIconClick(contentView, listPosition, false);
        } else if (276 == operateViewType) { // 删除
            // Setting deleteModel tells onButtonClick to delete this single entry when the dialog
            // is confirmed.
            deleteModel = downloadModel;
            if (deleteLocalToneDialog == null) {
                deleteLocalToneDialog = new DeleteLocalToneDialog(this);
                deleteLocalToneDialog.setButtonOnClickListener(this);
            }
            deleteLocalToneDialog.showDialog(downloadModel.getToneName());
            MiguRingUtils.writeActionLog(this,
                    R.string.mobstat_deletealerttone,
                    R.string.mobstat_download_manager);
        } else if (272 == operateViewType) {
            // 停止下载工作，并删除
            long modelId = downloadModel.getId();
            // Only a download in state 0 is cancelled in the service, with its delete flag set.
            // The database row is removed in every case.
            int downState = downloadModel.getDownloadState();
            if (downState == 0
                    && DownloadManagerService.downloadManagerService != null) {
                DownloadManagerService.downloadManagerService.cancelDownloadingTask(modelId, true);
            }
            DownloadMainDBAdapter dbAdapter = new DownloadMainDBAdapter(this);
            dbAdapter.open();
            dbAdapter.deleteDownloadData(modelId);
            // Rows below the removed one shift up. For example, deleting row 2 while row 5 is
            // expanded moves the expansion to 4.
            if (listPosition < selectedPosition) {
                selectedPosition--;
                adapter.setOpenedPosition(selectedPosition);
            }
            // Requery must come before notifyDataSetChanged so the adapter sees the row removal.
            mCursor.requery();
            adapter.notifyDataSetChanged();
            // Removes whatever file exists at the model's stored path, skipping an empty path.
            if (!MiguRingUtils.isEmpty(downloadModel.getFilePath())) {
                File file = new File(downloadModel.getFilePath());
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
            MiguRingUtils.writeActionLog(this,
                    R.string.mobstat_cancel_download,
                    R.string.mobstat_download_manager);
        } else if (265 == operateViewType) {
            // Opens the contact picker with request code 257. onActivityResult then uses
            // selectedPosition, not this listPosition, to find the model.
            Track.onEvent(this, Constants.MGR_MAIN_MY_DOWN_CONTACT, "", "", "",
                    "", "", "", "");
            File file = new File(MiguRingUtils.getDownloadPath()
                    + downloadModel.getFileName());
            if (file == null || !file.exists()) {
                Toast.makeText(this, R.string.file_no_exists, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Bundle data = new Bundle();
                data.putBoolean("needCheckBox", true);
                data.putBoolean("isSetAlertTone", true);
                ActivityManager.gotoActivity(this,
                        30, data,
                        257, null);
                MiguRingUtils.writeActionLog(this,
                        R.string.mobstat_select_contact,
                        R.string.mobstat_download_manager);
            }
        } else {
            // All remaining types require the file to exist. Cases 1, 2 and 4 only add tracking
            // events; every type then goes to doOperate with the model's stored path.
            File file = new File(MiguRingUtils.getDownloadPath()
                    + downloadModel.getFileName());
            if (file == null || !file.exists()) {
                Toast.makeText(this, R.string.file_no_exists, Toast.LENGTH_SHORT)
                        .show();
            } else {
                switch (operateViewType) {
                case 1:
                    Track.onEvent(this, Constants.MGR_MAIN_MY_DOWN_SETRING, "", "", "",
                            "", "", "", "");
                    MiguRingUtils.writeActionLog(this,
                            R.string.mobstat_set_ringtone,
                            R.string.mobstat_download_manager);
                    break;
                case 2:
                    Track.onEvent(this, Constants.MGR_MAIN_MY_DOWN_SETSMS, "", "", "",
                            "", "", "", "");
                    MiguRingUtils.writeActionLog(this,
                            R.string.mobstat_set_ringtone,
                            R.string.mobstat_download_manager);
                    break;
                case 4:
                    Track.onEvent(this, Constants.MGR_MAIN_MY_DOWN_SETCLOCK, "", "", "",
                            "", "", "", "");
                    MiguRingUtils.writeActionLog(this,
                            R.string.mobstat_set_ringtone,
                            R.string.mobstat_download_manager);
                    break;
                default:
                    break;
                }
                String filePath = downloadModel.getFilePath();
                doOperate(operateViewType, filePath, false, null, false);
            }
        }
    }

    /**
     * 启动下载管理服务
     */
    private void startDownloadManagerService() {
        // Starts the service by its action only when no static instance exists, avoiding a second
        // start request.
        if (DownloadManagerService.downloadManagerService == null) {
            Intent downloadManagerIntent = new Intent();
            downloadManagerIntent
                    .setAction("com.ixbenia.miguring.service.downloadManagerAction");
            MiguRingUtils.startService(this, downloadManagerIntent);
        }
    }

    /**
     * 播放触发
     * 
     * @param listPosition
     *            列表item
     */
    private void doPlayIconClick(View contentView, int listPosition,
            boolean isVisibleOperateLayout) {
        // The played path is built from the download directory and file name, not from the model's
        // stored file path.
        DownloadModel downloadModel = adapter.getItem(listPosition);
        File file = new File(MiguRingUtils.getDownloadPath()
                + downloadModel.getFileName());
        if (file == null || !file.exists()) { // 文件不存在
            Toast.makeText(this, R.string.file_no_exists, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        String tempFilePath = file.getAbsolutePath();
        // The current listen URL is captured before any stop, so the comparison below uses what
        // was playing when the tap arrived.
        final String mCurPlayUrl = Constants.mCurListenUrl;
        // From the play button (false), playback stops first. If the same file was playing, the
        // path matches the captured value and nothing restarts, which acts as a stop toggle.
        if (!isVisibleOperateLayout) {
            stopPlayMusic(TAG_DOWNLOAD_ACTIVITY);
        }
        // A different or absent current path starts new playback. A matching path leaves playback
        // as it is.
        if (mCurPlayUrl == null || !mCurPlayUrl.equals(tempFilePath)) {
            boolean isPlaySucc = true;
            if (MiguRingUtils.isEmpty(tempFilePath)) {
                Toast.makeText(this, R.string.tip_music_can_not_play,
                        Toast.LENGTH_SHORT).show();
                isPlaySucc = false;
            } else if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED) == false) {
                Toast.makeText(this, R.string.tip_sdcard_cannot_use,
                        Toast.LENGTH_SHORT).show();
                isPlaySucc = false;
            }

            if (!isPlaySucc) {
                return;
            }
            // From the delayed expand path (true), the old playback is stopped only after the
            // checks pass, so a failed check leaves it running.
            if (isVisibleOperateLayout) {
                stopPlayMusic(TAG_DOWNLOAD_ACTIVITY);
            }
            // Storing the path globally makes the next tap on the same file take the matching
            // branch above.
            Constants.mCurListenUrl = tempFilePath;
            ColorRingModel mCurPlayMusicModel = new ColorRingModel();
            mCurPlayMusicModel.setToneName(downloadModel.getToneName());
            mCurPlayMusicModel.setSingerName(downloadModel.getSingerName());
            mCurPlayMusicModel.setListenUrl(tempFilePath);
            MiguRingUtils.setNavPlayData(mCurPlayMusicModel);
            playMusic(tempFilePath, null, TAG_DOWNLOAD_ACTIVITY, listPosition);
            MiguRingUtils.writeActionLog(this, R.string.mobstat_play,
                    R.string.mobstat_download_manager);
        }
        // Refreshes rows in every non-early-return case so icons match the new playback state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayCompletion() {
        super.onPlayCompletion();
        // Refreshes rows so play icons reset when a track ends.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayStop(String tag) {
        super.onPlayStop(tag);
        // Same refresh when playback is stopped.
        adapter.notifyDataSetChanged();
    }

    /**
     * 操作设置
     * 
     * @param operateType
     *            操作类型
     * @param filePath
     *            文件路径, 有的只传这个属性值
     */
    private void doOperate(int operateType, String filePath,
            boolean needDeleteFile, String contactIds, boolean isLastOperate) {
        // The file existence check is skipped for delete type 276 and when the path is empty.
        if (!MiguRingUtils.isEmpty(filePath)
                && 276 != operateType) { // 删除不需要判断
            File file = new File(filePath);
            if (file == null || !file.exists()) {
                Toast.makeText(this, R.string.file_no_exists,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String message = null;
        if (276 == operateType) {
            message = getString(R.string.tip_deleting_tone);
        } else {
            message = getString(R.string.tip_setting_alert_tone);
        }
        // The progress dialog stays up until handleMessage receives message 88.
        this.showProgressDialog(this, null, message, true);
        // Only one operation task is kept: an unfinished earlier task is cancelled before a new
        // one replaces it.
        if (operateAsyncTask != null
                && operateAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            operateAsyncTask.cancel(true);
            operateAsyncTask = null;
        }
        operateAsyncTask = new MediaOperateAsyncTask(this, mHandler,
                operateType, needDeleteFile, contactIds, isLastOperate);
        // The file path is the task's only execute argument; type, contact ids and flags go
        // through the constructor.
        operateAsyncTask.execute(filePath);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        if (71 == msg.what
                && data != null) {// 下载进度
            // Progress is read from the bundle key and applied only when ongoingPosition has set a
            // downloading row.
            int progress = data.getInt(DOWNLOAD_MP3_PROGRESS_LENGTH);
            if (downloadingPosition != -1) {
                int firstPosition = downloadListView.getFirstVisiblePosition();
                int lastPosition = downloadListView.getLastVisiblePosition();
                if (downloadingPosition >= firstPosition
                        && downloadingPosition <= lastPosition) {

                }
                // Converts the absolute row to a child index by subtracting the first visible
                // position. An off-screen row yields null and is skipped.
                View openedView = downloadListView
                        .getChildAt(downloadingPosition - firstPosition);
                if (openedView != null && openedView.getTag() != null) {
                    DownloadingHolder optionHolder = (DownloadingHolder)openedView
                            .getTag();
                    optionHolder.getProgressBar().setProgress(progress);
                }

            }
        } else if (73 == msg.what) {
            // Message 73 clears the downloading row, then requeries so the list shows the new
            // state.
            downloadingPosition = -1;
            if (mCursor != null) {
                mCursor.requery();
                adapter.notifyDataSetChanged();
            }
        } else if (70 == msg.what) {
            // Message 70 only requeries and refreshes.
            if (mCursor != null) {
                mCursor.requery();
                adapter.notifyDataSetChanged();
            }
        } else if (5 == msg.what) {
            // Message 5 is the one DeleteFileRunnable sends after deleting a file.
            dismissProgressDialog();
            Toast.makeText(this, R.string.tip_delete_succ,
                    Toast.LENGTH_SHORT).show();
        } else if (4 == msg.what) {
            // Message 4 is the delayed playback request from onItemClick; it plays only if its row
            // is still the selected one.
            int reqPosition = msg.arg1;
            if (selectedPosition != -1 && reqPosition == selectedPosition) {
                doPlayIconClick(null, selectedPosition, true);
            }
        } else if (88 == msg.what) {  // 操作完成回调
            // Message 88 closes the progress dialog and shows the task's toast text from the
            // result bundle.
            dismissProgressDialog();
            Bundle resultBundle = msg.getData();
            if (resultBundle != null) {
                boolean operateSucc = resultBundle
                        .getBoolean("operate_succ");
                int operateType = resultBundle
                        .getInt("operate_type");
                boolean isEnd = resultBundle
                        .getBoolean("end_finish");
                String comment = resultBundle
                        .getString("toast_comment");
                Toast.makeText(this, comment, Toast.LENGTH_SHORT).show();
                // A successful delete (type 276) removes deleteModel's database row, collapses any
                // expanded row and requeries.
                if (276 == operateType
                        && operateSucc) {
                    // This local variable shadows the list adapter field, which is why the field
                    // is reached through this.adapter inside the block.
                    DownloadMainDBAdapter adapter = new DownloadMainDBAdapter(this);
                    adapter.open();
                    adapter.deleteDownloadData(deleteModel);
                    selectedPosition = -1;
                    if (mCursor != null) {
                        mCursor.requery();
                    }
                    this.adapter.setOpenedPosition(selectedPosition);
                }
            }
            // Clearing deleteModel after every completion means the next dialog confirm deletes
            // all unless a row's delete button sets it again.
            if (deleteModel != null) {
                deleteModel = null;
            }
            // Outside the block, adapter again refers to the list adapter field. The empty state
            // is recomputed because a delete may have emptied the list.
            adapter.notifyDataSetChanged();
            updateEmptyLayout();
        }
    }

    /**
     * 设置响铃
     * 
     * @param model
     */
    private void setRingByType(DownloadModel model) {
        // Does nothing when the model has no tone type.
        String typeStr = model.getToneType();
        if (!MiguRingUtils.isEmpty(typeStr)) {
            String path = MiguRingUtils.getDownloadPath() + model.getFileName();
            // Asks the media scanner to index the file before saving the tone settings in the
            // database.
            Uri uri = Uri.parse("file://" + path);
            getApplicationContext().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            DownloadMainDBAdapter adapter = new DownloadMainDBAdapter(this);
            adapter.open();
            adapter.updateToneSets(model.getId(), typeStr,
                    model.getContactIdStr());
            // Broadcasts the file path so receivers of this action can refresh their cursors.
            Intent stickyIntent = new Intent(
                    "miguring.activitiy.refreshCursor");
            stickyIntent.putExtra("path", path);
            sendBroadcast(stickyIntent);
        }
    }

    @Override
    public void onButtonClick(final MiguDialog miguDialog, View clickView,
            int position) {
        // Position 0 with deleteModel set deletes that one entry. Position 0 with deleteModel null
        // deletes all. Other positions do nothing here.
        if (position == 0 && deleteModel != null) {
            File tempFile = new File(MiguRingUtils.getDownloadPath()
                    + deleteModel.getFileName());
            // If the file about to be deleted is the one currently playing, playback is stopped
            // first.
            if (tempFile != null
                    && tempFile.getAbsolutePath() != null
                    && tempFile.getAbsolutePath().equals(
                            Constants.mCurListenUrl)) {
                stopPlayMusic(null);
            }
            if (deleteLocalToneDialog != null) {
                // Delete goes through doOperate with type 276, passing the dialog's needDeleteFile
                // choice, and is skipped if no dialog exists.
                doOperate(276,
                        deleteModel.getFilePath(),
                        deleteLocalToneDialog.needDeleteFile(), null, false);
                deleteLocalToneDialog.dismissDialog();
            }
            Track.onEvent(this, Constants.MGR_MAIN_MY_DOWN_DELETE, "", "", "", "",
                    "", "", "");
        } else if (position == 0 && deleteModel == null
                && deleteLocalToneDialog != null) {
            // Delete-all also follows the dialog's needDeleteFile choice.
            deleteAll(deleteLocalToneDialog.needDeleteFile());
            deleteLocalToneDialog.dismissDialog();
            Track.onEvent(this, Constants.MGR_MAIN_MY_DOWN_ALLDELETE, "", "", "",
                    "", "", "", "");
        }
    }

    @Override
    public void ongoingPosition(int groupPostion, int childPosition) {
        // Only childPosition is kept; it becomes the row that receives progress in handleMessage.
        downloadingPosition = childPosition;
    }

    /**
     * 点击暂停/开始
     * 
     * @param downloadModel
     */
    private void doPauseClick(DownloadModel downloadModel) {
        // State transitions: 0 becomes 4 and cancels the task without deleting; 1 becomes 3; 3
        // becomes 4; 4 becomes 3. Any other state is left unchanged.
        int downloadState = downloadModel.getDownloadState();
        int id = downloadModel.getId();
        DownloadMainDBAdapter dbAdapter = new DownloadMainDBAdapter(this);
        dbAdapter.open();
        boolean needStartService = false;
        switch (downloadState) {
        case 0: // 下载中，暂停并取消下载任务
            dbAdapter.updateDownloadState(id, 4);
            if (DownloadManagerService.downloadManagerService != null) {
                DownloadManagerService.downloadManagerService.cancelDownloadingTask(id, false);
            }
            break;
        case 1:
            dbAdapter.updateDownloadState(id, 3);
            needStartService = true;
            break;
        case 3:
            dbAdapter.updateDownloadState(id, 4);
            break;
        case 4:
            dbAdapter.updateDownloadState(id, 3);
            needStartService = true;
            break;
        default:
            break;
        }
        // Moving to state 3 from 1 or 4 starts the service by its action, without checking for an
        // existing instance.
        if (needStartService) { // 启动服务
            Intent downloadManagerIntent = new Intent();
            downloadManagerIntent
                    .setAction("com.ixbenia.miguring.service.downloadManagerAction");
            MiguRingUtils.startService(this, downloadManagerIntent);
        }
        // Requery and refresh run for every state, including the unchanged default.
        mCursor.requery();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the contact picker result started with code 257 from the type-265 branch.
        if (resultCode == RESULT_OK
                && requestCode == 257) {
            ArrayList<ContactModel> resultChooseList = data
                    .getParcelableArrayListExtra("resultChooseList");
            // Requires a non-empty selection and an expanded row, because the model is looked up
            // by selectedPosition.
            if (resultChooseList != null && !resultChooseList.isEmpty()
                    && selectedPosition >= 0) {
                // An empty translated id string skips the operation.
                String contactIds = ToneSettingTools
                        .translateContactIds(resultChooseList);
                if (!MiguRingUtils.isEmpty(contactIds)) {
                    doOperate(265,
                            adapter.getItem(selectedPosition).getFilePath(),
                            false, contactIds, false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the activity's cursor before the base class tears down.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on a worker thread. When the file exists, it deletes it, asks the media scanner to
     * rescan the path, and sends message 5 to dismiss the dialog and show a toast. When the file
     * is absent, it sends no message.
     */
    class DeleteFileRunnable implements Runnable {

        private Context mContext;
        private File file;

        public DeleteFileRunnable(Context context, File file) {
            this.mContext = context;
            this.file = file;
        }

        @Override
        public void run() {
            if (file != null && file.exists()) {
                String path = file.getAbsolutePath();
                file.delete();
                Uri uri = Uri.parse("file://" + path);
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                mHandler.sendEmptyMessage(5);
            }
        }
    }

    /**
     * 删除歌曲
     * 
     * @param file
     *            待删除的文件
     */
    private void deleteFile(File file) {
        // Shows the deleting dialog first; message 5 from the runnable closes it.
        this.showProgressDialog(this, "",
                getString(R.string.tip_deleting_tone), true);

        // 异步删除,删除成功之后，发送广播
        DeleteFileRunnable deleteRunnable = new DeleteFileRunnable(
                getApplicationContext(), file);
        Thread deleteThread = new Thread(deleteRunnable);
        deleteThread.start();
    }

    /**
     * 全部删除
     */
    public void deleteAll(boolean needDeleteFile) {
        // Splits list rows into state-1 models and stored file paths of all other rows, and
        // collects every model for the database-only path.
        List<String> DownFinishList = new ArrayList<String>();
        List<DownloadModel> erroList = new ArrayList<DownloadModel>();
        List<DownloadModel> alldateList = new ArrayList<DownloadModel>();
        // 列表最后一项为底部状态view，不参与遍历
        for (int i = 0; i < downloadListView.getCount() - 1; i++) {
            DownloadModel model = adapter.getItem(i);
            long modelId = model.getId();
            int downState = model.getDownloadState();

            alldateList.add(model);
            if (1 == downState) {
                erroList.add(model);
            } else {
                DownFinishList.add(model.getFilePath());
            }
        }

        // With file deletion, rows in other states go to the batch task and state-1 rows are
        // cancelled and removed individually. Without it, only database rows are removed and files
        // stay on disk.
        if (needDeleteFile) {

            DeleteAllDownItem(DownFinishList, erroList, needDeleteFile);
        } else {
            for (int index = 0; index < alldateList.size(); index++) {
                DownloadMainDBAdapter dbAdapter = new DownloadMainDBAdapter(
                        this);
                dbAdapter.open();
                dbAdapter.deleteDownloadData(alldateList.get(index));
            }

        }

        // Requeries right away so the empty layout reflects rows already removed synchronously.
        mCursor.requery();
        updateEmptyLayout();

    }

    /**
     * 全部删除，异步进行，
     * 
     * @param DownFinishList
     *            完成的歌曲集合
     * @param erroList
     *            下载错误的歌曲集合
     * @param needDeleteFile
     *            是否需要删除sd卡文件
     */
    public void DeleteAllDownItem(final List<String> DownFinishList,
            List<DownloadModel> erroList, boolean needDeleteFile) {

        // 批量删除完成的歌曲
        if( DownFinishList.size() !=0 &&  DownFinishList !=null){
         // Only one delete-all task is kept: an unfinished earlier one is cancelled before
         // starting a new one.
         if (deleteAllTonesAsyncTask != null
                 && deleteAllTonesAsyncTask.getStatus()!=AsyncTask.Status.FINISHED) {
        	 deleteAllTonesAsyncTask.cancel(true);
        	 deleteAllTonesAsyncTask = null;
        }
                // The batch task uses operation type 276 and the whole path list as its single
                // argument.
                deleteAllTonesAsyncTask = new DeleteAllTonesAsyncTask(this, mHandler,
                276, needDeleteFile,
                null, false);
        deleteAllTonesAsyncTask.execute(DownFinishList);
        }
        // 取消下载错误的歌曲并删除
        for (int i = 0; i < erroList.size(); i++) {

            // Each state-1 entry is cancelled in the service with its delete flag, removed from
            // the database, and its stored file removed if present.
            if (DownloadManagerService.downloadManagerService != null) {
                DownloadManagerService.downloadManagerService.cancelDownloadingTask(erroList.get(i)
                        .getId(), true);
            }
            DownloadMainDBAdapter dbAdapter = new DownloadMainDBAdapter(this);
            dbAdapter.open();
            dbAdapter.deleteDownloadData(erroList.get(i));
            if (!MiguRingUtils.isEmpty(erroList.get(i).getFilePath())) {
                File file = new File(erroList.get(i).getFilePath());
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
            MiguRingUtils.writeActionLog(this,
                    R.string.mobstat_cancel_download,
                    R.string.mobstat_download_manager);
        }

    }

}
