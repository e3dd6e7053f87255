/*
 * Lists the tone orders that friends placed, flattened out of the shared
 * Constants.friendsOrderToneMap, and lets the user preview, order, give or share each tone or open
 * the orderer's contact page. A row tap either opens a ring-box detail screen or expands the row,
 * and a delayed handler message then starts preview playback. Ordering and giving need the tone's
 * detail, which ShowToneDetailAsyncTask fetches and a per-crbtId cache keeps; the result comes
 * back through handleMessage, where buttonClickType picks the order dialog or the give screen. A
 * successful order result leads to a payment SDK call answered by payCallback, and mPsbDialogType
 * records which task the progress dialog covers so that cancels and network errors stop the right
 * one.
 */
package com.ixbenia.miguring.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.MessageBoxAdapter;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
import com.ixbenia.miguring.asyncTask.ShowToneDetailAsyncTask;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.layoutholder.RingToneItemHolder;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.MessageOrder;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.service.SyncService;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.ListViewCrbtDialog;
import com.ixbenia.miguring.widget.ListViewDialogOnClickListener;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.SharePickDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One activity is the listener for list rows, row buttons, the order dialog, token-login
 * broadcasts, the share picker and both MiguDialogs, so every callback below shares the same row
 * positions and task fields.
 */
public class MessageBoxActivity extends BasicActivity implements
        AdapterView.OnItemClickListener, MediaItemOperateListener,
        ListViewDialogOnClickListener, TokenLoginReceiver.TokenLoginListener,
        SharePickDialog.SharePickClickListener, MiguDialog.ButtonOnClickListener {

    /**
     * 彩铃包消息盒
     */
    public static final String TAG_MESSAGE_BOX_ACTIVITY = "com.ixbenia.miguring.activity.MessageBoxActivity";
    /**
     * Set to the parent activity when this one is hosted inside another, otherwise to this
     * activity; dialogs, toasts, tasks and screen jumps all use it.
     */
    private Context mContext;
    private ListView mListView;
    private LoadingStatuView mStatuView;
    private MessageBoxAdapter mAdapter;
    /**
     * The adapter holds this same list object, so showData clears and refills it in place rather
     * than assigning a new list.
     */
    private List<MessageOrder> mDataList = new ArrayList<MessageOrder>();

    private ImageView mEmptyView; // 空为页面
    // 显示内容对话框
    private ListViewCrbtDialog mDialogCrbt;

    //分享弹出框
    private SharePickDialog mDialogSharePick;
    // position of list view item that perform expand operation.
    private int mExpandPosition = -1;
    // position of list view item whose tone detail was last requested.
    private int mDetailPosition = -1;
    // position of list view item whose share button opened the share picker.
    private int mSharePosition = -1;

    /**
     * At most one detail request runs at a time: a new request and a cancelled progress dialog
     * both stop and drop the previous task.
     */
    private ShowToneDetailAsyncTask mDetailTask;

    /**
     * Detail cache keyed by crbtId for the logged-in user, created on first store; its entries
     * count only while mLoginValidId equals the current user's validId.
     */
    private Map<String, ColorRingModel> mDetailMap_login;
    /**
     * Detail cache keyed by crbtId used while nobody is logged in; unlike the login cache it is
     * not tied to a validId.
     */
    private Map<String, ColorRingModel> mDetailMap_unlogin;
    /**
     * validId of the user whose details fill mDetailMap_login; null means that cache is treated as
     * empty until the next detail result stores a value.
     */
    private String mLoginValidId;

    /**
     * -1 : no show progress dialog, 1 : show progress dialog for login, 2:show
     * progress dialog for query tone detail,3: show progress dialog for ordering
     * tone.
     */
    private int mPsbDialogType;
    // 设置彩铃信息数据线程
    private OrderToneAsyncTask mOrderToneTask;

    /**
     * Non-null only while registered for the token-login finish broadcast; onTokenLoginFinish and
     * onCancel both unregister it and set it back to null.
     */
    private TokenLoginReceiver mTokenReceiver;

    /**
     * 0 when the order button started the work, 2 for the give button, -1 for none;
     * doToneDetailBundle reads it to choose what follows a detail fetch.
     */
    private int buttonClickType;

    private SendMsgToWXAsyncTask mSendWxMsgTask;

    /**
     * Passed to the payment SDK in orderSDK and built in the constructor, so it exists before any
     * order can be placed.
     */
    private MiguSdk.IPayCallback payCallback;

    /**
     * True once orderCrbtClick has cleared the DIY checks, which is the condition for starting the
     * order task.
     */
    private boolean isOrderCrbting;
    private MiguDialog mDialogVipTip;
    private MiguDialog centerCrbtDialog;

    /**
     * Price text handed in by the order dialog and forwarded unchanged as the payment item price.
     */
    private String currPrice = "0";

    /** 自动下载提示音，在订购彩铃后 */
    private boolean mIsAutoDownloadAlertTone = false;
    /**
     * Row model captured by doCrbtClick; orderSDK reads its crbtId and name, so a payment always
     * refers to the last row whose order button was pressed.
     */
    private ColorRingModel currModel;
    // 查询联系人结果消息
    public final int QUERY_CONSTANTS_MODEL_CODE = 1100777;

    /**
     * The payment callback is made here as an anonymous class that reaches the activity's fields
     * and broadcasts.
     */
    public MessageBoxActivity() {
        payCallback = new MiguSdk.IPayCallback() {
            @Override
            public void onResult(int codeId, String statusCode, String desc,
                    String transId, Object objResult) {
                // Only result code 3 turns this off, so every other code, success or not, still
                // lets the alert-tone download step run.
                boolean isCanDwon = true;
                switch (codeId) {
                case 1:
                    // Code 1 clears the cached tone list of the user model, flags the ring page
                    // for refresh and broadcasts ORDER_SUCC so other tabs can react.
                    UserProfile.getInstance().getUserModel()
                            .setMyringTypeAndClean("toneList");
                    MyRingMainActivity.isNeedRefresh = true;
                    sendBroadcast(new Intent(
                            "android.intent.action.MAIN_TAB.ORDER_SUCC"));
                    break;
                case 3:
                    isCanDwon = false;
                    break;
                default:
                    break;
                }
                // 如果开通了自动下载提示音，且未取消支付，则下载提示音
                if (mIsAutoDownloadAlertTone && isCanDwon) {
                    downloadAlertClick(currModel, true, false, false, null,
                            true);
                }
                // The description is toasted whenever it is not the empty string, whatever the
                // result code.
                if (!"".equals(desc)) {
                    Toast.makeText(MessageBoxActivity.this,
                            desc, Toast.LENGTH_SHORT).show();
                }

            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_box_layout);
        setActivityTitleType(1);
        // getParent is non-null when this activity runs embedded in a parent activity, and dialogs
        // are then attached to that parent.
        mContext = getParent();
        if (mContext == null) {
            mContext = this;
        }
        if (mContext == null) {
            mContext = getApplicationContext();
        }

        // The base class uses this tag as the owner of playback; playMusic passes it and
        // onPlayStop compares against the same constant.
        tag = TAG_MESSAGE_BOX_ACTIVITY;
        setShowBackButton(true);
        setTitleName(R.string.friend_message_box);

        // initWidgets must run first because it assigns mListView, which the adapter setup below
        // uses.
        initWidgets();
        mAdapter = new MessageBoxAdapter(mContext, mDataList);
        // -1 means no row starts expanded.
        mAdapter.setOpenedPosition(mExpandPosition);
        mAdapter.setRingListItemOperateClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Both menu names feed the action logs, the async tasks and the bundles sent to later
        // screens.
        firstMenuName = getString(R.string.tab_name_charts); // 第一层菜单
        secondMenuName = getString(R.string.friend_message_box); // 第二层菜单
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every resume from the shared map, so orders added while the
        // screen was away show up.
        showData();
        // 如果彩铃订购弹出框存在，刷新是否是彩铃包月产品
        if (mDialogCrbt != null && mDialogCrbt.isShow()) {
            // An order dialog left open while the user went elsewhere is refreshed, because the
            // monthly status may have changed meanwhile.
            mDialogCrbt.updateCrbtMonthly();
        }
    }

    private void initWidgets() {
        mEmptyView = (ImageView) findViewById(R.id.ivMusicEmpty);
        mEmptyView.setVisibility(View.GONE);

        // The status view is built in code in state 0 and hidden; the network error handlers later
        // switch it to states 5 and 6.
        mStatuView = new LoadingStatuView(mContext);
        mStatuView.setViewState(0);
        mStatuView.setOnClickListener(this);
        mStatuView.setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.listViewCrbt);
    }

    /**
     * Each friend's order set is appended in the map's key iteration order, which for a
     * ConcurrentHashMap need not match insertion order. Example: {A: {o1, o2}, B: {o3}} gives a
     * three-row list. A null or empty map hides the list and shows the empty image instead.
     */
    private void showData() {
        mDataList.clear();
        ConcurrentHashMap<String, Set<MessageOrder>> orderMap = Constants.friendsOrderToneMap;
        if (orderMap != null && orderMap.size() > 0) {
            Iterator<String> keys = orderMap.keySet().iterator();
            while (keys.hasNext()) {
                String friendPhone = keys.next();
                Set<MessageOrder> orderCRBTList = orderMap.get(friendPhone);
                mDataList.addAll(orderCRBTList);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            setEmptyCrbt();
        }

    }

    /**
     * Hides both the list and the status view so that only the empty image remains visible.
     */
    private void setEmptyCrbt() {
        mStatuView.setViewState(0);
        mStatuView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void onBackBtnClick(View view) {
        super.onBackBtnClick(view);
    }

    /**
     * Runs on the handler's thread with results posted by the async tasks, the contact lookup
     * thread and this activity's own delayed message; each case is picked by msg.what.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 22:
            // Code 22 carries a tone detail result, code 26 an order result.
            doToneDetailBundle(msg.getData());
            break;
        case 26:
            doOrderCrbtResult(msg.getData());
            break;
        case 4:
            int position = msg.arg1;
            // Code 4 is posted by onItemClick after the expand animation; it plays only if that
            // row is still the expanded one. Example: expand row 3, then row 5 before the delay
            // ends, and the message with arg1 3 is ignored.
            if (mExpandPosition != -1 && position == mExpandPosition) {
                // isLongClick true marks this as automatic playback, which suppresses toasts and
                // stops the old track only after the checks pass.
                doPlayIconClick(null, mExpandPosition, false, true);
            }
            break;
        case 44:
            // Codes 44, 45, 46 and 43 write buffer states 0 to 3 into the shared
            // Constants.bufferState, then every visible row is redrawn.
            Constants.bufferState = 0;
            updateListPlayState();
            break;
        case 45:
            Constants.bufferState = 1;
            updateListPlayState();
            break;
        case 46:// 缓冲失败
            Constants.bufferState = 2;
            updateListPlayState();
            Toast.makeText(mContext, R.string.tip_music_buffer_fail,
                    Toast.LENGTH_SHORT).show();
            break;
        case 43:
            Constants.bufferState = 3;
            updateListPlayState();
            break;
        case 13:
            // Code 13 arrives after a login started through mHandler; when the user is now logged
            // in, the detail of the expanded row is fetched again.
            if (UserProfile.getInstance().isLogin()) {
                if (mDialogCrbt != null) {
                    mDialogCrbt.dismissDialog();
                }
                MessageOrder model = mAdapter
                        .getItem(mExpandPosition);
                if (model != null) {
                    startTheadToLoadToneInfo(model.getCrbtId(),
                            mExpandPosition);
                }
            }

            break;
        case 68:
            if (msg.getData() != null) {
                // Bundle.getInt returns 0 when the key is missing, and 0 like any value other than
                // 1, 2 or 3 shows no toast.
                int sendToWxResult = msg.getData().getInt("sendToWxResult");
                switch (sendToWxResult) {
                case 1:
                    Toast.makeText(mContext, R.string.share_fail,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext,
                            R.string.share_weixin_version_false,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(mContext,
                            R.string.share_weixin_not_installed,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
            }

            break;
        case QUERY_CONSTANTS_MODEL_CODE: {
            // Closes the progress dialog opened by doProfileClick before leaving for the friend
            // tone screen.
            dismissProgressDialog();
            ContactModel queryedContactModel = (ContactModel) msg.getData()
                    .getSerializable("queryed");
            // A matching contact is passed as is; otherwise a contact is built from the tapped
            // row's phone and sender name, marked CMCC with empty contact ids.
            if (queryedContactModel != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("intentKeyContactModel",
                        queryedContactModel);
                ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_FRIEND_TONE, bundle, 0, null);
            } else {
                ContactModel contactModel = new ContactModel();
                contactModel.setPhoneNumber(profileMessageOrder.getOrderPhone());
                contactModel.setDisplayName(profileMessageOrder.getOrderFrom());
                contactModel.setCMCC(true);
                contactModel.setRawContactsId("");
                contactModel.setContactId("");
                Bundle bundle = new Bundle();
                bundle.putParcelable("intentKeyContactModel",
                        contactModel);
                ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_FRIEND_TONE, bundle, 0, null);
            }

        }

        default:
            break;
        }
    }

    @Override
    protected void doExceptionNet(int asytaskKey) {
        // Types 2 and 3 mean a detail or order request owned the progress dialog, so it is closed
        // and the mode reset; any other type, login included, shows error state 5 on the status
        // view instead.
        if (mPsbDialogType == 2 || mPsbDialogType == 3) {
            dismissProgressDialog();
            mPsbDialogType = -1;
            Toast.makeText(mContext, R.string.tip_net_io_exception,
                    Toast.LENGTH_SHORT).show();
        } else {
            mStatuView.setViewState(5);
        }
    }

    @Override
    protected void doExceptionIO(int asytaskKey) {
        // Same split as doExceptionNet, but the status view shows state 6 for an IO failure.
        if (mPsbDialogType == 2 || mPsbDialogType == 3) {
            dismissProgressDialog();
            mPsbDialogType = -1;
            Toast.makeText(mContext, R.string.tip_net_io_exception,
                    Toast.LENGTH_SHORT).show();
        } else {
            mStatuView.setViewState(6);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Leaving by back clears the shared order map, so the next visit starts empty and any
        // other screen reading the map sees it empty too.
        if (Constants.friendsOrderToneMap != null)
            Constants.friendsOrderToneMap.clear();
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // RINGBOX rows open the box detail screen with the row itself in the bundle; every other
        // row toggles its inline expansion.
        MessageOrder model = mAdapter.getItem(position);
        if (model != null) {
            if ("RINGBOX".equals(model.getToneType())) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("intentKeyCrbtModel",
                        model);
                bundle.putString(
                        "intentKeyFrom",
                        FriendToneActivity.class.toString());
                bundle.putString("firstMenuName", firstMenuName);
                bundle.putString("secondMenuName",
                        secondMenuName);
                ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_MUSIC_BOX_DETAIL, bundle, 0,
                        null);

                // Only the ring-box branch writes an action log here.
                MiguRingUtils.writeActionLog(mContext,
                        R.string.mobstat_view_ringbox_detail,
                        R.string.mobstat_friend_tone);
            } else {
                // 如果需要展开试听项，请先处理状态
                Object obj = view.getTag();
                if (obj != null && obj instanceof RingToneItemHolder) {
                    RingToneItemHolder holder = (RingToneItemHolder) obj;
                    // Holder states 1 and 2 swap on each tap, and the line progress bar is shown
                    // in state 2 and hidden in state 1.
                    if (holder.getItemState() == 1) {
                        holder.setItemState(2, true);
                        holder.getLinePgsBar().setVisibility(View.VISIBLE);
                    } else if (holder.getItemState() == 2) {
                        holder.setItemState(1, true);
                        holder.getLinePgsBar().setVisibility(View.INVISIBLE);
                    }
                }

                // Tapping the expanded row collapses it, and no playback message is posted.
                if (mExpandPosition != -1 && mExpandPosition == position) {
                    mExpandPosition = -1;
                    mAdapter.setOpenedPosition(mExpandPosition);
                } else {
                    if (mExpandPosition != -1) {
                        // getChildAt takes an index among visible children, so the list position
                        // is offset by the first visible one. Example: first visible 4 and
                        // expanded 6 give child 2; a row scrolled off screen returns null and is
                        // skipped.
                        int first = parent.getFirstVisiblePosition();
                        View opendedView = parent.getChildAt(mExpandPosition
                                - first);
                        if (opendedView != null && opendedView.getTag() != null) {
                            ((RingToneItemHolder) opendedView.getTag())
                                    .getBackPgsBar().setProgress(0);
                            ((RingToneItemHolder) opendedView.getTag())
                                    .setItemState(2, true);
                            ((RingToneItemHolder) opendedView.getTag())
                                    .getLinePgsBar().setVisibility(
                                            View.VISIBLE);
                        }
                    }

                    // The new expanded position goes to both the field and the adapter so later
                    // redraws keep the row open.
                    mExpandPosition = position;
                    mAdapter.setOpenedPosition(mExpandPosition);

                    // make sure the expand item is in the visible range.
                    MiguRingUtils.smoothScrollListView(mListView, position);
                    // Playback is deferred by the item animation duration and handled as code 4,
                    // which starts it only once the row has finished expanding.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 4;
                    msg.arg1 = mExpandPosition;
                    mHandler.sendMessageDelayed(
                            msg,
                            getResources().getInteger(
                                    R.integer.animation_listview_item_duration));
                }
            }
        }
    }

    /**
     * ListView loop update the progress.
     */
    private void updateListPlayState() {
        // Loops over the visible children only, both ends included. Example: first 2 and last 6
        // give children 0 to 4, five rows; rows whose tag is not a RingToneItemHolder and RINGBOX
        // rows are skipped.
        int first = mListView.getFirstVisiblePosition();
        int end = mListView.getLastVisiblePosition();

        for (int i = 0; i <= (end - first); i++) {
            View childView = mListView.getChildAt(i);
            if (childView != null) {
                Object tag = childView.getTag();
                if (tag != null && tag instanceof RingToneItemHolder) {

                    RingToneItemHolder holder = (RingToneItemHolder) tag;
                    if (!"RINGBOX".equals(holder.getToneType())) {
                        MiguRingUtils.handleListen(mContext, holder,
                                holder.getListenUrl(),
                                holder.getFullListenUrl(), null,
                                holder.isDiyTone());
                    }
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 is the request code used when the open-VIP dialog starts screen 53 in onButtonClick;
        // a successful return by a logged-in user fetches the expanded row's detail again.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK && UserProfile.getInstance().isLogin()) {
                if (mDialogCrbt != null) {
                    mDialogCrbt.dismissDialog();
                }
                MessageOrder model = mAdapter
                        .getItem(mExpandPosition);
                if (model != null) {
                    startTheadToLoadToneInfo(model.getCrbtId(),
                            mExpandPosition);
                }

            }
        }
    }

    @Override
    public void onPlayStop(String activityTag) {
        // A stop issued under this screen's tag is skipped because doPlayIconClick redraws the
        // rows itself afterwards; stops from any other screen trigger a redraw here.
        if (!TAG_MESSAGE_BOX_ACTIVITY.equals(activityTag))
            updateListPlayState();
    }

    @Override
    public void onPlayCompletion() {
        updateListPlayState();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The request for player broadcasts is renewed on every start.
        setNeedPlayerBroadcastReceiver(true);
    }

    @Override
    public void vipOnClick() {
        // Request code 0 here, unlike the open-VIP dialog's 12, so returning from screen 53 this
        // way does not refetch any detail.
        ActivityManager.gotoActivity(mContext, 53, null, 0, null);
    }

    @Override
    public void orderCrbtClick(ColorRingModel toneModel, boolean isAddPlaylist,
            boolean isAutoDownloadAlertTone, String mPrice) {
        // 显示价格
        currPrice = mPrice;
        // Marks any detail fetched later as belonging to an order.
        buttonClickType = 0;
        String toneType = toneModel.getToneType();
        // userIsLogin may start a login, show the bind or VIP dialogs or leave the screen, and
        // returns true only when ordering may go on.
        if (userIsLogin(toneType)) {
            if (UserProfile.getInstance().isNeedBindPhone()) {
                showPhoneBindDialog(this);
                return;
            } else {
                isOrderCrbting = true;
                // DIY tones go on only for DIY monthly or VIP users; otherwise a gateway province
                // opens screen 87 and returns, and any other province sees the info dialog and no
                // order is started.
                if ("DIY".equals(toneType)) {
                    UserModel model = UserProfile.getInstance().getUserModel();
                    if (model != null) {
                        String musicVipType = model.getMusicVipType();
                        if (model.isOpenDIYMonthly()
                                || "VIP".equals(musicVipType)) {
                            isOrderCrbting = true;
                        } else {// DIY包月状态校验
                            if (model.isCenterCrbtGateway()) {
                                isOrderCrbting = false;
                                // 省份已经正事改成DIY包月业务，跳转到DIY包月订购页面
                                Bundle bundle = new Bundle();
                                bundle.putString("firstMenuName",
                                        secondMenuName);
                                ActivityManager.gotoActivity(mContext, 87,
                                        bundle, 0, null);
                                return;
                            } else {
                                isOrderCrbting = false;
                                createCenterCrbtDialog(
                                        R.string.sub_diy_dialog_putong,
                                        new String[] { "确定" });
                            }
                        }
                    }
                }
                if (isOrderCrbting) {
                    // Type 3 tells onCancel and the network error handlers that the progress
                    // dialog now covers the order task.
                    mPsbDialogType = 3;
                    showProgressDialog(mContext, null,
                            getString(R.string.tip_ordering_tone), true);

                    // Any earlier order task is stopped and cancelled so that two order results
                    // cannot both reach the handler.
                    if (mOrderToneTask != null) {
                        mOrderToneTask.stopTask();
                        mOrderToneTask.cancel(true);
                        mOrderToneTask = null;
                    }
                    String songName = toneModel.getToneName();
                    String singerName = toneModel.getSingerName();
                    mOrderToneTask = new OrderToneAsyncTask(mHandler, mContext);
                    mOrderToneTask.setMenuName(firstMenuName, secondMenuName);
                    mOrderToneTask.setAddToPlayList(isAddPlaylist);
                    // Arguments go in the order id, type, "123", song, singer, and null id, type
                    // or names are sent as empty strings.
                    mOrderToneTask
                            .execute(
                                    toneModel.getCrbtId() == null ? ""
                                            : toneModel.getCrbtId(),
                                    toneModel.getToneType() == null ? ""
                                            : toneModel.getToneType(),
                                    "123",
                                    songName == null ? "" : songName,
                                    singerName == null ? "" : singerName);
                }
            }
        }
        // Written after every call except the two early returns for phone binding and the DIY
        // gateway jump.
        MiguRingUtils
                .writeActionLog(mContext, R.string.mobstat_crbt_order,
                        R.string.mobstat_friend_tone);
    }

    /**
     * 创建省份未支持彩铃包月对话框提示
     */
    private void createCenterCrbtDialog(int resid, String[] text) {
        // The dialog is made once, while its text and button labels are set again on every call.
        if (centerCrbtDialog == null) {
            centerCrbtDialog = new MiguDialog(this, 2);
            centerCrbtDialog.setTitle(R.string.tip_title);
        }
        centerCrbtDialog.setTextContent("尊敬的用户，您所在的省还未正式推出收费版彩铃DIY包月服务，敬请期待!");
        centerCrbtDialog.setButtonTextArray(text);
        centerCrbtDialog.showDialog();
        centerCrbtDialog.setButtonOnClickListener(this);
    }

    @Override
    public void cancelOrderCrbtClick() {
        if (mDialogCrbt != null)
            mDialogCrbt.dismissDialog();
        // With -1, a detail result that arrives later is only cached and opens neither the order
        // dialog nor the give screen.
        buttonClickType = -1;
    }

    @Override
    public void cancelDownloadAlertClick() {
        buttonClickType = -1;

    }

    @Override
    public void viewOnClick(View itemView, View clickView,
            int itemPosition, int clickId) {
        // 262 is the play button, whose Integer tag picks a normal preview (2) or the full song
        // (1); any other tag value does nothing. 257, 259, 260, 261 and 265 go to order, give,
        // share, full song and profile.
        if (262 == clickId) {
            Object obj = clickView.getTag();
            if (obj != null) {
                int playIndex = (Integer) obj;
                if (2 == playIndex) {
                    doPlayIconClick(itemView, itemPosition, false, false);
                } else if (1 == playIndex) {
                    doPlayIconClick(itemView, itemPosition, true, false);
                }
            }
        } else if (257 == clickId) {
            // 订购彩铃
            doCrbtClick(itemView, itemPosition);
        } else if (259 == clickId) {
            // 赠送
            doGiveClick(itemView, itemPosition);
        } else if (260 == clickId) {
            // 分享
            doShareClick(itemView, itemPosition);
        } else if (261 == clickId) {
            // 全曲试听
            doFullSongClick(itemView, itemPosition);
        } else if (265 == clickId) {
            doProfileClick(itemView, itemPosition);
        }

    }

    private void doPlayIconClick(View itemView, int itemPosition,
            boolean isFullSong, boolean isLongClick) {

        // Network tones play their download URL, which convertFromMessageOrder fills from the
        // row's listen URL; other tones use the full-song or preview URL with the crbtId as
        // resource id.
        ColorRingModel model = convertFromMessageOrder(mAdapter
                .getItem(itemPosition));
        String listenUrl = null;
        String id = null;
        // 如果是网络标识音就取网络标识音的试听地址
        if ("NETWORKTONE".equals(model.getToneType())) {
            listenUrl = model.getNetworkToneDownloadUrl();
            id = model.getNetworkToneId();
        } else {
            // 播放全曲
            if (isFullSong) {
                listenUrl = model.getFullSongListenUrl();
            } else {// 播放普通试听
                listenUrl = model.getListenUrl();
            }
            // 设置播放资源id
            id = model.getCrbtId();
        }
        // Read before the stop call so the check below compares with whatever was playing at the
        // tap. On a manual tap the track is stopped first and, when its URL equals the new one,
        // not restarted, so tapping the playing row stops it; automatic playback of the same URL
        // keeps playing.
        String currentListenUrl = Constants.mCurListenUrl;
        // 非展开后自动播放时，先停止当前播放
        if (!isLongClick) {
            stopPlayMusic(TAG_MESSAGE_BOX_ACTIVITY);
        }
        if (currentListenUrl == null || !currentListenUrl.equals(listenUrl)) {
            // An empty URL or unmounted external storage ends the call with no playback; the toast
            // appears only on a manual tap.
            if (MiguRingUtils.isEmpty(listenUrl)) {
                if (!isLongClick) {
                    Toast.makeText(mContext,
                            R.string.tip_music_can_not_play, Toast.LENGTH_SHORT)
                            .show();
                }
                return;
            }

            // "mounted" is the value of Environment.MEDIA_MOUNTED.
            if (!Environment.getExternalStorageState().equals("mounted")) {
                if (!isLongClick) {
                    Toast.makeText(mContext, R.string.tip_sdcard_cannot_use,
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // The automatic path stops the old track only now, so failed checks leave the current
            // playback running.
            if (isLongClick) {
                stopPlayMusic(TAG_MESSAGE_BOX_ACTIVITY);
            }
            // The URL is recorded before playing so the next tap compares against it.
            Constants.mCurListenUrl = listenUrl;
            playMusic(listenUrl, id, tag, itemPosition);
            MiguRingUtils.setNavPlayData(model);
            MiguRingUtils.writeActionLog(mContext, R.string.mobstat_play,
                    R.string.mobstat_friend_tone);
        }
        // Rows are redrawn on every path that gets here, including when nothing new started.
        updateListPlayState();
    }

    private void doCrbtClick(View itemView, int itemPosition) {
        // 表示点击的是显示彩印详情按钮
        buttonClickType = 0;
        MessageOrder messageOrder = mAdapter.getItem(
                itemPosition);
        // currModel is replaced on every order tap and becomes null for a null row, which later
        // keeps orderSDK from paying.
        currModel = messageOrder == null ? null
                : convertFromMessageOrder(messageOrder);
        if (currModel != null) {
            // Cached detail opens the order dialog at once; otherwise a fetch runs and
            // doToneDetailBundle opens it because buttonClickType is 0.
            ColorRingModel showModel = getCacheMessageOrder(messageOrder);
            if (showModel != null) {
                if (mDialogCrbt == null) {
                    mDialogCrbt = new ListViewCrbtDialog(mContext);
                    mDialogCrbt.setListViewDialogOnClickListener(this);
                }
                mDialogCrbt.showDialog(showModel, null);
            } else {
                startTheadToLoadToneInfo(currModel.getCrbtId(),
                        itemPosition);
            }
        }

    }

    /**
     * Only these six fields are copied, and the listen URL also as the network tone URL, which a
     * network tone plays; every other ColorRingModel field keeps its default.
     */
    ColorRingModel convertFromMessageOrder(MessageOrder messageOrder) {
        ColorRingModel colorRingModel = new ColorRingModel();
        colorRingModel.setCrbtId(messageOrder.getCrbtId());
        colorRingModel.setToneName(messageOrder.getToneName());
        colorRingModel.setToneType(messageOrder.getToneType());
        colorRingModel.setSingerName(messageOrder.getSingerName());
        colorRingModel.setListenUrl(messageOrder.getListenUrl());
        colorRingModel.setFullSongListenUrl(messageOrder.getFullSongListenUrl());
        colorRingModel.setNetworkToneDownloadUrl(messageOrder.getListenUrl());
        return colorRingModel;
    }

    /**
     * Logged in, a hit needs mLoginValidId to be non-empty and equal to the current user's
     * validId; otherwise the login cache is cleared and null forces a fetch. Example: the cache is
     * filled under validId a, user b logs in, the mismatch clears it. Logged out, the login cache
     * is dropped too and only the unlogged cache is read.
     */
    private ColorRingModel getCacheMessageOrder(MessageOrder model) {
        String key = model.getCrbtId();
        ColorRingModel showModel = null;
        if (UserProfile.getInstance().isLogin()) {
            if (MiguRingUtils.isEmpty(mLoginValidId)
                    || !UserProfile.getInstance().getUserModel().getValidId()
                            .equals(mLoginValidId)) {
                mLoginValidId = null;
                if (mDetailMap_login != null && !mDetailMap_login.isEmpty()) {
                    mDetailMap_login.clear();
                }
            } else {
                if (mDetailMap_login != null
                        && mDetailMap_login.containsKey(key)) {
                    showModel = mDetailMap_login.get(key);
                }
            }

        } else {
            mLoginValidId = null;
            if (mDetailMap_login != null && !mDetailMap_login.isEmpty()) {
                mDetailMap_login.clear();
            }
            if (mDetailMap_unlogin != null
                    && mDetailMap_unlogin.containsKey(key)) {
                showModel = mDetailMap_unlogin.get(key);
            }
        }
        return showModel;
    }

    private void doGiveClick(View itemView, int itemPosition) {
        // 表示点击的是赠送彩印按钮
        buttonClickType = 2;

        MessageOrder model = mAdapter.getItem(itemPosition);
        // 添加了对登录状态的判断。
        if (userIsLogin(model.getToneType())) {
            if (UserProfile.getInstance().isNeedBindPhone()) {
                showPhoneBindDialog(this);
                return;
            } else {
                if (model != null) {
                    ColorRingModel showModel = getCacheMessageOrder(model);
                    // A tone without an alert-tone id but with a crbtId needs a VIP or an opened
                    // CRBT service to be given; otherwise the open-VIP dialog shows instead of the
                    // give screen.
                    if (showModel != null) {
                        // 赠送彩铃需要提示开通彩铃包月业务
                        if (MiguRingUtils.isEmpty(showModel.getAlertToneId())
                                && !MiguRingUtils.isEmpty(showModel.getCrbtId())
                                && !"VIP"
                                        .equals(UserProfile.getInstance()
                                                .getUserModel().getMusicVipType())
                                &&

                                !UserProfile.getInstance().getUserModel()
                                        .isOpenCrbt()) {
                            showConfirmOpenVipDialog();
                            return;
                        } else {
                            jumpToGiveActivity(showModel);
                        }
                    } else {
                        // Without cached detail, a fetch runs and doToneDetailBundle repeats this
                        // check because buttonClickType is 2.
                        startTheadToLoadToneInfo(model.getCrbtId(),
                                itemPosition);
                    }
                }
            }
        }
        // Logged on every call except the bind-phone and open-VIP early returns.
        MiguRingUtils.writeActionLog(mContext, R.string.mobstat_give_tone,
                R.string.mobstat_friend_tone);
    }

    private void doShareClick(View itemView, int itemPosition) {
        if(mDialogSharePick == null){  
            mDialogSharePick = new SharePickDialog(mContext);
            mDialogSharePick.setListener(this);
        }
        // The position is saved before the picker shows, because every share target in
        // onShareItemClick reads the row back from it.
        mSharePosition = itemPosition;
        MessageOrder model = mAdapter.getItem(
                itemPosition);
        if (model != null) {
            mDialogSharePick.showShareDialog(model.getToneName(), model.getSingerName());  
        }
        MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share,
                R.string.mobstat_friend_tone);
    }

    private void doFullSongClick(View itemView, int itemPosition) {
        doPlayIconClick(itemView, itemPosition, true, false);
        MiguRingUtils.writeActionLog(mContext, R.string.mobstat_listen_allsong,
                R.string.mobstat_friend_tone);
    }

    /**
     * The row is kept in profileMessageOrder because the QUERY_CONSTANTS_MODEL_CODE handler reads
     * it after the lookup thread answers.
     */
    private void doProfileClick(View itemView, int itemPosition) {
        profileMessageOrder = mAdapter.getItem(itemPosition);

        if (profileMessageOrder != null) {
            String phoneNumber = profileMessageOrder.getOrderPhone();
            //start thread
            showProgressDialog(mContext, null,
                    getString(R.string.tip_loading_data), true);
            // The contact list is scanned on a plain background thread and the answer comes back
            // through mHandler.
            new Thread(new QueryContactModelByNumber(phoneNumber)).start();
        }
    }
    /**
     * Written on the UI thread before the lookup thread starts and read on the handler thread
     * afterwards.
     */
    MessageOrder profileMessageOrder;

    /**
     * Searches the shared Constants.contactListAll for the phone number off the UI thread and
     * reports through mHandler.
     */
    class QueryContactModelByNumber implements Runnable {
        String phoneNumber;
        ContactModel queryedContactModel;

        QueryContactModelByNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void run() {
            boolean isContantsIsEmpty = true;
           
            // When the number is empty, a contact sync is running or the contact list is empty,
            // nothing is posted back.
            if (!MiguRingUtils.isEmpty(phoneNumber) && !SyncService.isRunContactsAsyncTask) {
                if (Constants.contactListAll == null || Constants.contactListAll.isEmpty()) {
                    isContantsIsEmpty = true;
                } else {
                    isContantsIsEmpty = false;
                }
                if (!isContantsIsEmpty) {
                    // The first contact whose number equals the string exactly wins; no other
                    // number format is matched.
                    for (ContactModel contactItem : Constants.contactListAll) {
                        if (phoneNumber.equals(contactItem.getPhoneNumber())) {
                            queryedContactModel = contactItem;
                            break;
                        }
                    }
                    // The message goes out even with no match, carrying null, and the handler then
                    // builds a contact from the row.
                    Message msg = mHandler.obtainMessage();
                    msg.what = QUERY_CONSTANTS_MODEL_CODE;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("queryed", queryedContactModel);
                    msg.setData(bundle);
                    msg.sendToTarget();
                }
            }

        }

    }

    /**
     * 开始查询彩铃的 详细信息
     */
    private void startTheadToLoadToneInfo(String id, int position) {
        // Any open order dialog is closed first; it is reopened with fresh data once the detail
        // arrives.
        if (mDialogCrbt != null) {
            mDialogCrbt.dismissDialog();
        }

        mPsbDialogType = 2;
        // Stored so doToneDetailBundle can find the row whose crbtId keys the cache and whose type
        // is copied onto the result.
        mDetailPosition = position;
        showProgressDialog(mContext, null,
                getString(R.string.tip_loading_data), true);
        // 终止原进程
        if (mDetailTask != null) {
            mDetailTask.stopTask();
            mDetailTask.cancel(true);
            mDetailTask = null;
        }

        // Null ids are sent as empty strings, and the position travels as the last argument in
        // string form.
        mDetailTask = new ShowToneDetailAsyncTask(mContext, true, mHandler);
        String ringId = id != null ? id : "";
        mDetailTask.setMenuName(firstMenuName, secondMenuName);
        mDetailTask
                .execute(ringId, "", null, String.valueOf(position));
    }

    /**
     * 处理查询彩铃详情结果
     */
    private void doToneDetailBundle(Bundle bundle) {
        // The progress dialog is closed and the mode reset before the status is looked at, so a
        // failed fetch also leaves no dialog behind.
        dismissProgressDialog();
        mPsbDialogType = -1;

        if (bundle != null) {
            String status = bundle.getString("status");
            String desc = bundle.getString("desc");

            // Status 3000009 is the only one whose result is used; every other status toasts the
            // description.
            if ("3000009".equals(status)) {
                mStatuView.setViewState(0);
                ColorRingModel showCrbtModel = bundle
                        .getParcelable("result");
                if (showCrbtModel != null) {
                    // The cache key and tone type come from the row whose detail was requested.
                    MessageOrder messageOrder = mAdapter.getItem(
                            mDetailPosition);
                    // The row's type replaces the result's, so later checks such as DIY in
                    // userIsLogin see the type shown in the list.
                    showCrbtModel.setToneType(messageOrder.getToneType());
                    if (UserProfile.getInstance().isLogin()) {
                        // Storing the current validId makes the login cache valid for
                        // getCacheMessageOrder until the user changes.
                        mLoginValidId = UserProfile.getInstance().getUserModel()
                                .getValidId();
                        if (mDetailMap_login == null) {
                            mDetailMap_login = new HashMap<String, ColorRingModel>();
                        }
                        mDetailMap_login.put(messageOrder.getCrbtId(),
                                showCrbtModel);
                    } else {
                        if (mDetailMap_unlogin == null) {
                            mDetailMap_unlogin = new HashMap<String, ColorRingModel>();
                        }
                        mDetailMap_unlogin.put(messageOrder.getCrbtId(),
                                showCrbtModel);
                    }

                    // 订购彩铃
                    if (buttonClickType == 0) {
                        if (mDialogCrbt == null) {
                            mDialogCrbt = new ListViewCrbtDialog(mContext);
                            mDialogCrbt.setListViewDialogOnClickListener(this);
                        }
                        mDialogCrbt.showDialog(showCrbtModel, null);
                    }
                    // 赠送彩印
                    else if (buttonClickType == 2) {
                        // 赠送彩铃需要提示开通彩铃包月业务
                        if (MiguRingUtils.isEmpty(showCrbtModel.getAlertToneId())
                                && !MiguRingUtils.isEmpty(showCrbtModel.getCrbtId())
                                && !"VIP"
                                        .equals(UserProfile.getInstance()
                                                .getUserModel().getMusicVipType())
                                && !UserProfile.getInstance().getUserModel()
                                        .isOpenCrbt()) {
                            showConfirmOpenVipDialog();
                            return;
                        } else {
                            jumpToGiveActivity(showCrbtModel);
                        }
                    }
                }
            } else if ("3200009".equals(status)) {
                Toast.makeText(mContext, desc, Toast.LENGTH_LONG).show();
            } else {
                // 找不到彩印等情况，给予提示与处理
                Toast.makeText(mContext, desc, Toast.LENGTH_LONG).show();
            }
            // Reset after a handled status so a later fetch does not reopen the same follow-up.
            buttonClickType = -1;
        }
    }

    private void jumpToGiveActivity(ColorRingModel colorRingModel) {

        // Carries prices, ids and names to the give screen with both the ring-tone and alert-tone
        // options preselected.
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("crbtPrice",
                colorRingModel.getCrbtPrice());
        dataBundle.putInt("crbtVipPrice",
                colorRingModel.getCrbtVipPrice());
        dataBundle.putInt("alertTonePrice",
                colorRingModel.getAlertTonePrice());
        dataBundle.putInt("alertToneOriginalPrice",
                colorRingModel.getAlertToneOriginalPrice());
        dataBundle.putString("crbtId",
                colorRingModel.getCrbtId());
        dataBundle.putString("alertToneId",
                colorRingModel.getAlertToneId());
        dataBundle.putString("alertToneCopyrightId",
                colorRingModel.getAlertToneCopyrightId());
        dataBundle.putString("toneName",
                colorRingModel.getToneName());
        dataBundle.putString("singerName",
                colorRingModel.getSingerName());
        dataBundle.putBoolean("CRBT_IS_CHECKED", true);
        dataBundle.putBoolean("ALERT_TONE_IS_CHECKED", true);
        // 页面名称
        dataBundle.putString("firstMenuName", secondMenuName);
        ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_GIVE_AWAY_SONG, dataBundle, 0, null);
    }

    /**
     * 处理彩铃设置结果信息
     */
    private void doOrderCrbtResult(Bundle bundle) {
        dismissProgressDialog();
        mPsbDialogType = -1;

        // The order dialog is closed whatever the outcome.
        if (mDialogCrbt != null) {
            mDialogCrbt.dismissDialog();
        }
        if (bundle != null) {
            String status = bundle.getString("status");
            String desc = bundle.getString("desc");
            String transiD = bundle.getString("transId");
            String itemExt = bundle.getString("itemExt");
            // Status 3000014 hands the transaction id and item extension to the payment SDK;
            // 3100034 also broadcasts TONE_LIBRARY_FULL; any other status only toasts.
            if ("3000014".equals(status)) {
                orderSDK(transiD, itemExt);
            } else if ("3100034".equals(status)) {
                sendBroadcast(new Intent(
                        "android.intent.action.MAIN_TAB.TONE_LIBRARY_FULL"));
                Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void orderSDK(String transiD, String itemExt) {

        // Does nothing without currModel, which doCrbtClick sets from the tapped row.
        if (currModel != null) {
            UserModel userModel = UserProfile.getInstance().getUserModel();
            PayInfo payInfo = new PayInfo();
            payInfo.setCtype("1");
            payInfo.setChannelId(channel_id);
            payInfo.setCpId("");
            payInfo.setContentId(currModel.getCrbtId());
            // The charge id is the user's phone number, and the price is the text the order dialog
            // handed in.
            payInfo.setChargeID(userModel.getPhoneNumber());
            payInfo.setIDType(userModel.getIDType());
            payInfo.setItemId(userModel.getItemIdA());
            payInfo.setItemMethod(userModel.getItemMethod());
            payInfo.setItemPrice(currPrice);
            payInfo.setProductName(currModel.getToneName());
            payInfo.setTransId(transiD);
            payInfo.setItemExt(itemExt);

            // The outcome arrives in payCallback.
            MiguSdk.pay(this, "1", payInfo, "", payCallback);
        }

    }

    /**
     * 判断用户是否已经登录，如果没有登录，会自启动登录操作。以及是否需要开通彩印包月服务。
     */
    private boolean userIsLogin(String toneType) {
        // 如果已经登录查询，则返回数据
        boolean result = false;
        if (!UserProfile.getInstance().isLogin() || UserProfile.getInstance().isUserFailure()) {
            // While a token login is already running, its finish broadcast is awaited instead of
            // starting another login.
            if (TokenService.isBeingTokenLogin) {
                doBeingTokenLogin();
            } else {
                MiguRingUtils.startUserLogin(mHandler);
            }
        } else if (UserProfile.getInstance().isNeedBindPhone()) {
            showPhoneBindDialog(this);
        } else {
            result = true;
            boolean isOpenCrbt = false;
            //判断是否是彩铃包月 包月的话才能全曲试听和设置彩铃
            if (toneType != null && "DIY".equals(toneType)) {// DIY包月状态校验
                if ("VIP".equals(UserProfile
                        .getInstance().getUserModel().getMusicVipType())
                        || UserProfile.getInstance().getUserModel()
                                .isOpenDIYMonthly()) {
                    // 用户是VIP或已开通DIY包月
                    isOpenCrbt = true;
                } else {
                    isOpenCrbt = false;
                    if (UserProfile.getInstance().getUserModel()
                            .isCenterCrbtGateway()) {
                        // 省份已经正事改成DIY包月业务，跳转到DIY包月订购页面
                        Bundle bundle = new Bundle();
                        bundle.putString("firstMenuName",
                                secondMenuName);
                        ActivityManager.gotoActivity(this, 87,
                                bundle, 0, null);
                    } else {
                        createCenterCrbtDialog(
                                R.string.sub_diy_dialog_putong,
                                new String[] { "确定" });
                    }
                }

                if (!isOpenCrbt) {
                    result = false;
                }
            } else if ("VIP".equals(UserProfile
                    .getInstance().getUserModel().getMusicVipType())) {
                result = true;
            } else if (!UserProfile.getInstance().getUserModel().isOpenCrbt()) {
                showConfirmOpenVipDialog();
                result = false;
            } else {
                result = true;
            }
        }
        if (!result && mDialogCrbt != null) {
            mDialogCrbt.dismissDialog();
        }
        return result;
    }

    private void doBeingTokenLogin() {
        showProgressDialog(mContext, "",
                getString(R.string.tip_logining), true);
        // Type 1 makes cancelling the progress dialog stop the token service and fall back to
        // normal login.
        mPsbDialogType = 1;
        registTokenLoginReceiver();
    }

    private void registTokenLoginReceiver() {
        // The receiver object is reused, but each call registers it again; the finish and cancel
        // paths unregister it.
        if (mTokenReceiver == null) {
            mTokenReceiver = new TokenLoginReceiver();
            mTokenReceiver.setTokenLoginListener(this);
        }
        IntentFilter tokenLoginBroadcastFileter = new IntentFilter();
        tokenLoginBroadcastFileter
                .addAction("token.login.broadcast.FINISH");
        registerReceiver(mTokenReceiver, tokenLoginBroadcastFileter);
    }

    @Override
    public void onTokenLoginFinish() {
        // The receiver is unregistered and dropped before the login state is checked, so each
        // registration is used for one finish only.
        mPsbDialogType = -1;
        dismissProgressDialog();
        unregisterReceiver(mTokenReceiver);
        mTokenReceiver = null;

        // On success the expanded row's detail is fetched again; on failure a toast is shown and
        // normal login starts.
        if (UserProfile.getInstance().isLogin()) {
            if (mDialogCrbt != null) {
                mDialogCrbt.dismissDialog();
            }
            MessageOrder model = mAdapter.getItem(mExpandPosition);
            // The detail result is cached under the crbtId of the row passed here.
            if (model != null) {
                startTheadToLoadToneInfo(model.getCrbtId(), mExpandPosition);
            }
        } else {
            Toast.makeText(mContext, com.ixbenia.miguring.R.string.login_fail_trylater,
                    Toast.LENGTH_SHORT).show();
            MiguRingUtils.startUserLogin(mHandler);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Type 2 stops the detail task and type 3 the order task; type 1 stops the token service,
        // unregisters the receiver, clears the running flag and starts normal login.
        if (2 == mPsbDialogType) {
            if (mDetailTask != null) {
                mDetailTask.stopTask();
                mDetailTask.cancel(true);
                mDetailTask = null;
            }
        } else if (1 == mPsbDialogType) {
            Intent intent = new Intent("tokenLogin.start");
            stopService(intent);
            if (mTokenReceiver != null) {
                unregisterReceiver(mTokenReceiver);
                mTokenReceiver = null;
            }
            TokenService.isBeingTokenLogin = false;
            MiguRingUtils.startUserLogin(mHandler);
        } else if (3 == mPsbDialogType) {
            if (mOrderToneTask != null) {
                mOrderToneTask.stopTask();
                mOrderToneTask.cancel(true);
                mOrderToneTask = null;
            }
        }
        // Always reset, so a second cancel does nothing.
        mPsbDialogType = -1;
    }

    private void showConfirmOpenVipDialog() {
        // Built once with the open and cancel buttons; button 0 is open.
        if (mDialogVipTip == null) {
            mDialogVipTip = new MiguDialog(mContext, 2);
            mDialogVipTip.setTitle(R.string.tip_title);
            mDialogVipTip.setButtonTextArray(new String[] {
                    this.getString(R.string.btn_open),
                    this.getString(R.string.cancel) });
            mDialogVipTip.setTextContent(R.string.tip_user_unopen_crbt);
            mDialogVipTip.setButtonOnClickListener(this);
        }
        mDialogVipTip.showDialog();
    }

    @Override
    public void onButtonClick(MiguDialog miguDialog, View clickView, int which) {
        if (miguDialog == mDialogVipTip) {
            // Open starts screen 53 with request code 12, which onActivityResult handles; either
            // button then closes the dialog.
            if (which == 0) {
                ActivityManager.gotoActivity(mContext, 53, null, 12,
                        null);
            }
            miguDialog.dismissDialog();
        }
        
        if (miguDialog == centerCrbtDialog) {
            // The province dialog has one button and closes only on index 0.
            if (which == 0) {
                miguDialog.dismissDialog();
            }
        }
    }

    @Override
    public void onShareItemClick(int type) {
        switch (type) {
        // Every share target uses the row whose share button opened the picker. 769 is a generic
        // share, 770 Sina Weibo, 771 and 772 WeChat scene 0 and 1.
        case 769:
            // A null row shares nothing, and any type other than the four listed is ignored.
            MessageOrder model = mAdapter.getItem(mSharePosition);
            if (model != null) {
                String shareUrl = MiguRingUtils
                        .getShareUrlAddress(model.getToneType(),
                                model.getCrbtId(), null, null,
                                null, 3, false, false, null);
                MiguRingUtils.extraShare(mContext, model.getToneName(),
                        model.getSingerName(), shareUrl);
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
        }
    }

    /**
     * 应该去新浪微博,进行分享
     * 
     */
    public void onSinaWeiboViewClick() {
        // The model comes from the row saved by doShareClick; the converted model holds only the
        // row's fields, so the alert-tone, network-tone and DIY ids in the link are ColorRingModel
        // defaults.
        ColorRingModel model = convertFromMessageOrder(mAdapter
                .getItem(mSharePosition));
        Intent intent = new Intent(this, ShareSinaActivity.class);
        Bundle bundle = new Bundle();
        String toneName = model.getToneName();
        // 分享内容
        String initialText = getString(R.string.share_content_for_weibo,
                toneName);
        // 点击按钮打开的链接
        String hidenText = MiguRingUtils.getShareUrlAddress(
                model.getToneType(), model.getCrbtId(),
                model.getAlertToneId(),
                model.getNetworkToneId(),
                model.getSongDIYIdWithPrefix(), 2,
                false, false, null);
        bundle.putString("initialText",
                initialText);
        bundle.putString("hidenText",
                hidenText);
        intent.putExtras(bundle);
        startActivity(intent);
        MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_sina_weibo,
                R.string.mobstat_friend_tone);
    }

    public void beginThreadToSendToWxText(int sceneType) {
        ColorRingModel model = convertFromMessageOrder(mAdapter
                .getItem(mSharePosition));
        // An earlier send task is cancelled so only one result code 68 is expected.
        if (mSendWxMsgTask != null) {
            mSendWxMsgTask.cancel(true);
            mSendWxMsgTask = null;
        }
        mSendWxMsgTask = new SendMsgToWXAsyncTask(this, mHandler);
        String url;
        Bundle bundle = new Bundle();
        // 直接取分享的链接
        url = MiguRingUtils.getShareUrlAddress(model.getToneType(),
                model.getCrbtId(),
                model.getAlertToneId(),
                model.getNetworkToneId(),
                model.getSongDIYIdWithPrefix(), 1,
                false, false, null);
        // Ring boxes are sent as a web link; every other tone is sent as music, with the listen
        // URL as the media and the page link as musicUrl.
        if ("RINGBOX".equals(model.getToneType())) {
            bundle.putString("type", "netUrl");
            bundle.putString("urlOrPath", url);
        } else {
            bundle.putString("type", "music");
            bundle.putString("urlOrPath", model.getListenUrl());
            bundle.putString("musicUrl", url);
        }
        // A null singer becomes empty. Example: tone Song with no singer gives the title Song-.
        bundle.putString(
                "tittle",
                model.getToneName() + "-"
                        + (model.getSingerName() == null ? "" : model
                                .getSingerName()));

        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.share_logo);
        bundle.putParcelable("thumb", thumb);
        // Only scene 0 or 1 puts sceneType in the bundle and writes a log; any other value leaves
        // both out.
        if (sceneType == 0) {
            bundle.putInt("sceneType", 0);
            MiguRingUtils
                    .writeActionLog(mContext,
                            R.string.mobstat_share_weixin_friend,
                            R.string.mobstat_friend_tone);
        } else if (sceneType == 1) {
            bundle.putInt("sceneType", 1);
            MiguRingUtils.writeActionLog(mContext,
                    R.string.mobstat_share_weixin_friends_circle,
                    R.string.mobstat_friend_tone);
        }

        // The send result comes back as handler code 68.
        mSendWxMsgTask.execute(new Bundle[] { bundle });
    }

    @Override
    public void crbtMonthlyOnClick() {
        // Opens the introduction screen in type 3 and not in its VIP form.
        Bundle data = new Bundle();
        data.putInt("BUNDLE_KEY_introduce_type", 3);
        data.putBoolean("BUNDLE_KEY_introduce_for_vip",
                false);
        ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_SCENE_CRBT_INTRODUCE_ACTICITY, data, 0, null);
    }

    @Override
    public void downloadAlertClick(ColorRingModel colorRingModel,
            boolean isSetRingTone, boolean isSetSmsTone,
            boolean isSetAlarmTone, ArrayList<ContactModel> chooseContactList,
            boolean isGenera) {

    }

    @Override
    public void contactOnClick(ArrayList<ContactModel> chooseContactList) {

    }

	@Override
	public void diyOnClick() {
		// Sends the user to screen 87, the same screen the DIY gateway check in userIsLogin opens.
		Bundle bundle = new Bundle();
		// 页面名称
		bundle.putString("firstMenuName", secondMenuName);
		ActivityManager.gotoActivity(mContext, 87, bundle, 0, null);
	}

}
