package com.ixbenia.miguring.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.diy.DIYActivityMusicListActivity;
import com.ixbenia.miguring.adapter.UploadExpandableAdapter;
import com.ixbenia.miguring.asyncTask.DeleteCrbtDIYAsyncTask;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.QueryCrbtDIYAsyncTask;
import com.ixbenia.miguring.asyncTask.QueryPersonCrbtDIYAsyncTask;
import com.ixbenia.miguring.asyncTask.ReAuditCrbtDIYAsyncTask;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
import com.ixbenia.miguring.db.UploadDBAdapter;
import com.ixbenia.miguring.layoutholder.GroupListItemOperateClickListener;
import com.ixbenia.miguring.layoutholder.PositionCallBack;
import com.ixbenia.miguring.layoutholder.UploadHolder;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.CrbtDIYToneModel;
import com.ixbenia.miguring.model.UploadToneModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.service.UploadManagerService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.ToneSettingTools;
import com.ixbenia.miguring.util.UTF8toURL;
import com.ixbenia.miguring.widget.DeleteLocalToneDialog;
import com.ixbenia.miguring.widget.ListViewAlertToneDialog;
import com.ixbenia.miguring.widget.ListViewDialogOnClickListener;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.SharePickDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Title:上传管理Activity
 * </p>
 * <p/>
 * Description:ExpandableListView应用
 * </p>
 */
public class MatchListActivity extends BasicActivity implements
    ExpandableListView.OnChildClickListener, MiguDialog.ButtonOnClickListener,
    GroupListItemOperateClickListener, PositionCallBack,
    SharePickDialog.SharePickClickListener, ListViewDialogOnClickListener {

  /**
   * Used as the tag and playback key for this screen's player calls.
   */
  public static final String TAG_UPLOAD_MANAGER_ACTIVITY =
      "com.ixbenia.miguring.activity.UploadManagerActivity";

  public static final String BROADCAST_SERVICE_START = "upload_service.start";

  /**
   * expandableListView控件
   */
  private ExpandableListView expandableLv;

  /**
   * 加载状态视图
   */
  private LoadingStatuView statuView;

  /**
   * 数据库操作工具类
   */
  private UploadDBAdapter dbAdapter;

  /**
   * 上传Adapter
   */
  private UploadExpandableAdapter adapter;

  /**
   * 已打开的组位置
   */
  private int openedGroupPosition = -1;

  /**
   * 已打开的孩子位置
   */
  private int openedChildPosition = -1;

  /**
   * 正在上传的组位置
   */
  private int ongoingGroupPosition = -1;

  /**
   * 正在上传的孩子位置
   */
  private int ongoingChildPosition = -1;

  /**
   * 本地数据库游标
   */
  private Cursor uploadCursor;

  /**
   * 查询定制上传数据的异步任务
   */
  private QueryCrbtDIYAsyncTask queryCrbtDIYAsyncTask;

  /**
   * 订购彩铃或者彩铃DIY的异步任务
   */
  private OrderToneAsyncTask orderToneAsyncTask;

  /**
   * 按榜单查询定制上传数据的异步任务
   */
  private QueryPersonCrbtDIYAsyncTask queryPersonCrbtDIYAsyncTask;

  /**
   * 删除彩铃DIY的异步任务
   */
  private DeleteCrbtDIYAsyncTask deleteCrbtDIYAsyncTask;

  /**
   * 发送信息到微信的异步任务
   */
  private SendMsgToWXAsyncTask sendMsgToWXAsyncTask;

  /**
   * 重新审核的异步操作
   */
  private ReAuditCrbtDIYAsyncTask reAuditCrbtDIYAsyncTask;

  /**
   * 对话框进度类型
   */
  private int progressDialogType;

  /**
   * 父Activity或应用上下文
   */
  private Context mContext;

  private Bundle bundle;

  private String chartName;

  /**
   * 空视图
   */
  private View layoutEmpty;

  /**
   * 提示内容
   */
  private TextView txt;

  private boolean isRefresh = false;

  /**
   * 删除的DIY彩铃模型
   */
  private CrbtDIYToneModel deleteModel;

  /**
   * 定制彩铃删除LocalToneDialog
   */
  private DeleteLocalToneDialog mDialogDelLocal;

  private MiguDialog centerCrbtDialog;

  private ListViewAlertToneDialog mDialogAlert;

  private SharePickDialog sharePickDialog;

  private CrbtDIYToneModel operateModel;

  private ArrayList<CrbtDIYToneModel> toneList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    tag = TAG_UPLOAD_MANAGER_ACTIVITY;

    setContentView(R.layout.upload_manager_activity_layout);

    setActivityTitleType(1);

    // The Activity must be started with extras. A null bundle makes the getString call below
    // throw.
    bundle = this.getIntent().getExtras();
    chartName = bundle.getString(TopicMusicListActivity.CHARTNAME);
    if (chartName == null) {
      chartName = bundle.getString(DIYActivityMusicListActivity.CHARTNAME);
    }

    // The saved chart name is used only when neither intent key supplied one.
    if (chartName == null && savedInstanceState != null) {
      chartName = savedInstanceState.getString("MchartName");
    }

    if (chartName != null && !"".equals(chartName)) {
      setTitleName(R.string.upload_entry);
    } else {
      setTitleName(R.string.upload_manager);
    }

    setShowBackButton(true);

    firstMenuName = this.getString(R.string.tab_name_user_tone);
    secondMenuName = this.getString(R.string.upload_manager);

    // The service's static instance is null when the service is not running.
    // BROADCAST_SERVICE_START attaches the handler once it starts.
    if (UploadManagerService.uploadManagerService != null) {
      UploadManagerService.uploadManagerService.setUiHandler(mHandler);

    }
    initWidgets();

    setNeedPlayerBroadcastReceiver(true);

    startThreadToLoadData(1);

    registBroadcast();
  }

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Sent when the upload service starts, so its progress messages reach this screen and the
      // list shows its current rows.
      if (BROADCAST_SERVICE_START.equals(action)) {
        if (UploadManagerService.uploadManagerService == null) {
          return;
        }
        UploadManagerService.uploadManagerService.setUiHandler(mHandler);
        uploadCursor.requery();
        adapter.notifyDataSetChanged();
      }
    }
  };

  private void registBroadcast() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(BROADCAST_SERVICE_START);
    this.registerReceiver(receiver, filter);
  }

  private void unRegistBroadcast() {
    if (receiver != null) {
      this.unregisterReceiver(receiver);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unRegistBroadcast();
  }

  private void initWidgets() {
    layoutEmpty = findViewById(R.id.layoutEmpty);
    txt = (TextView) findViewById(R.id.tvTip);
    txt.setText(R.string.match_list_empty);
    txt.setGravity(Gravity.CENTER);

    ImageView img = (ImageView) layoutEmpty.findViewById(R.id.ivEmptyLogo);
    img.setImageResource(R.drawable.upload_empty);
    img.setVisibility(View.GONE);

    layoutEmpty.setVisibility(View.GONE);
    txt.setVisibility(View.GONE);

    // Prefers the parent Activity when hosted inside one, and otherwise falls back to the
    // application context.
    mContext = this.getParent();
    if (mContext == null) {
      mContext = this.getApplicationContext();
    }

    initDbAdapter();

    if (chartName != null && !"".equals(chartName)) {
      uploadCursor =
          dbAdapter.queryAllPlayUploadData(UserProfile.getInstance()
              .getUserModel().getPhoneNumber(), chartName);
    } else {
      uploadCursor =
          dbAdapter.queryAllUploadData(UserProfile.getInstance().getUserModel()
              .getPhoneNumber());
    }

    toneList = new ArrayList<CrbtDIYToneModel>();

    statuView = new LoadingStatuView(this);
    statuView.setOnClickListener(this);
    statuView.setViewState(0);

    expandableLv = (ExpandableListView) findViewById(R.id.expLvUpload);
    expandableLv.addFooterView(statuView);

    adapter = new UploadExpandableAdapter(this, this, "yy");
    adapter.setmCallBack(this);
    adapter.setUploadCursor(uploadCursor);
    adapter.setToneList(toneList);
    adapter.setOpenedPosition(openedGroupPosition, openedChildPosition);

    expandableLv.setAdapter(adapter);
    expandableLv.setOnChildClickListener(this);
    // Both groups stay expanded. The flat-position arithmetic in onChildClick and handleMessage
    // depends on this.
    expandableLv.expandGroup(0); // 展开组
    expandableLv.expandGroup(1);

  }

  private void updateEmptyLayout() {
    if (statuView == null) {
      return;
    }
    // The empty view is toggled only in state 0. During loading or after a failure, the footer
    // view shows the status instead.
    if (statuView.getViewState() != 0) {
      return;
    }
    // The list shows if either the local upload rows or the server tone list has entries, and the
    // tip text shows only when both are empty.
    if ((uploadCursor != null && uploadCursor.getCount() != 0)
        || (toneList != null && !toneList.isEmpty())) {
      expandableLv.setVisibility(View.VISIBLE);
      layoutEmpty.setVisibility(View.GONE);
      txt.setVisibility(View.GONE);
    } else {
      expandableLv.setVisibility(View.GONE);
      layoutEmpty.setVisibility(View.GONE);
      txt.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 开启进程在后台加载数据.
   * 
   * type=1 从当前数量开始查询 type=2 从头重新查询
   * 
   * @param type
   *          加载类型
   */
  private void startThreadToLoadData(int type) {
    // Type 1 runs only from idle (0) or a retryable or failed footer state. While state 1 (set
    // below) is active, repeated calls do nothing, so no second query starts.
    if (type == 1) {
      if (statuView.getViewState() != 0
          && statuView.getViewState() != 5
          && statuView.getViewState() != 6
          && statuView.getViewState() != 3
          && statuView.getViewState() != 4) {
        return;
      }
      statuView.setViewState(1);

      if (chartName == null || "".equals(chartName)) {
        // A still-running task is stopped and cancelled before it is replaced, so only the newest
        // task delivers results to mHandler.
        if (queryCrbtDIYAsyncTask != null
            && queryCrbtDIYAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
          queryCrbtDIYAsyncTask.stopTask();
          queryCrbtDIYAsyncTask.cancel(true);
          queryCrbtDIYAsyncTask = null;
        }
        queryCrbtDIYAsyncTask =
            new QueryCrbtDIYAsyncTask(this, mHandler);
        // The offset is the number of rows already held. Type 2 always restarts at 0.
        queryCrbtDIYAsyncTask.execute(toneList.size());
      } else {
        if (queryPersonCrbtDIYAsyncTask != null
            && queryPersonCrbtDIYAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
          queryPersonCrbtDIYAsyncTask.stopTask();
          queryPersonCrbtDIYAsyncTask.cancel(true);
          queryPersonCrbtDIYAsyncTask = null;
        }
        queryPersonCrbtDIYAsyncTask =
            new QueryPersonCrbtDIYAsyncTask(this, mHandler, chartName);
        queryPersonCrbtDIYAsyncTask.execute(toneList.size());
      }
    } else if (type == 2) {
      if (chartName != null && !"".equals(chartName)) {
        if (queryPersonCrbtDIYAsyncTask != null
            && queryPersonCrbtDIYAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
          queryPersonCrbtDIYAsyncTask.stopTask();
          queryPersonCrbtDIYAsyncTask.cancel(true);
          queryPersonCrbtDIYAsyncTask = null;
        }
        statuView.setViewState(1);
        queryPersonCrbtDIYAsyncTask =
            new QueryPersonCrbtDIYAsyncTask(this, mHandler, chartName);
        queryPersonCrbtDIYAsyncTask.execute(0);
      } else {
        if (queryCrbtDIYAsyncTask != null
            && queryCrbtDIYAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
          queryCrbtDIYAsyncTask.stopTask();
          queryCrbtDIYAsyncTask.cancel(true);
          queryCrbtDIYAsyncTask = null;
        }
        statuView.setViewState(1);
        queryCrbtDIYAsyncTask =
            new QueryCrbtDIYAsyncTask(this, mHandler);
        queryCrbtDIYAsyncTask.execute(0);
      }
    }

  }

  @Override
  public boolean onChildClick(ExpandableListView parent, View view,
      int groupPosition, int childPosition, long id) {

    Object obj = view.getTag();
    if (groupPosition == 0) {
      if (obj != null) {
        UploadHolder holder = (UploadHolder) obj;
        UploadToneModel model =
            (UploadToneModel) adapter.getChild(groupPosition, childPosition);
        doPauseClick(model);
      }
    } else if (groupPosition == 1) {
      if (obj != null && obj instanceof UploadHolder) {
        UploadHolder holder = (UploadHolder) obj;
        // Toggles the row between states 1 and 2, with the small play bar visible only in state 2.
        if (holder.getItemState() == 1) {
          holder.setItemState(2, true);
          holder.getSmallPlayBar().setVisibility(View.VISIBLE);
        } else if (holder.getItemState() == 2) {
          holder.setItemState(1, true);
          holder.getSmallPlayBar().setVisibility(View.INVISIBLE);
        }
      }
      // Clicking the opened item again closes it.
      if (openedGroupPosition == groupPosition
          && openedChildPosition == childPosition) {
        openedGroupPosition = -1;
        openedChildPosition = -1;
        adapter.setOpenedPosition(-1, -1);
        adapter.notifyDataSetChanged();
      } else {
        if (openedGroupPosition != -1 || openedChildPosition != -1) {
          // Flat row index of the opened child, assuming both groups stay expanded (see onCreate).
          // Each group adds one header row, so group g starts after g * (childrenOf0 + 1) rows,
          // and the +1 skips that group's own header. Example: with 3 upload rows in group 0,
          // child 2 of group 1 is at 1 * (3 + 1) + 2 + 1 = 7.
          int position =
              openedGroupPosition * (adapter.getChildrenCount(0) + 1)
                  + openedChildPosition + 1;
          int firstVisiblePosition = parent.getFirstVisiblePosition();

          // getChildAt takes an index relative to the first visible row, so an opened item
          // scrolled off screen gives null and its reset is skipped. The adapter's opened position
          // still resets it on the next redraw.
          View opendedView = parent.getChildAt(position - firstVisiblePosition);
          if (opendedView != null && opendedView.getTag() != null) {
            ((UploadHolder) opendedView.getTag()).getRingProgressBar()
                .setProgress(0);

            ((UploadHolder) opendedView.getTag())
                .setItemState(2, true);
            ((UploadHolder) opendedView.getTag()).getSmallPlayBar()
                .setVisibility(View.VISIBLE);
          }
        }
        openedGroupPosition = groupPosition;
        openedChildPosition = childPosition;
        adapter.setOpenedPosition(groupPosition, childPosition);
        // Same index arithmetic as above, so the newly opened item is scrolled into view before
        // its delayed auto-play.
        MiguRingUtils.smoothScrollListView(expandableLv,
            openedGroupPosition * (adapter.getChildrenCount(0) + 1)
                + openedChildPosition + 1);
        Message msg = mHandler.obtainMessage();
        msg.what = 4;
        msg.arg1 = openedGroupPosition;
        msg.arg2 = openedChildPosition;
        // Auto-play waits until the open animation ends. The handler plays only if this same item
        // is still the opened one when the message arrives.
        mHandler.sendMessageDelayed(msg, this.getResources().getInteger(
            R.integer.animation_listview_item_duration));
      }
    }

    // Returns false, so the click is not marked as handled.
    return false;
  }

  @Override
  protected void handleMessage(Message msg) {
    super.handleMessage(msg);
    switch (msg.what) {

      case 4:
        // 根据动画结束处理一些视图变化
        int groupPosition = msg.arg1;
        int childPosition = msg.arg2;
        // Drops stale messages. The user may have closed this item or opened another during the
        // delay, and then nothing should play.
        if (groupPosition != -1 && groupPosition == openedGroupPosition
            && childPosition != -1 && childPosition == openedChildPosition) {

          doPlayIconClick(null, openedGroupPosition, openedChildPosition, true);
        }
        break;
      /** 查询定制上传的数据结果 */
      case 80:
        doQueryDiyBundle(msg.getData());
        break;

      /** 删除定制上传的数据结果 */
      case 81:
        doDeleteTonesResponse(msg.getData());
        break;

      /** 重新审核结果 */
      case 85:
        doReAuditResponse(msg.getData());
        break;

      /** 根据Id订购彩铃---》Bundle */
      case 26:
        doOrderCrbtResult(msg.getData());
        break;

      /**
       * 重新查询数据库数据并刷新适配器
       */
      case 7:
        uploadCursor.requery();
        adapter.notifyDataSetChanged();
        break;

      // arg1 and arg2 are byte counts, as the KB conversion in initUploadSizeString shows.
      case 79:
        // 记录当前可见是的第一项和最后一项
        int uploadedSize = msg.arg1;
        int totalSize = msg.arg2;
        if (ongoingGroupPosition == 0 && ongoingChildPosition != -1) {
          int firstVisiblePosition = expandableLv.getFirstVisiblePosition();
          int lastVisiblePosition = expandableLv.getLastVisiblePosition();
          // Group 0's header occupies flat row 0, so upload child n sits at row n + 1. This is
          // only valid while ongoingGroupPosition is 0.
          int position = ongoingChildPosition + 1;
          View view =
              expandableLv.getChildAt(position - firstVisiblePosition);
          if (view != null && view.getTag() != null) {
            UploadHolder holder = (UploadHolder) view.getTag();

            holder.getProgressBar().setProgress(uploadedSize / totalSize);
            holder.getTvUploadDesc().setTextColor(
                getResources().getColor(R.color.gray_color));
            holder.getTvUploadDesc().setGravity(Gravity.RIGHT);
            // Percentage of bytes sent. For example, 512000 of 1024000 gives 50. totalSize must be
            // non-zero, since integer division by zero throws.
            holder.getProgressBar().setProgress(
                uploadedSize * 100 / totalSize);
            holder.getTvUploadDesc().setText(
                initUploadSizeString(uploadedSize, totalSize));
          }
        }
        break;

      case 44:
        Constants.bufferState = 0;
        adapter.notifyDataSetChanged();
        break;

      case 45:
        Constants.bufferState = 1;
        adapter.notifyDataSetChanged();
        break;

      case 46:
        Constants.bufferState = 2;
        Toast.makeText(this, R.string.tip_music_buffer_fail,
            Toast.LENGTH_SHORT).show();
        adapter.notifyDataSetChanged();
        break;

      // The upload set changed, so the ongoing position is cleared, the local rows are reread and
      // the server list is reloaded from offset 0.
      case 8:
        ongoingChildPosition = -1;
        ongoingGroupPosition = -1;
        uploadCursor.requery();
        adapter.notifyDataSetChanged();
        startThreadToLoadData(2);
        break;

      case 68:
        if (msg.getData() != null) {
          int weixinResult = msg.getData().getInt("sendToWxResult");
          if (weixinResult == 1) {
            Toast.makeText(this, R.string.share_fail, Toast.LENGTH_SHORT)
                .show();
          } else if (weixinResult == 2) {
            Toast.makeText(this, R.string.share_weixin_version_false,
                Toast.LENGTH_SHORT).show();
          } else if (weixinResult == 3) {
            Toast.makeText(this, R.string.share_weixin_not_installed,
                Toast.LENGTH_SHORT).show();
          }
        }

        break;
    }
  }

  @Override
  public void ongoingPosition(int groupPosition, int childPosition) {
    ongoingGroupPosition = groupPosition;
    ongoingChildPosition = childPosition;
  }

  @Override
  public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
    // The notice dialog only closes. Any other dialog here is the delete confirmation.
    if (miguDialog != null && miguDialog == centerCrbtDialog) {// 中央彩铃弹出框
      if (position == 0) {
        centerCrbtDialog.dismissDialog();
      }
    } else {
      if (position == 0) {
        if (deleteModel != null) {
          mDialogDelLocal.dismissDialog();

          showProgressDialog(this, null,
              getString(R.string.tip_deleting_crbt), true);

          if (deleteCrbtDIYAsyncTask != null) {
            deleteCrbtDIYAsyncTask.stopTask();
            deleteCrbtDIYAsyncTask.cancel(true);
            deleteCrbtDIYAsyncTask = null;
          }

          // The request acts on the currently opened item. deleteModel only gates this branch and
          // is cleared afterwards.
          operateModel = getOpenedModel();

          if (operateModel != null) {
            String listenUrl = operateModel.getListenUrl();

            // Playback of the tone being deleted is stopped before the request is sent.
            if (listenUrl != null
                && listenUrl.equals(Constants.mCurListenUrl)) {
              stopPlayMusic(TAG_UPLOAD_MANAGER_ACTIVITY);
              adapter.notifyDataSetChanged();
            }

            if (operateModel != null) {
              deleteCrbtDIYAsyncTask =
                  new DeleteCrbtDIYAsyncTask(this, mHandler);
              deleteCrbtDIYAsyncTask.execute(operateModel.getSongDIYId(),
                  operateModel.getCrbtId());
              MiguRingUtils.writeActionLog(MatchListActivity.this,
                  R.string.mobstat_deletecrbt, secondMenuName);
            }

            updateEmptyLayout();
            deleteModel = null;
          }
        }
      }
    }
  }

  @Override
  public void viewOnClick(View contentView, View clickView, int groupPosition,
      int childPosition, int operateViewType) {

    // Dispatch on the adapter's operation code. Every action except delete works on the opened
    // item, not on childPosition.
    if (262 == operateViewType) {
      doPlayIconClick(contentView, groupPosition, childPosition, false);

    } else if (276 == operateViewType) {
      // Delete bounds-checks childPosition against toneList before reading from it.
      if (childPosition >= 0 && childPosition < toneList.size()) {
        deleteModel = toneList.get(childPosition);
        deleteTone();
        MiguRingUtils.writeActionLog(MatchListActivity.this,
            R.string.mobstat_deletecrbt, R.string.mobstat_upload_manager);
      }
    } else if (272 == operateViewType) {
      UploadToneModel model =
          (UploadToneModel) adapter.getChild(groupPosition, childPosition);
      if (model != null) {
        long id = model.getId();
        int state = model.getUploadState();
        // An upload still in progress is cancelled in the service before its row is deleted.
        if (state == 0) {// 上传列表中的
          if (UploadManagerService.uploadManagerService != null) {
            UploadManagerService.uploadManagerService.cancelUploadingTask(id,
                true);
          }
        }
        initDbAdapter();
        dbAdapter.deleteUploadData(id);
        uploadCursor.requery();
        adapter.notifyDataSetChanged();
        updateEmptyLayout();
        MiguRingUtils.writeActionLog(MatchListActivity.this,
            R.string.mobstat_cancel_upload, R.string.mobstat_upload_manager);
      }

    } else if (257 == operateViewType) {
      doOrderCrbtClick(contentView, groupPosition, childPosition);

    } else if (258 == operateViewType) {
      doAlertToneClick(contentView, groupPosition, childPosition);

    } else if (260 == operateViewType) {
      doShareClick(contentView, groupPosition, childPosition);
    } else if (277 == operateViewType) {
      doFailReasonClick(contentView, groupPosition, childPosition);

    } else if (278 == operateViewType) {
      doReAuditClick(contentView, groupPosition, childPosition);

    }
  }

  /**
   * 订购或者中央彩铃点击
   * 
   * @param contentView
   * @param groupPosition
   * @param childPosition
   */
  private void doOrderCrbtClick(View contentView, int groupPosition,
      int childPosition) {
    UserModel model = UserProfile.getInstance().getUserModel();
    if (model != null) {
      if (!model.isOpenCrbt()) {// 未开通彩铃
        // Gateway users are sent to another screen. Everyone else gets the notice dialog.
        if (model.isCenterCrbtGateway()) {
          Bundle bundle = new Bundle();
          bundle.putString("firstMenuName", secondMenuName);
          ActivityManager.gotoActivity(MatchListActivity.this,
              87, bundle, 0, null);

        } else {
          createCenterCrbtDialog(R.string.sub_diy_dialog_putong, new String[] {
              "确定", });
        }

      } else {// 已开通彩铃
        String musicVipType = model.getMusicVipType();
        // Only monthly or VIP users order directly. Single-track users are routed like users
        // without the service.
        if (model.isOpenDIYMonthly() || "VIP".equals(musicVipType)) {// 彩铃包月或者VIP用户
          progressDialogType = 3;
          showProgressDialog(this, null,
              getString(R.string.tip_ordering_tone), true);
          if (orderToneAsyncTask != null) {
            orderToneAsyncTask.stopTask();
            orderToneAsyncTask.cancel(true);
            orderToneAsyncTask = null;
          }
          operateModel = getOpenedModel();

          if (operateModel != null) {
            String songName = operateModel.getSongName();
            orderToneAsyncTask = new OrderToneAsyncTask(mHandler, this);
            orderToneAsyncTask.setMenuName(firstMenuName, secondMenuName);
            orderToneAsyncTask.setAddToPlayList(true);
            orderToneAsyncTask.execute(operateModel.getCrbtId(),
                operateModel.getToneType(), "123", songName,
                "", String.valueOf(childPosition));
            MiguRingUtils.writeActionLog(this, R.string.mobstat_crbt_order,
                R.string.mobstat_upload_manager);
          }

        } else {// 单曲
          if (model.isCenterCrbtGateway()) {// 中央彩铃商户
            Bundle bundle = new Bundle();
            bundle.putString("firstMenuName", secondMenuName);
            ActivityManager.gotoActivity(MatchListActivity.this,
                87, bundle, 0, null);

          } else {
            createCenterCrbtDialog(R.string.sub_diy_dialog_putong,
                new String[] {
                    "确定", });
          }
        }

      }
    }
  }

  /**
   * The dialog is created once and reused. Its text and buttons are reset on every call.
   */
  private void createCenterCrbtDialog(int contentResId, String[] btns) {
    if (centerCrbtDialog == null) {
      centerCrbtDialog = new MiguDialog(MatchListActivity.this, 2);
      centerCrbtDialog.setTitle(R.string.tip_title);

    }
    centerCrbtDialog
        .setTextContent("尊敬的用户，您所在的省还未正式推出收费版彩铃DIY包月服务，敬请期待!");
    centerCrbtDialog.setButtonTextArray(btns);
    centerCrbtDialog.showDialog();
    centerCrbtDialog.setButtonOnClickListener(this);
  }

  /**
   * 重新审核
   * 
   * @param contentView
   * @param groupPosition
   * @param childPosition
   */
  private void doReAuditClick(View contentView, int groupPosition,
      int childPosition) {
    showProgressDialog(this, null, getString(R.string.tip_re_auditing),
        true);
    if (reAuditCrbtDIYAsyncTask != null) {
      reAuditCrbtDIYAsyncTask.stopTask();
      reAuditCrbtDIYAsyncTask.cancel(true);
      reAuditCrbtDIYAsyncTask = null;
    }
    operateModel = getOpenedModel();
    if (operateModel != null) {
      reAuditCrbtDIYAsyncTask =
          new ReAuditCrbtDIYAsyncTask(MatchListActivity.this, mHandler);
      reAuditCrbtDIYAsyncTask.execute(operateModel.getSongDIYId());

      MiguRingUtils.writeActionLog(MatchListActivity.this,
          R.string.mobstat_crbt_re_audit, R.string.mobstat_upload_manager);
    }
  }

  /**
   * 查看原因
   * 
   * @param contentView
   * @param groupPosition
   * @param childPosition
   */
  private void doFailReasonClick(View contentView, int groupPosition,
      int childPosition) {
    CrbtDIYToneModel model = getOpenedModel();
    if (model != null) {
      String message = model.getFailReason();
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    MiguRingUtils.writeActionLog(MatchListActivity.this,
        R.string.mobstat_fail_reason, R.string.mobstat_upload_manager);
  }

  /**
   * 分享点击
   * 
   * @param contentView
   * @param groupPosition
   * @param childPosition
   */
  private void doShareClick(View contentView, int groupPosition,
      int childPosition) {
    if (sharePickDialog == null) {
      sharePickDialog = new SharePickDialog(this);
      sharePickDialog.setListener(this);
    }
    CrbtDIYToneModel model = getOpenedModel();
    if (model != null) {
      sharePickDialog.showShareDialog(model.getSongName(), null);
    }
    MiguRingUtils.writeActionLog(MatchListActivity.this,
        R.string.mobstat_share, R.string.mobstat_upload_manager);
  }

  /**
   * 处理查询定制彩铃 包解析结果.
   * 
   * @param bundle
   */
  @SuppressWarnings("unchecked")
  private void doQueryDiyBundle(Bundle bundle) {
    if (bundle == null) {
      return;
    }
    String status = bundle.getString("status");
    String desc = bundle.getString("desc");
    // Only this status counts as success. Any other status, or a missing one, takes the failure
    // branch.
    if ("8000113".equals(status)) {
      List<CrbtDIYToneModel> dataList =
          bundle.getParcelableArrayList("resultList");

      // Captured before toneList is cleared so the opened item can be found again by songDIYId in
      // the new data. If it is not found, both opened positions stay -1 and nothing is open.
      CrbtDIYToneModel preOpenedModel = getOpenedModel();

      // A successful result replaces the whole list rather than appending to it.
      toneList.clear();
      if (isRefresh) {
        isRefresh = false;
        if (!MiguRingUtils.isEmpty(desc)) {
          Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
        }
        expandableLv.setSelection(0);
      }

      if (dataList != null && dataList.size() > 0) {
        toneList.addAll(dataList);
        openedGroupPosition = -1;
        openedChildPosition = -1;
        if (preOpenedModel != null) {
          for (int i = 0; i < toneList.size(); i++) {
            CrbtDIYToneModel model = toneList.get(i);
            if (preOpenedModel.getSongDIYId().equals(model.getSongDIYId())) {
              openedGroupPosition = 1;
              openedChildPosition = i;
            }
          }
        }
        adapter.setToneList(toneList);
        adapter.setOpenedPosition(openedGroupPosition, openedChildPosition);
        adapter.notifyDataSetChanged();
        statuView.setViewState(0);
      } else {
        statuView.setViewState(0);
      }
      // The upload count is stored only when the list is not filtered by chart.
      if (chartName == null || "".equals(chartName)) {
        // 更新内存中 记录文件
        UserProfile.getInstance().getUserModel()
            .setCountOfUpload(toneList.size());
      }
      MiguRingUtils.saveUserModel(this, null);
      updateEmptyLayout();
    } else {
      // A failed refresh keeps the list usable (state 0) and only toasts. Otherwise state 3 shows
      // a footer that retries on click.
      if (isRefresh) {
        isRefresh = false;
        statuView.setViewState(0);
        Toast.makeText(this, R.string.tip_load_data_fail_refresh,
            Toast.LENGTH_SHORT).show();
      } else {
        statuView.setViewState(3);
      }
    }
  }

  /**
   * 订购彩铃或 定制彩铃结果 包解析结果.
   * 
   * @param bundle
   */
  private void doOrderCrbtResult(Bundle bundle) {
    dismissProgressDialog();
    // Reset so that later I/O or network errors are not reported as order failures.
    progressDialogType = -1;
    if (bundle == null) {
      return;
    }
    String status = bundle.getString("status");
    String desc = bundle.getString("desc");
    Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();

    // On this status the tone is marked with status 2 and other screens are told the order
    // succeeded.
    if ("3000014".equals(status)) {
      if (operateModel != null) {
        operateModel.setCrbtStatus(2);
        adapter.notifyDataSetChanged();
      }
      sendBroadcast(new Intent(
          "android.intent.action.MAIN_TAB.ORDER_SUCC"));
    } else if ("3100034".equals(status)) {
      sendBroadcast(new Intent(
          "android.intent.action.MAIN_TAB.TONE_LIBRARY_FULL"));
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    if (v == statuView) {
      // Only the failure states 3, 5 and 6 retry, so clicking during loading or idle does nothing.
      if (statuView.getViewState() == 3
          || statuView.getViewState() == 5
          || statuView.getViewState() == 6) {
        startThreadToLoadData(1);
      }
    }
  }

  private void initDbAdapter() {
    if (dbAdapter == null) {
      // One adapter instance is reused, but open() is called on every use.
      dbAdapter = new UploadDBAdapter(this);
    }
    dbAdapter.open();
  }

  /**
   * 网络读写异常
   * 
   * @param asytaskKey
   */
  @Override
  protected void doExceptionIO(int asytaskKey) {
    // Checks in priority order: a pending refresh, then a pending order (type 3), then the delete
    // or re-audit task (key 81 or 85), otherwise footer state 6, which onClick treats as retryable.
    if (isRefresh) {
      isRefresh = false;
      statuView.setViewState(0);
      Toast.makeText(this, R.string.tip_net_io_exception,
          Toast.LENGTH_SHORT).show();
    } else {
      if (progressDialogType == 3) {
        dismissProgressDialog();
        progressDialogType = -1;
        Toast.makeText(this, R.string.tip_net_io_exception,
            Toast.LENGTH_SHORT).show();
      } else if (asytaskKey == 81 || asytaskKey == 85) {
        dismissProgressDialog();
        Toast.makeText(this, R.string.tip_net_io_exception,
            Toast.LENGTH_SHORT).show();
      } else {
        statuView.setViewState(6);
      }
    }
  }

  /**
   * 网络连接异常.
   * 
   * @param asytaskKey
   */
  @Override
  protected void doExceptionNet(int asytaskKey) {
    // Same order as doExceptionIO, but the fallback footer state is 5.
    if (isRefresh) {
      isRefresh = false;
      statuView.setViewState(0);
      Toast.makeText(this, R.string.tip_net_io_exception,
          Toast.LENGTH_SHORT).show();
    } else {
      if (progressDialogType == 3) {
        dismissProgressDialog();
        progressDialogType = -1;
        Toast.makeText(this, R.string.tip_net_io_exception,
            Toast.LENGTH_SHORT).show();
      } else if (asytaskKey == 81 || asytaskKey == 85) {
        dismissProgressDialog();
        Toast.makeText(this, R.string.tip_net_io_exception,
            Toast.LENGTH_SHORT).show();
      } else {
        statuView.setViewState(5);
      }
    }
  }

  @Override
  public void onShareItemClick(int shareType) {
    switch (shareType) {
      case 769:
        CrbtDIYToneModel model = getOpenedModel();
        if (model != null) {

          String address = null;

          // The numeric argument differs per channel: 3 here, 2 for Weibo and 1 for WeChat. With a
          // chart name, both flags are true and the name is passed.
          if (chartName != null && !"".equals(chartName)) {
            address =
                MiguRingUtils.getShareUrlAddress(model.getToneType(),
                    model.getCrbtId(), null, null, model.getSongDIYId(),
                    3, true, true, chartName);
          } else {
            address =
                MiguRingUtils.getShareUrlAddress(model.getToneType(),
                    model.getCrbtId(), null, null, model.getSongDIYId(),
                    3, false, false, null);
          }

          // The address is converted to UTF-8 URL form before it is shared.
          String resultString = UTF8toURL.toUtf8String(address);

          MiguRingUtils.extraShare(this, model.getSongName(), null,
              resultString);

        }
        break;

      case 770:
        onSinaWeiboViewClick();

        break;

      case 771:

        beginThreadToSendToWxText(0);

        break;

      case 772:

        beginThreadToSendToWxText(1);

        break;

      default:
        break;
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {

    super.onSaveInstanceState(outState);

    // Kept so a recreated Activity can restore the chart name when the intent no longer carries
    // it.
    if (chartName != null) {
      outState.putString("MchartName", chartName);
    }
  }

  /**
   * sina 微博
   * 
   */
  public void onSinaWeiboViewClick() {

    CrbtDIYToneModel model = getOpenedModel();
    if (model != null) {

      Intent intent = new Intent(this, ShareSinaActivity.class);
      Bundle bundle = new Bundle();

      String toneName = model.getSongName();
      String initialText = getString(R.string.share_content_for_weibo, toneName);

      String hidenText = null;
      if (chartName != null && !"".equals(chartName)) {
        hidenText =
            MiguRingUtils.getShareUrlAddress(model.getToneType(),
                model.getCrbtId(), null, null, model.getSongDIYId(),
                2, true, true, chartName);
      } else {
        hidenText =
            MiguRingUtils.getShareUrlAddress(model.getToneType(),
                model.getCrbtId(), null, null, model.getSongDIYId(),
                2, false, false, null);
      }

      String resultString = UTF8toURL.toUtf8String(hidenText);

      bundle.putString("initialText", initialText);
      bundle.putString("hidenText", resultString);
      intent.putExtras(bundle);
      startActivity(intent);
      MiguRingUtils.writeActionLog(MatchListActivity.this,
          R.string.mobstat_share_sina_weibo, secondMenuName);
    }
  }

  public void beginThreadToSendToWxText(int type) {

    CrbtDIYToneModel model = getOpenedModel();
    if (model != null) {
      // Any earlier send is cancelled so only one share request is active.
      if (sendMsgToWXAsyncTask != null) {
        sendMsgToWXAsyncTask.cancel(true);
        sendMsgToWXAsyncTask = null;
      }
      sendMsgToWXAsyncTask = new SendMsgToWXAsyncTask(this, mHandler);
      Bundle bundle = new Bundle();
      bundle.putString("type", "music");
      bundle.putString("urlOrPath", model.getListenUrl());

      String url = null;

      if (chartName != null && !"".equals(chartName)) {
        url =
            MiguRingUtils.getShareUrlAddress(model.getToneType(),
                model.getCrbtId(), null, null, model.getSongDIYId(),
                1, true, true, chartName);
      } else {
        url =
            MiguRingUtils.getShareUrlAddress(model.getToneType(),
                model.getCrbtId(), null, null, model.getSongDIYId(),
                1, false, false, null);
      }

      bundle.putString("musicUrl", url);
      bundle.putString("tittle", model.getSongName());
      Bitmap thumb =
          BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
      bundle.putParcelable("thumb", thumb);

      // sceneType 0 is used for type 0 and 1 for type 1. Any other type sends without a sceneType.
      if (type == 0) {// line

        bundle.putInt("sceneType", 0);
        MiguRingUtils.writeActionLog(MatchListActivity.this,
            R.string.mobstat_share_weixin_friend, secondMenuName);
      } else if (type == 1) {// pub
        bundle.putInt("sceneType", 1);
        MiguRingUtils.writeActionLog(MatchListActivity.this,
            R.string.mobstat_share_weixin_friends_circle, secondMenuName);
      }
      sendMsgToWXAsyncTask.execute(bundle);
    }

  }

  private CrbtDIYToneModel getOpenedModel() {
    // Non-null only for an opened child of group 1 that is still inside toneList's bounds.
    return (openedGroupPosition == 1 && openedChildPosition != -1
        && toneList.size() > openedChildPosition) ? toneList
        .get(openedChildPosition) : null;
  }

  /**
   * 删除定制彩铃.
   * */

  private void deleteTone() {
    if (mDialogDelLocal == null) {
      mDialogDelLocal = new DeleteLocalToneDialog(MatchListActivity.this);
      mDialogDelLocal.setButtonOnClickListener(this);

    }
    mDialogDelLocal.hideCheckbox();

    mDialogDelLocal.showDialog(deleteModel.getSongName());

  }

  /**
   * 处理删除彩铃结果.
   * 
   * @param bundle
   */
  private void doDeleteTonesResponse(Bundle bundle) {

    dismissProgressDialog();

    if (bundle != null) {
      String deleteStatus = bundle.getString("status");
      String deleteDesc = bundle.getString("desc");
      Toast.makeText(this, deleteDesc, Toast.LENGTH_SHORT).show();

      if ("8000114".equals(deleteStatus)) {

        // 移除toneList中的item
        CrbtDIYToneModel model = operateModel;
        toneList.remove(model);
        openedGroupPosition = -1;
        openedChildPosition = -1;

        adapter.setToneList(toneList);
        adapter.setOpenedPosition(openedGroupPosition, openedChildPosition);
        adapter.notifyDataSetChanged();

        UserProfile
            .getInstance()
            .getUserModel()
            .setMyringTypeAndClean("toneList");

        if (chartName == null || "".equals(chartName)) {
          // 更新内存中 记录文件
          UserProfile.getInstance().getUserModel()
              .setCountOfUpload(toneList.size());
        }

        MiguRingUtils.saveUserModel(this, null);
        updateEmptyLayout();
        // Playback stops only if the removed tone is the one currently playing.
        if (Constants.mCurListenUrl != null
            && Constants.mCurListenUrl.equals(model.getListenUrl())) {
          stopPlayMusic(TAG_UPLOAD_MANAGER_ACTIVITY);
        }
      }
    }
  }

  /**
   * 处理重新审核结果.
   * 
   * @param bundle
   */
  private void doReAuditResponse(Bundle bundle) {

    dismissProgressDialog();

    if (bundle != null) {
      String reAuditStatus = bundle.getString("status");
      String reAuditDesc = bundle.getString("desc");
      Toast.makeText(this, reAuditDesc, Toast.LENGTH_SHORT).show();

      // On this status the tone goes back to status 0.
      if (operateModel != null && "9110125".equals(reAuditStatus)) {
        operateModel.setCrbtStatus(0);
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * 播放 或者停止播放图标被点击
   * 
   * @param contentView
   * @param groupPosition
   * @param childPosition
   * @param isVisibleOperateLayout
   */
  private void doPlayIconClick(View contentView, int groupPosition,
      int childPosition, boolean isVisibleOperateLayout) {

    CrbtDIYToneModel model = null;
    if (groupPosition == 1 && childPosition >= 0
        && toneList.size() > childPosition) {
      model = toneList.get(childPosition);
    }
    if (model != null) {
      String id = model.getSongDIYId();
      String listenUrl = model.getListenUrl();

      // Read before any stop call, so the comparison below reflects what was playing at the moment
      // of the click. Clicking the item that is already playing stops it and does not restart it,
      // because the URLs match.
      String currentListenUrl = Constants.mCurListenUrl;

      // A manual click always stops current playback first. Auto-play (true) stops only after the
      // URL and storage checks pass, so a failed auto-play leaves the current music running and
      // shows no toast.
      if (!isVisibleOperateLayout) {
        stopPlayMusic(TAG_UPLOAD_MANAGER_ACTIVITY);
      }

      if (currentListenUrl == null || !currentListenUrl.equals(listenUrl)) {
        if (MiguRingUtils.isEmpty(listenUrl)) {
          if (!isVisibleOperateLayout) {
            Toast.makeText(this, R.string.tip_music_can_not_play,
                Toast.LENGTH_SHORT).show();
          }
          return;
        }

        String sdcardState = Environment.getExternalStorageState();
        if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
          if (!isVisibleOperateLayout) {
            Toast.makeText(this, R.string.tip_sdcard_cannot_use,
                Toast.LENGTH_SHORT).show();
          }
          return;
        }

        if (isVisibleOperateLayout) {
          stopPlayMusic(TAG_UPLOAD_MANAGER_ACTIVITY);
        }

        // Recorded before playMusic so that later clicks compare against this URL.
        Constants.mCurListenUrl = listenUrl;
        ColorRingModel listenModel = new ColorRingModel();
        listenModel.setToneName(model.getSongName());
        listenModel.setSingerName("");
        listenModel.setListenUrl(listenUrl);
        MiguRingUtils.setNavPlayData(listenModel);

        playMusic(listenUrl, id, TAG_UPLOAD_MANAGER_ACTIVITY, childPosition);

        MiguRingUtils
            .writeActionLog(this, R.string.mobstat_play, secondMenuName);
      }
      // Refreshes rows even when nothing new started, so play icons match the current state.
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * 铃声 闹铃设置点击
   * 
   * @param contentView
   * @param groupPosition
   * @param childPosition
   */
  private void doAlertToneClick(View contentView, int groupPosition,
      int childPosition) {

    CrbtDIYToneModel model = getOpenedModel();
    if (model != null) {
      String downloadUrl = model.getListenUrl();
      if (!MiguRingUtils.isEmpty(downloadUrl)) {
        if (mDialogAlert == null) {
          mDialogAlert = new ListViewAlertToneDialog(MatchListActivity.this);
          mDialogAlert.setListViewDialogOnClickListener(this);
        }

        ColorRingModel colorModel = new ColorRingModel();
        colorModel.setCrbtId(model.getCrbtId());
        colorModel.setSongDIYIdWithPrefix(model.getSongDIYId());
        colorModel.setAlertToneDownloadUrl(downloadUrl);
        colorModel.setToneName(model.getSongName());
        colorModel.setFileSize(model.getFileSize());

        mDialogAlert.showDialog(colorModel);
      }
    }
  }

  @Override
  public void vipOnClick() {
  }

  @Override
  public void orderCrbtClick(ColorRingModel colorRingModel,
      boolean isAddPlaylist, boolean isAutoDownloadAlertTone, String mPrice) {
  }

  @Override
  public void cancelOrderCrbtClick() {
  }

  @Override
  public void downloadAlertClick(ColorRingModel colorRingModel,
      boolean isSetRingTone, boolean isSetSmsTone, boolean isSetAlarmTone,
      ArrayList<ContactModel> chooseContactList, boolean isOrderAndDown) {

    String downloadUrl = colorRingModel.getAlertToneDownloadUrl();
    if (!MiguRingUtils.isEmpty(downloadUrl)) {
      String sets =
          ToneSettingTools.traSetTypesToString(isSetRingTone, isSetSmsTone,
              isSetAlarmTone);

      MiguRingUtils.startToDownload(
          this,
          colorRingModel,
          downloadUrl,
          sets,
          (mDialogAlert != null) ? mDialogAlert.getChooseContactList() : null,
          firstMenuName, secondMenuName, openedChildPosition);
    }

    // The dialog is dismissed even when the download URL is empty.
    if (mDialogAlert != null) {
      mDialogAlert.dismissDialog();
      MiguRingUtils.writeActionLog(MatchListActivity.this,
          R.string.mobstat_alerttone_download, secondMenuName);
    }
  }

  @Override
  public void cancelDownloadAlertClick() {
    if (mDialogAlert != null) {
      mDialogAlert.dismissDialog();
    }
  }

  @Override
  public void contactOnClick(ArrayList<ContactModel> chooseContactList) {
    if (mDialogAlert != null) {
      mDialogAlert.gotoSelectContact(MatchListActivity.this);
    }

  }

  @Override
  public void crbtMonthlyOnClick() {
  }

  @Override
  public void diyOnClick() {
  }

  private void doPauseClick(UploadToneModel model) {
    int state = model.getUploadState();
    int id = model.getId();
    initDbAdapter();
    boolean needStartService = false;
    // Upload state transitions. 0 becomes 4 and the running upload is cancelled without deleting
    // it. 1, 4, 5 and 6 become 3 and the service is started. 3 becomes 4. Any other state is left
    // unchanged and only refreshes the view.
    switch (state) {
      case 0:
        dbAdapter.updateUploadState(id, 4, null);
        if (UploadManagerService.uploadManagerService != null) {
          UploadManagerService.uploadManagerService.cancelUploadingTask(id,
              false);
        }
        break;

      case 1:
        dbAdapter.updateUploadState(id, 3, null);
        needStartService = true;
        break;

      case 4:
        dbAdapter.updateUploadState(id, 3, null);
        needStartService = true;
        break;

      case 3:
        dbAdapter.updateUploadState(id, 4, null);
        break;

      case 5:
        dbAdapter.updateUploadState(id, 3, null);
        needStartService = true;
        break;

      case 6:
        dbAdapter.updateUploadState(id, 3, null);
        needStartService = true;
        break;
    }
    // The service is started so rows now in state 3 get picked up even if it was not running.
    if (needStartService) {// 开启服务
      Intent uploadIntent = new Intent();
      uploadIntent.setAction("com.ixbenia.miguring.service.uploadManagerAction");
      MiguRingUtils.startService(this, uploadIntent);
    }
    // The cursor must be requeried after the database write, or the adapter keeps showing the old
    // state.
    uploadCursor.requery();
    adapter.setInit(true);
    adapter.notifyDataSetChanged();

  }

  @Override
  public void onPlayerPrepared() {
    super.onPlayerPrepared();
  }

  /**
   * 播放结束时更新数据视图
   */
  @Override
  public void onPlayCompletion() {
    super.onPlayCompletion();
    adapter.notifyDataSetChanged();
  }

  /**
   * 停止播放时更新数据视图
   */
  @Override
  public void onPlayStop(String key) {
    super.onPlayStop(key);
    adapter.notifyDataSetChanged();
  }

  private String initUploadSizeString(long uploadSize, long totalSize) {
    StringBuffer sb = new StringBuffer();
    // Integer division truncates to whole KB. For example, 1536000 bytes shows as 1500K and 1500
    // bytes as 1K, so "1K / 2048K" is possible.
    int uploadKb = (int) (uploadSize / 1024);
    int totalKb = (int) (totalSize / 1024);
    sb.append(uploadKb).append("K").append(" / ").append(totalKb).append("K");
    return sb.toString();
  }

}
