/*
 * Shows one contact's ringtone setup screen. The top row previews the contact's own alert tone and
 * opens the screen that sets it. Below it, the contact's color ring list is fetched in the
 * background and shown in an expandable list whose rows can preview, order, set as alert tone,
 * give or share. Each background task posts its result to mHandler, and handleMessage routes it by
 * its what code. Several fields tie the steps together: mExpandPosition picks the row that
 * callbacks act on, mLoginBtnType and mPsbDialogType record the pending action and progress
 * dialog, and two maps cache tone details per login state.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.ListRingToneAdapter;
import com.ixbenia.miguring.asyncTask.GetDownloadUrlAsyncTask;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.QueryFriendTonesAsyncTask;
import com.ixbenia.miguring.asyncTask.SendMsgToWXAsyncTask;
import com.ixbenia.miguring.asyncTask.ShowToneDetailAsyncTask;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.layoutholder.RingToneItemHolder;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.ContactStatuModel;
import com.ixbenia.miguring.model.MessageOrder;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.ToneSettingTools;
import com.ixbenia.miguring.widget.ListViewAlertToneDialog;
import com.ixbenia.miguring.widget.ListViewCrbtDialog;
import com.ixbenia.miguring.widget.ListViewDialogOnClickListener;
import com.ixbenia.miguring.widget.LoadingStatuView;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.SharePickDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own listener for list clicks, row operation buttons, order and download dialogs,
 * token login completion, the share picker and its tip dialogs, so every user path comes back into
 * this class.
 */
public class FriendToneActivity extends BasicActivity implements AdapterView.OnItemClickListener, MediaItemOperateListener, ListViewDialogOnClickListener,
        TokenLoginReceiver.TokenLoginListener, SharePickDialog.SharePickClickListener, MiguDialog.ButtonOnClickListener {
    /**
     * Tag passed to playMusic and stopPlayMusic, and compared in onPlayStop, so this screen can
     * tell its own playback stops from those of others.
     */
    public static final String TAG_FRIEND_TONE_ACTIVITY = "com.ixbenia.miguring.activity.FriendToneActivity";

    /**
     * Extra keys read in onCreate: the contact parcel, which is required, and a flag that hides
     * the contact alert tone row.
     */
    public static final String INTENT_KEY_CONTACT_MODEL = "intentKeyContactModel";
    public static final String FROM_FRIEND_CONTACT = "from_friend_contact";

    private Context mContext;
    private ContactModel mContactModel;
    /**
     * Taken from Constants.contactQueried by phone number when that cache has the contact; it
     * decides whether the list query runs.
     */
    private ContactStatuModel mConStatuModel;// 当前好友的状态信息

    /**
     * Backing list shared with mAdapter; setFriendCrbt appends query results to it.
     */
    private List<ColorRingModel> mDataList = new ArrayList<ColorRingModel>();
    private ListRingToneAdapter mAdapter;

    private ImageView ivRingToneIcon; // 显示列表铃音试听图标
    private TextView tvItemTitle; // 显示列表项标题
    private TextView tvItemDesc; // 显示列表项描述
    private ImageView ivArrow;
    private LinearLayout layoutCrbtList;
    private ListView mListView;
    private LoadingStatuView mStatuView;

    private QueryFriendTonesAsyncTask mQueryFriendTask;
    private ShowToneDetailAsyncTask mToneDetailTask;
    private OrderToneAsyncTask mOrderToneTask;
    private GetDownloadUrlAsyncTask downloadTask;

    private Button BtnRepresent;
    private TextView tvEmpty; // 铃音空文字提示
    private ImageView ivEmpty; // 铃音空图标

    /**
     * Ids of color rings recommended by this contact, built from Constants.friendsOrderToneMap.
     * The adapter holds the same set, so an id removed in onItemClick also changes what the
     * adapter sees.
     */
    private Set<String> mNotifyOrderIdSet; // 好友铃音推介的Id
    /**
     * Position of the expanded row, or -1 when none is open; share, login and detail-result paths
     * use it to find the model they act on.
     */
    private int mExpandPosition = -1; // 当前展开的位置
    private TokenLoginReceiver mTokenReceiver;
    /**
     * 1 while waiting on token login, 2 while loading tone details, 3 while ordering, -1 when
     * idle; onCancel and the exception handlers branch on it.
     */
    private int mPsbDialogType; // 当前加载数据显示对话框的类型
    /**
     * validId of the user whose details fill mDetailMap_login; if the current user differs, that
     * cache is cleared.
     */
    private String mLoginValidId; // 上次登录的用户validid
    private Map<String, ColorRingModel> mDetailMap_login; // 已经登陆的彩铃详情列表
    private Map<String, ColorRingModel> mDetailMap_unlogin; // 未登录时的彩铃详情列表

    private ListViewCrbtDialog mDialogCrbt; // 彩铃定制列表对话框
    /**
     * Price string from the order dialog, later set on the PayInfo in orderSDK.
     */
    private String currPrice = "0";
    private boolean isOrderCrbting;
    private ListViewAlertToneDialog mDialogAlert; // 振铃设置列表对话框
    private AlertToneModel mCurAlertModel; // 好友当前铃音
    private AlertToneModel mDefaulAlertModel; // 默认铃音
    /**
     * Row last opened through doCrbtClick; orderSDK and payCallback use it, so ordering relies on
     * doCrbtClick having run first.
     */
    private ColorRingModel currModel;
    /**
     * Model waiting for a real download URL; the case 38 handler fills in its URL and restarts the
     * download.
     */
    private ColorRingModel downCurrModel;
    /**
     * Set types remembered from downloadAlertClick so the delayed URL result can resume the same
     * download.
     */
    private boolean setRingTone;
    private boolean setSmsTone;
    private boolean setAlarmTone;
    private SharePickDialog mDialogSharePick;
    private SendMsgToWXAsyncTask mSendWxMsgTask;
    private MiguDialog mDialogVipTip;
    private MiguDialog centerCrbtDialog;
    /**
     * 0 for color ring, 1 for alert tone, 2 for give; doToneDetailBundle uses it to choose the
     * dialog that opens after details load, then resets it to -1.
     */
    private int mLoginBtnType; // 当前用户进行了哪一个登录操作
    /**
     * Set from the order dialog; payCallback then starts a ring-type alert tone download unless
     * the pay result is 3.
     */
    private boolean mIsAutoDownloadAlertTone = false; // 是否定制成功后自动下载相应的铃音

    private LinearLayout layoutEmptyUnopen;
    private LinearLayout layoutOperate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.friend_tone_activity_layout);
        setActivityTitleType(1);
        // getParent is non-null when this screen is hosted inside another activity; dialogs and
        // toasts then use the host as context.
        mContext = getParent();
        if (mContext == null) {
            mContext = this;
        }
        if (mContext == null) {
            mContext = getApplicationContext();
        }
        tag = TAG_FRIEND_TONE_ACTIVITY;
        setShowBackButton(true);

        // Defaults to false, so the alert tone row stays visible unless the intent asks to hide
        // it.
        boolean fromFriendContact = false;
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mContactModel = (ContactModel) bundle.getParcelable(INTENT_KEY_CONTACT_MODEL);
                fromFriendContact = bundle.getBoolean(FROM_FRIEND_CONTACT, false);
            }
        }

        if (fromFriendContact) {
            LinearLayout layoutFriendAlertTone = (LinearLayout) findViewById(R.id.layoutFriendAlertTone);
            layoutFriendAlertTone.setVisibility(View.GONE);
        }
        // Without a contact the screen cannot work, so it shows a toast and finishes, skipping all
        // widget and adapter setup.
        if (mContactModel == null) {
            Toast.makeText(mContext, R.string.contact_is_null, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Falls back to the phone number when the contact has no display name.
            String title = mContactModel.getDisplayName() == null ? mContactModel.getPhoneNumber() : mContactModel.getDisplayName();
            setTitleName(title);

            initWidgets();

            // Uses the cached status only when it exists. A null status takes the CMCC branch
            // further down instead.
            if (Constants.contactQueried != null && Constants.contactQueried.containsKey(mContactModel.getPhoneNumber())) {
                mConStatuModel = Constants.contactQueried.get(mContactModel.getPhoneNumber());
            }

            // Example: a cached phone contact whose color ring is not opened but whose level is
            // "VIP" is still queried. A non-VIP, unopened one gets the not-opened hint. A
            // non-phone contact has the list hidden.
            if (mConStatuModel != null) {
                if (mConStatuModel.isPhone()) {
                    if (mConStatuModel.isOpenCRBT() || "VIP".equals(mConStatuModel.getLevel())) {
                        startThreadToQueryFriendCrbt(); // 向网关查询好友彩铃
                    } else {
                        setUnOpenCrbt();
                    }
                } else {
                    layoutCrbtList.setVisibility(View.GONE);
                }
            } else { // 还没有好友状态列表，就去网关查询好友彩铃
                if (mContactModel.isCMCC()) { // 如果号码是移动的
                    startThreadToQueryFriendCrbt();
                } else {
                    layoutCrbtList.setVisibility(View.GONE);
                }
            }

            // 好友推介未播放的Id集合
            if (Constants.friendsOrderToneMap != null && Constants.friendsOrderToneMap.containsKey(mContactModel.getPhoneNumber())) {
                mNotifyOrderIdSet = new HashSet<String>();
                Set<MessageOrder> messageSet = Constants.friendsOrderToneMap.get(mContactModel.getPhoneNumber());
                Iterator<MessageOrder> keys = messageSet.iterator();
                while (keys.hasNext()) {
                    MessageOrder itemMessageOrder = keys.next();
                    mNotifyOrderIdSet.add(itemMessageOrder.getCrbtId());
                }
            }

            // The adapter starts with no open row (-1) and reports row button clicks back through
            // viewOnClick.
            mAdapter = new ListRingToneAdapter(mContext, mDataList, false, false);
            mAdapter.setOpenedPosition(mExpandPosition);
            mAdapter.setOrderToneIdSet(mNotifyOrderIdSet);
            mAdapter.setRingListItemOperateClickListener(this);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);

            // Menu names travel with every task and launched screen as the source labels of the
            // action.
            firstMenuName = getString(R.string.tab_name_charts);
            secondMenuName = getString(R.string.friend_tone_set);
        }
    }

    /**
     * Refreshes the contact's alert tone and all row play icons each time the screen returns, for
     * example after the alert tone setting screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateAlertToneInfo();
        updateListPlayState();
        // Lets an open order dialog refresh its monthly state, which may have changed on another
        // screen.
        if (mDialogCrbt != null && mDialogCrbt.isShow()) {
            mDialogCrbt.updateCrbtMonthly();
        }
    }

    /**
     * Must run before any query, because startThreadToQueryFriendCrbt and the list code use these
     * views.
     */
    private void initWidgets() {
        ivRingToneIcon = (ImageView) findViewById(R.id.ivRingToneIcon);
        tvItemTitle = (TextView) findViewById(R.id.tvItemTitle);
        tvItemDesc = (TextView) findViewById(R.id.tvItemDesc);
        ivArrow = (ImageView) findViewById(R.id.ivArrow);

        layoutCrbtList = (LinearLayout) findViewById(R.id.layoutCrbtList);

        layoutOperate = (LinearLayout) findViewById(R.id.my_alert_tone_item_operatelay);
        // Both the operate area and the preview icon route to onClick.
        layoutOperate.setOnClickListener(this);
        ivRingToneIcon.setOnClickListener(this);
        layoutOperate.setOnClickListener(this);

        layoutEmptyUnopen = (LinearLayout) findViewById(R.id.friend_MusicEmpty_lay);
        tvEmpty = (TextView) findViewById(R.id.friend_crbt_empty_hint);
        ivEmpty = (ImageView) findViewById(R.id.friend_crbt_empty_iv);
        BtnRepresent = (Button) findViewById(R.id.friend_crbt_empty_btn);
        layoutEmptyUnopen.setVisibility(View.GONE);

        // The loading view is added as the list footer and starts in state 0 (idle, hidden). State
        // 0 is the only one that lets startThreadToQueryFriendCrbt run.
        mStatuView = new LoadingStatuView(mContext);
        mStatuView.setViewState(0);
        mStatuView.setOnClickListener(this);
        mStatuView.setVisibility(View.GONE);

        TextView tvCrbtTitle = (TextView) findViewById(R.id.tvFriendCrbtTitle);
        tvCrbtTitle.setText(R.string.friend_crbt_title);

        mListView = (ListView) findViewById(R.id.listViewCrbt);
        mListView.addFooterView(mStatuView);
    }

    // 获取当前联系人的铃音模型
    private void getCurrentContactAlertTone() {
        mCurAlertModel = MiguRingUtils.getContactRingTone(mContext, mContactModel);
    }

    // 在UI上更新当前铃音信息
    private void updateAlertInfo() {
        tvItemDesc.setVisibility(View.GONE);
        String itemTitle = getString(R.string.friend_tone_system_default_alert_tone);
        if (mCurAlertModel != null) {
            itemTitle = mCurAlertModel.getMusicName();
            if (MiguRingUtils.isEmpty(mCurAlertModel.getMusicName())) {
                tvItemDesc.setText(mCurAlertModel.getMusicName());
                tvItemDesc.setVisibility(View.VISIBLE);
            }
            ivRingToneIcon.setVisibility(View.VISIBLE);
        } else {
            ivRingToneIcon.setVisibility(View.INVISIBLE);
        }
        tvItemTitle.setText(itemTitle);
    }

    // 开启线程去网关获取好友彩铃
    private void startThreadToQueryFriendCrbt() {
        if (mStatuView.getViewState() == 0) {
            if (!MiguRingUtils.isOnline(mContext)) {
                mStatuView.setVisibility(View.VISIBLE);
                doExceptionIO(0);
            } else {
                // State 1 marks loading, so a repeated call does nothing until setFriendCrbt or an
                // error handler changes the state.
                mStatuView.setViewState(1);
                mStatuView.setVisibility(View.VISIBLE);

                // Cancels a previous query before starting a new one, so only the latest query is
                // kept in mQueryFriendTask.
                if (mQueryFriendTask != null) {
                    mQueryFriendTask.cancel(true);
                    mQueryFriendTask = null;
                }
                // Queries by phone number; the result comes back to handleMessage under code 29.
                mQueryFriendTask = new QueryFriendTonesAsyncTask(mContext, mHandler);
                mQueryFriendTask.execute(mContactModel.getPhoneNumber());
            }
        }
    }

    // 更新铃音列表播放状态
    private void updateAlertTonePlayStatus() {
        boolean isPlaying = false;
        String filePath = null;
        if (mCurAlertModel == null) { // 说明还没有设置自定义铃音
            if (mDefaulAlertModel != null) {
                filePath = mDefaulAlertModel.getFilePath();
            }
        } else {
            filePath = mCurAlertModel.getFilePath();
        }
        if (filePath != null && filePath.equals(Constants.mCurListenUrl)) {
            isPlaying = true;
        }
        if (isPlaying) {
            ivRingToneIcon.setImageResource(R.drawable.icon_stop);
        } else if (filePath == null) {
            ivRingToneIcon.setImageResource(R.drawable.icon_play_disable);
            ivArrow.setImageResource(R.drawable.arrow);
        } else {
            ivRingToneIcon.setImageResource(R.drawable.icon_play);
            ivArrow.setImageResource(R.drawable.arrow);
        }

    }

    // 联系人功能空的铃音提示
    private void setEmptyCrbt() {
        mStatuView.setViewState(0);
        mStatuView.setVisibility(View.GONE);

        layoutEmptyUnopen.setVisibility(View.VISIBLE);
        tvEmpty.setText(R.string.friend_crbt_isempty_hint);
        ivEmpty.setImageResource(R.drawable.friend_tone_empty);// 加载彩铃空图标
        BtnRepresent.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    // 联系人功能未开通的铃音提示
    private void setUnOpenCrbt() {
        mStatuView.setViewState(0);
        mStatuView.setVisibility(View.GONE);

        layoutEmptyUnopen.setVisibility(View.VISIBLE);
        tvEmpty.setText(R.string.friend_crbt_isnoOpen_hint);
        ivEmpty.setImageResource(R.drawable.friend_tone_notopen);// 加载彩铃未开通图标
        BtnRepresent.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    // 展现好友彩铃列表
    private void setFriendCrbt(Bundle bundle) {
        if (bundle != null) {
            String status = bundle.getString("status");
            String desc = bundle.getString("desc");
            // Status 3000010 appends any returned rows and hides the footer. 3000011 shows the
            // empty hint and 3100011 the not-opened hint. Any other status shows desc in a toast
            // and sets footer state 3, which onClick accepts as a retry.
            if (status != null && "3000010".equals(status)) {
                List<ColorRingModel> dataList = bundle.getParcelableArrayList("resultList");
                if (dataList != null && dataList.size() > 0) {
                    mDataList.addAll(dataList);
                    mAdapter.setRingList(mDataList);
                    mAdapter.notifyDataSetChanged();
                }

                mStatuView.setViewState(0);
                mStatuView.setVisibility(View.GONE);
            } else if (status != null && "3000011".equals(status)) {
                setEmptyCrbt();
            } else if (status != null && "3100011".equals(status)) {
                setUnOpenCrbt();
            } else {
                Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
                mStatuView.setViewState(3);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Retry is offered only for error states 3, 5 and 6. The state is reset to 0 first because
        // startThreadToQueryFriendCrbt only runs from 0.
        if (v == mStatuView) {
            if (mStatuView.getViewState() == 3
                    || mStatuView.getViewState() == 5
                    || mStatuView.getViewState() == 6) {
                mStatuView.setViewState(0);
                startThreadToQueryFriendCrbt();
            }
        } else if (v == ivRingToneIcon) {
            // 当前铃音试听
            String filePath = null;
            if (mCurAlertModel == null) { // 说明还没有设置好友铃音
                if (mDefaulAlertModel != null) {
                    filePath = mDefaulAlertModel.getFilePath();
                }
            } else {
                filePath = mCurAlertModel.getFilePath();
            }
            // 正在播放
            if (filePath != null && Constants.mCurListenUrl != null && Constants.mCurListenUrl.equals(filePath)) {
                stopPlayMusic(TAG_FRIEND_TONE_ACTIVITY);
                updateAlertTonePlayStatus();
            } else { // 如果当前有音乐播放，则先停止播放试听列表的音乐
                if (Constants.mCurListenUrl != null) {
                    stopPlayMusic(TAG_FRIEND_TONE_ACTIVITY);
                }
                if (MiguRingUtils.isEmpty(filePath)) {
                    Toast.makeText(mContext, R.string.tip_music_can_not_play, Toast.LENGTH_SHORT).show();
                } else {
                    // Position 0 is passed because this tone is not a list row.
                    playMusic(filePath, null, tag, 0);
                    // Records the tone that is playing for the now-playing display: the custom
                    // tone if set, else the default.
                    if (mCurAlertModel == null) {
                        if (mDefaulAlertModel != null) {
                            MiguRingUtils.setNavPlayData(mDefaulAlertModel);
                        }
                    } else {
                        MiguRingUtils.setNavPlayData(mCurAlertModel);
                    }
                    updateAlertTonePlayStatus();
                    // 统计播放点击率
                    MiguRingUtils.writeActionLog(mContext, R.string.mobstat_play, R.string.mobstat_friend_tone);
                    // Refreshes the rows so any row that was playing shows as stopped.
                    updateListPlayState();
                }
            }
        } else if (v == layoutOperate) {
            // 联系人的contacts_id或raw_contacts_id为空时，不允许进行编辑
            if (MiguRingUtils.isEmpty(mContactModel.getContactId()) || MiguRingUtils.isEmpty(mContactModel.getRawContactsId())) {
                Toast.makeText(this, R.string.friend_cant_set_ringtone, Toast.LENGTH_SHORT).show();
            } else {
                String filePath = null;
                if (mCurAlertModel == null) { // 说明还没有设置自定义铃音
                    if (mDefaulAlertModel != null) {
                        filePath = mDefaulAlertModel.getFilePath();
                    }
                } else {
                    filePath = mCurAlertModel.getFilePath();
                }
                // When no custom tone is set, both the path and the id go out as empty strings,
                // even if a default tone path exists.
                String toneId = (mCurAlertModel == null ? "" : mCurAlertModel.getId() == null ? "" : mCurAlertModel.getId());
                Bundle bundle = new Bundle();
                bundle.putParcelable("intent_key_contact_model", mContactModel);
                bundle.putInt("intent_key_ring_type", 6);
                bundle.putString("intent_key_file_path", mCurAlertModel == null ? "" : filePath);
                bundle.putString("intent_key_toneid", mCurAlertModel == null ? "" : toneId);
                // Request code 125 makes onActivityResult reload the contact's tone when the
                // setting screen returns RESULT_OK.
                ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_SET_ALERT_TONE, bundle, 125, null);

                MiguRingUtils.writeActionLog(mContext, R.string.mobstat_set_friend_alerttone, R.string.mobstat_friend_tone);
            }
        }
    }

    @Override
    public void onBackBtnClick(View v) {
        super.onBackBtnClick(v);
        // 取消查询任务
        destory();
    }

    /**
     * Handles the messages that the background tasks and the player post to mHandler, one case per
     * what code.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 26:
            doOrderCrbtResult(msg.getData());
            break;
        case 22:
            doToneDetailBundle(msg.getData());
            break;
        // Delayed auto-preview scheduled by onItemClick. It plays only if the same row is still
        // expanded, so collapsing or switching rows within the delay drops it. The true last
        // argument also suppresses error toasts.
        case 4: // 列表项展开后自动试听
            int position = msg.arg1;
            if (mExpandPosition != -1 && position == mExpandPosition) {
                doPlayIconClick(null, mExpandPosition, false, true);
            }
            break;
        case 29:// 获取到好友彩铃
            Bundle bundle = msg.getData();
            setFriendCrbt(bundle);
            break;
        // After a successful login, details for the expanded row are reloaded, and mLoginBtnType
        // picks the dialog that follows.
        case 13:// 登录成功
            if (UserProfile.getInstance().isLogin()) {
                if (mDialogCrbt != null) {
                    mDialogCrbt.dismissDialog();
                }
                ColorRingModel model = mAdapter.getItem(mExpandPosition);
                if (model != null) {
                    startTheadToLoadToneInfo(model.getCrbtId(), model.getAlertToneId(), mExpandPosition);
                }
            }
            break;
        // Share result from the WeChat task: 1 general failure, 2 version problem, 3 not
        // installed. 0 shows no toast.
        case 68:
            if (msg.getData() != null) {
                int state = msg.getData().getInt("sendToWxResult");
                if (state != 0) {
                    if (state == 1) {
                        Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
                    } else if (state == 2) {
                        Toast.makeText(mContext, R.string.share_weixin_version_false, Toast.LENGTH_SHORT).show();
                    } else if (state == 3) {
                        Toast.makeText(mContext, R.string.share_weixin_not_installed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
        // Result of the GENERALTONE URL lookup. On 3500000 the URL is stored on downCurrModel and
        // downloadAlertClick runs again with isGenera true, which skips the lookup branch so it
        // cannot loop.
        case 38:
            dismissProgressDialog();
            if (msg.getData() != null) {
                String status = msg.getData().getString("status");
                String desc = msg.getData().getString("desc");
                if ("3500000".equals(status)) {
                    String downloadUrl = msg.getData().getString("downloadUrl");
                    downCurrModel.setAlertToneDownloadUrl(downloadUrl);
                    downloadAlertClick(downCurrModel, setRingTone, setSmsTone, setAlarmTone, null, true);
                } else {
                    Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        // Player buffering events map to Constants.bufferState values 3, 0, 1 and 2, and each one
        // redraws the visible rows; code 46 also reports the failure.
        case 43:
            Constants.bufferState = 3;
            updateListPlayState();
            break;
        case 44:
            Constants.bufferState = 0;
            updateListPlayState();
            break;
        case 45:
            Constants.bufferState = 1;
            updateListPlayState();
            break;
        case 46:
            Constants.bufferState = 2;
            updateListPlayState();
            Toast.makeText(mContext, R.string.tip_music_buffer_fail, Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }

    /**
     * With a progress dialog for details (2) or ordering (3), network errors close it with a
     * toast. Otherwise the footer goes to state 5, which onClick retries.
     */
    @Override
    protected void doExceptionNet(int asytaskKey) {
        if (mPsbDialogType == 2 || mPsbDialogType == 3) {
            dismissProgressDialog();
            mPsbDialogType = -1;
            Toast.makeText(mContext, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
        } else {
            mStatuView.setViewState(5);
        }
    }

    /**
     * Same as doExceptionNet, but the footer goes to state 6; startThreadToQueryFriendCrbt also
     * calls this when the device is offline.
     */
    @Override
    protected void doExceptionIO(int asytaskKey) {
        if (mPsbDialogType == 2 || mPsbDialogType == 3) {
            dismissProgressDialog();
            mPsbDialogType = -1;
            Toast.makeText(mContext, R.string.tip_net_io_exception, Toast.LENGTH_SHORT).show();
        } else {
            mStatuView.setViewState(6);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destory();
    }

    // 资源释放
    private void destory() {
        if (mQueryFriendTask != null && !mQueryFriendTask.isCancelled()) {
            mQueryFriendTask.cancel(true);
            mQueryFriendTask = null;
        }
    }

    /**
     * Tapping a row clears its recommendation mark. A RINGBOX row opens its detail screen and is
     * not expanded. Any other row toggles its holder between states 1 and 2 and becomes the single
     * expanded row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ColorRingModel model = mAdapter.getItem(position);
        if (model != null) {
            String crbtId = model.getCrbtId();
            // 如果集合有数据，而且点击项的彩铃ID在集合中，移除对应的数据
            if (mNotifyOrderIdSet != null && !mNotifyOrderIdSet.isEmpty() && !MiguRingUtils.isEmpty(crbtId)) {
                if (mNotifyOrderIdSet.contains(crbtId)) {
                    mNotifyOrderIdSet.remove(crbtId);
                }
            }
            if ("RINGBOX".equals(model.getToneType())) { // 如果是炫铃则直接跳转到详情
                Bundle bundle = new Bundle();
                bundle.putParcelable("intentKeyCrbtModel", model);
                bundle.putString("intentKeyFrom", FriendToneActivity.class.toString());
                bundle.putString("firstMenuName", firstMenuName);
                bundle.putString("secondMenuName", secondMenuName);
                ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_MUSIC_BOX_DETAIL, bundle, 0, null);
                MiguRingUtils.writeActionLog(mContext, R.string.mobstat_view_ringbox_detail, R.string.mobstat_friend_tone);
            } else {
                Object obj = view.getTag();
                if (obj != null && obj instanceof RingToneItemHolder) {
                    RingToneItemHolder holder = (RingToneItemHolder) obj;
                    if (holder.getItemState() == 1) {
                        holder.setItemState(2, true);
                        holder.getLinePgsBar().setVisibility(View.VISIBLE);
                    } else if (holder.getItemState() == 2) {
                        holder.setItemState(1, true);
                        holder.getLinePgsBar().setVisibility(View.INVISIBLE);
                    }
                }

                // Tapping the expanded row again only collapses it; no auto-preview is scheduled.
                if (mExpandPosition != -1 && mExpandPosition == position) { // 当前展开和点击的项是同一项
                    mExpandPosition = -1;
                    mAdapter.setOpenedPosition(mExpandPosition);
                } else {
                    if (mExpandPosition != -1) {
                        // The old open row is found by its position relative to the first visible
                        // one. Example: open row 7 with first visible row 5 gives child 2. If that
                        // row has scrolled away, getChildAt returns null and it is skipped.
                        int firstVisiblePosition = parent.getFirstVisiblePosition();
                        View opendedView = parent.getChildAt(mExpandPosition - firstVisiblePosition);

                        if (opendedView != null && opendedView.getTag() != null) {
                            ((RingToneItemHolder) opendedView.getTag()).getLinePgsBar().setVisibility(View.VISIBLE);
                            ((RingToneItemHolder) opendedView.getTag()).getBackPgsBar().setProgress(0);
                            ((RingToneItemHolder) opendedView.getTag()).setItemState(2, true);
                        }
                    }
                    mExpandPosition = position;
                    mAdapter.setOpenedPosition(mExpandPosition);
                    MiguRingUtils.smoothScrollListView(mListView, position);

                    // Auto-preview waits for the expand animation time and carries the position,
                    // so handleMessage case 4 can check that the row is still open.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 4;
                    msg.arg1 = mExpandPosition;
                    mHandler.sendMessageDelayed(msg, getResources().getInteger(R.integer.animation_listview_item_duration));
                }
            }
        }
    }

    // 设置列表当前播放状态
    private void updateListPlayState() {
        int first = mListView.getFirstVisiblePosition();
        int end = mListView.getLastVisiblePosition();
        for (int i = 0; i <= (end - first); i++) {
            View childView = mListView.getChildAt(i);
            if (childView != null) {
                Object tag = childView.getTag();
                // 如果是RingToneItemHolder，而且当前铃音不是炫铃，需要处理铃音试听
                if (tag != null && tag instanceof RingToneItemHolder) {
                    RingToneItemHolder holder = (RingToneItemHolder) tag;
                    if (!"RINGBOX".equals(holder.getToneType())) {
                        MiguRingUtils.handleListen(mContext, holder, holder.getListenUrl(), holder.getFullListenUrl(), null, holder.isDiyTone());
                    }
                }
            }
        }
    }

    /**
     * mDialogAlert always gets the result first, so it can read a contact picked through
     * gotoSelectContact.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDialogAlert != null) {
            mDialogAlert.parseSelectContactCallBack(requestCode, resultCode, data);
        }
        if (requestCode == 125 && resultCode == RESULT_OK) { // 设置完毕了好友振铃音
            updateAlertToneInfo();
        } else if (requestCode == 12 && resultCode == RESULT_OK) {// 从登录界面返回
            if (UserProfile.getInstance().isLogin()) {
                if (mDialogCrbt != null) {
                    mDialogCrbt.dismissDialog();
                }
                ColorRingModel model = mAdapter.getItem(mExpandPosition);
                if (model != null) {
                    startTheadToLoadToneInfo(model.getCrbtId(), model.getAlertToneId(), mExpandPosition);
                }
            }
        }
        // Redrawn on every result, because playback may have stopped while the other screen was
        // open.
        updateAlertTonePlayStatus();
    }

    // 更新好友振铃音
    private void updateAlertToneInfo() {
        getCurrentContactAlertTone();
        updateAlertInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Also refreshes the preview icon whenever focus returns, for example after a dialog
        // closes.
        updateAlertTonePlayStatus();
    }

    @Override
    public void onPlayStop(String key) {
        if (!(TAG_FRIEND_TONE_ACTIVITY.equals(key))) {
            String filePath = null;
            if (mCurAlertModel == null) { // 说明还没有设置自定义铃音
                if (mDefaulAlertModel != null) {
                    filePath = mDefaulAlertModel.getFilePath();
                }
            } else {
                filePath = mCurAlertModel.getFilePath();
            }
            if (filePath == null) {
                ivRingToneIcon.setImageResource(R.drawable.icon_play_disable);
                ivArrow.setImageResource(R.drawable.arrow);
            } else {
                ivRingToneIcon.setImageResource(R.drawable.icon_play);
                ivArrow.setImageResource(R.drawable.arrow);
            }
            updateListPlayState();
        }
    }

    @Override
    public void onPlayCompletion() {
        String filePath = null;
        if (mCurAlertModel == null) { // 说明还没有设置自定义铃音
            if (mDefaulAlertModel != null) {
                filePath = mDefaulAlertModel.getFilePath();
            }
        } else {
            filePath = mCurAlertModel.getFilePath();
        }
        if (filePath == null) {
            ivRingToneIcon.setImageResource(R.drawable.icon_play_disable);
            ivArrow.setImageResource(R.drawable.arrow);
        } else {
            ivRingToneIcon.setImageResource(R.drawable.icon_play);
            ivArrow.setImageResource(R.drawable.arrow);
        }
        updateListPlayState();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Turns on the base class's player broadcast handling every time the screen becomes
        // visible.
        setNeedPlayerBroadcastReceiver(true);
    }

    /**
     * Shares the expanded row, not the row whose button was clicked. The share URL comes from
     * getShareUrlAddress with channel argument 2 and goes into the hidden text.
     */
    public void onSinaWeiboViewClick() {
        ColorRingModel model = mAdapter.getItem(mExpandPosition);
        if (model != null) {
            Intent intent = new Intent(this, ShareSinaActivity.class);
            Bundle bundle = new Bundle();
            String toneName = model.getToneName();
            String initialText = getString(R.string.share_content_for_weibo, toneName);
            String hidenText = MiguRingUtils.getShareUrlAddress(model.getToneType(), model.getCrbtId(), model.getAlertToneId(),
                    model.getNetworkToneId(), model.getSongDIYIdWithPrefix(), 2, false, false, null);
            bundle.putString("initialText", initialText);
            bundle.putString("hidenText", hidenText);
            intent.putExtras(bundle);
            startActivity(intent);
            MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_sina_weibo, R.string.mobstat_friend_tone);
        }
    }

    @Override
    public void vipOnClick() {
        ActivityManager.gotoActivity(mContext, 53, null, 0, null);
    }

    @Override
    public void orderCrbtClick(ColorRingModel toneModel, boolean isAddPlaylist, boolean isAutoDownloadAlertTone, String mPrice) {
        currPrice = mPrice;
        mIsAutoDownloadAlertTone = isAutoDownloadAlertTone;
        mLoginBtnType = 0;
        String toneType = toneModel.getToneType();
        if (userIsLogin(toneType)) {
            if (UserProfile.getInstance().isNeedBindPhone()) {
                showPhoneBindDialog(this);
                return;
            }
            isOrderCrbting = true;
            // 处理diy类型的提示
            if ("DIY".equals(toneType)) {
                UserModel model = UserProfile.getInstance().getUserModel();
                if (model != null) {
                    String musicVipType = model.getMusicVipType();
                    if (model.isOpenDIYMonthly() || "VIP".equals(musicVipType)) {
                        isOrderCrbting = true;
                    } else {
                        if (model.isCenterCrbtGateway()) {// 中心网关订购的省份,弹出订购包月页面
                            isOrderCrbting = false;
                            // 跳转到包月订购
                            Bundle bundle = new Bundle();
                            bundle.putString("firstMenuName", secondMenuName);
                            ActivityManager.gotoActivity(mContext, 87, bundle, 0, null);
                            return;
                        } else {// not vip diy
                            isOrderCrbting = false;
                            createCenterCrbtDialog(R.string.sub_diy_dialog_putong, new String[] { "确定" });
                        }
                    }
                }
            }
            if (isOrderCrbting) {
                // Type 3 makes cancelling the progress dialog stop the order task in onCancel.
                mPsbDialogType = 3;
                showProgressDialog(mContext, null, getString(R.string.tip_ordering_tone), true);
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
                // Arguments are crbtId, type, the fixed "123", song name, singer, an empty
                // recommend source and the expanded position, with nulls sent as empty strings.
                // The result comes back as code 26.
                mOrderToneTask.execute(toneModel.getCrbtId() == null ? "" : toneModel.getCrbtId(), // 音乐ID
                        toneModel.getToneType() == null ? "" : toneModel.getToneType(), // 订购类型
                        "123", songName == null ? "" : songName, singerName == null ? "" : singerName,
                        "", // 推荐来源ID，为空
                        String.valueOf(mExpandPosition)); // 当前列表项位置
            }
        }
        // Logged on every order click, even when login or membership checks stop the order.
        MiguRingUtils.writeActionLog(mContext, R.string.mobstat_crbt_order, R.string.mobstat_friend_tone);
    }

    /**
     * Created once and reused. The text content is fixed here, and onButtonClick closes the dialog
     * on its first button.
     */
    private void createCenterCrbtDialog(int contentResId, String[] btns) {
        if (centerCrbtDialog == null) {
            centerCrbtDialog = new MiguDialog(this, 2);
            centerCrbtDialog.setTitle(R.string.tip_title);
        }
        centerCrbtDialog.setTextContent("尊敬的用户，您所在的省还未正式推出收费版彩铃DIY包月服务，敬请期待!");
        centerCrbtDialog.setButtonTextArray(btns);
        centerCrbtDialog.showDialog();
        centerCrbtDialog.setButtonOnClickListener(this);
    }

    @Override
    public void cancelOrderCrbtClick() {
        if (mDialogCrbt != null) {
            mDialogCrbt.dismissDialog();
        }
        mLoginBtnType = -1;
    }

    @Override
    public void downloadAlertClick(ColorRingModel crbtModel, boolean ringTone, boolean smsTone, boolean alarmTone, ArrayList<ContactModel> contactList,
            boolean isGenera) {
        setRingTone = ringTone;
        setSmsTone = smsTone;
        setAlarmTone = alarmTone;
        String toneType = crbtModel.getToneType();
        // toneType is used without a null check, so the model must carry a tone type.
        if (!isGenera && toneType.equals("GENERALTONE")) {
            downCurrModel = crbtModel;
            if (downloadTask != null) {
                downloadTask.cancel(true);
                downloadTask = null;
            }
            // The connection type is sent with the lookup because the task treats cmwap
            // connections separately.
            String netType = MiguRingUtils.getConnectTypeName(this);
            boolean isCmwap = false;
            if (netType != null && netType.equals("cmwap")) {
                isCmwap = true;
            }
            downloadTask = new GetDownloadUrlAsyncTask(mHandler, isCmwap, this);
            downloadTask.setMenuName(firstMenuName, secondMenuName);
            downloadTask.execute(crbtModel.getAlertToneId(), "123");
        } else {
            // URL choice: the alert tone download URL, else the network tone URL for NETWORKTONE
            // or the listen URL for DIY. Only a non-empty URL starts a download; the alert dialog
            // is closed either way.
            String downUrl = crbtModel.getAlertToneDownloadUrl();
            if (MiguRingUtils.isEmpty(downUrl)) {
                if ("NETWORKTONE".equals(toneType)) { // 如果是网络铃音，使用网络铃音地址进行下载
                    downUrl = crbtModel.getNetworkToneDownloadUrl();
                } else if ("DIY".equals(toneType)) {
                    downUrl = crbtModel.getListenUrl();
                }
            }

            if (!MiguRingUtils.isEmpty(downUrl)) {
                // The three booleans become the set type string that the download uses to apply
                // the tone.
                String sets = ToneSettingTools.traSetTypesToString(ringTone, smsTone, alarmTone);
                MiguRingUtils.splitString(downUrl);
                String downUrl_t;
                if (toneType.equals("GENERALTONE")) {
                    downUrl_t = downUrl;
                } else {
                    downUrl_t = MiguRingUtils.splitString(downUrl);
                }
                // Contacts chosen in the alert dialog go with the download, so the tone can be
                // applied to them.
                MiguRingUtils.startToDownload(mContext, crbtModel, downUrl_t, sets, mDialogAlert != null ? mDialogAlert.getChooseContactList() : null,
                        firstMenuName, secondMenuName, mExpandPosition);
            }
            if (mDialogAlert != null) {
                mDialogAlert.dismissDialog();
                mLoginBtnType = 1;
                MiguRingUtils.writeActionLog(mContext, R.string.mobstat_alerttone_download, R.string.mobstat_friend_tone);
            }
        }

    }

    @Override
    public void cancelDownloadAlertClick() {
        if (mDialogAlert != null) {
            mDialogAlert.dismissDialog();
        }
        mLoginBtnType = -1;
    }

    @Override
    public void viewOnClick(View contentView, View clickView, int listPosition, int operateViewType) {
        if (262 == operateViewType) { // 当前播放或暂停按钮
            Object obj = clickView.getTag();
            if (obj != null) {
                // The play button's tag chooses the mode: 2 plays the clip preview and 1 plays the
                // full song.
                int tag = (Integer) obj;
                if (2 == tag) {
                    doPlayIconClick(contentView, listPosition, false, false);
                } else if (1 == tag) {
                    doPlayIconClick(contentView, listPosition, true, false);
                }
            }
        } else if (257 == operateViewType) { // 点彩按钮
            doCrbtClick(contentView, listPosition);
        } else if (258 == operateViewType) { // 设振按钮
            doAlertToneClick(contentView, listPosition);
        } else if (259 == operateViewType) {// 赠送按钮
            doGiveClick(contentView, listPosition);
        } else if (260 == operateViewType) {// 分享View
            doShareClick(contentView, listPosition);
        } else if (261 == operateViewType) {// 全曲试听
            doFullSongClick(contentView, listPosition);
        }
    }

    // 处理列表项播放或暂停按钮的点击事件
    private void doPlayIconClick(View contentView, int listPosition, boolean isButtonFullSongClick, boolean isVisibleOperateLayout) {
        ColorRingModel model = mAdapter.getItem(listPosition);
        if (model != null) {
            String listenUrl;
            String id;
            if ("NETWORKTONE".equals(model.getToneType())) { // 如果是网络铃音，试听当前铃音的网络铃音地址
                listenUrl = model.getNetworkToneDownloadUrl();
                id = model.getNetworkToneId();
            } else {
                if (isButtonFullSongClick) { // 如果是歌曲全曲试听点击触发
                    listenUrl = model.getFullSongListenUrl();
                } else {
                    listenUrl = model.getListenUrl();
                }
                id = model.getCrbtId();
            }
            // 当前播放的地址
            final String currentListenUrl = Constants.mCurListenUrl;
            // Auto-preview (isVisibleOperateLayout) does not stop first. It stops only once it
            // knows another URL will play, so a URL that is already playing keeps going.
            if (!isVisibleOperateLayout) {
                stopPlayMusic(TAG_FRIEND_TONE_ACTIVITY); // 先停止当前的播放项
            }
            // 如果当前点击项和需要播放的项不一致，则开始播放点击项的试听
            if (currentListenUrl == null || !currentListenUrl.equals(listenUrl)) {
                if (MiguRingUtils.isEmpty(listenUrl)) {
                    if (!isVisibleOperateLayout) {
                        Toast.makeText(mContext, R.string.tip_music_can_not_play, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // Preview needs mounted external storage; without it nothing plays.
                if (!(Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
                    if (!isVisibleOperateLayout) {
                        Toast.makeText(mContext, R.string.tip_sdcard_cannot_use, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                if (isVisibleOperateLayout) {
                    stopPlayMusic(TAG_FRIEND_TONE_ACTIVITY);
                }
                // The global current URL is set before playMusic so that updateAlertTonePlayStatus
                // and updateListPlayState, called next, see this row as playing.
                Constants.mCurListenUrl = listenUrl;
                playMusic(listenUrl, id, tag, listPosition);
                // 保存当前播放铃音信息
                MiguRingUtils.setNavPlayData(model);
                MiguRingUtils.writeActionLog(mContext, R.string.mobstat_play, R.string.mobstat_friend_tone);
                updateAlertTonePlayStatus();
            }
            // 设置列表项当前状态
            updateListPlayState();
        }
    }

    // 处理点彩按钮
    private void doCrbtClick(View contentView, int listPosition) {
        mLoginBtnType = 0;
        currModel = mAdapter.getItem(listPosition);
        if (currModel != null) {
            ColorRingModel showModel = getCacheColorRingModel(currModel);
            if (showModel != null) { // 已经获取到详细信息
                if (mDialogCrbt == null) {
                    mDialogCrbt = new ListViewCrbtDialog(mContext);
                    mDialogCrbt.setListViewDialogOnClickListener(this);
                }
                if (currModel.getToneType().equals("DIY")) {
                    mDialogCrbt.setDiy(true);
                } else {
                    mDialogCrbt.setDiy(false);
                }
                // Download URL choice: GENERALTONE takes the detail's download URL, NETWORKTONE
                // its network tone URL, DIY its listen URL, and other types the row's alert tone
                // URL.
                String downloadUrl = currModel.getAlertToneDownloadUrl();
                if ("GENERALTONE".equals(currModel.getToneType())) {
                    downloadUrl = showModel.getDownloadUrl();
                }
                if ("NETWORKTONE".equals(currModel.getToneType())) { // 如果是网络铃音，使用网络铃音地址进行下载
                    downloadUrl = currModel.getNetworkToneDownloadUrl();
                } else if ("DIY".equals(currModel.getToneType())) {
                    downloadUrl = currModel.getListenUrl();
                }
                mDialogCrbt.showDialog(showModel, downloadUrl);
            } else {
                startTheadToLoadToneInfo(currModel.getCrbtId(), currModel.getAlertToneId(), listPosition);
            }
        }
    }

    // 处理设振按钮的点击事件
    private void doAlertToneClick(View contentView, int listPosition) {
        mLoginBtnType = 1;
        boolean showAlertToneDialog = false;
        ColorRingModel model = mAdapter.getItem(listPosition);
        if (model != null) {
            String toneType = model.getToneType();
            if ("NETWORKTONE".equals(toneType) || "DIY".equals(toneType)) {// 对diy音乐和网络铃音的设振操作
                showAlertToneDialog = true;
            } else {
                if (MiguRingUtils.isEmpty(model.getAlertToneDownloadUrl())) {
                    Toast.makeText(mContext, R.string.tip_current_alert_tone_cannot_download, Toast.LENGTH_SHORT).show();
                } else {
                    showAlertToneDialog = true;
                }
            }
        }
        if (showAlertToneDialog) {
            if (mDialogAlert == null) {
                mDialogAlert = new ListViewAlertToneDialog(mContext);
                mDialogAlert.setListViewDialogOnClickListener(this);
            }
            mDialogAlert.showDialog(model);
        }
    }

    /**
     * Returns cached details for the model, or null. A logged-in user reads the login map only if
     * the validId matches the one that filled it; a different user clears it. Logged out, the
     * login map is cleared and the unlogin map is read. Example: user A logs out and user B logs
     * in, so the ids differ, null is returned and details are reloaded.
     */
    private ColorRingModel getCacheColorRingModel(ColorRingModel model) {
        ColorRingModel cachedModel = null;
        if (model != null) {
            String key = MiguRingUtils.getDetailMapKeyForModel(model.getCrbtId(), model.getAlertToneId(), model.getNetworkToneId());
            if (UserProfile.getInstance().isLogin()) {
                if (!MiguRingUtils.isEmpty(mLoginValidId) && UserProfile.getInstance().getUserModel().getValidId().equals(mLoginValidId)) {
                    if (mDetailMap_login != null && mDetailMap_login.containsKey(key)) {
                        cachedModel = mDetailMap_login.get(key);
                    }
                } else {
                    mLoginValidId = null;
                    if (mDetailMap_login != null && !mDetailMap_login.isEmpty()) {
                        mDetailMap_login.clear();
                    }
                }
            } else {
                mLoginValidId = null;
                if (mDetailMap_login != null && !mDetailMap_login.isEmpty()) {
                    mDetailMap_login.clear();
                }
                if (mDetailMap_unlogin != null && mDetailMap_unlogin.containsKey(key)) {
                    cachedModel = mDetailMap_unlogin.get(key);
                }
            }
        }
        return cachedModel;
    }

    /**
     * mLoginBtnType 2 makes a detail reload end in the give flow. Giving needs login
     * (userIsLogin), a bound phone, and cached or freshly loaded details.
     */
    private void doGiveClick(View contentView, int listPosition) {
        mLoginBtnType = 2;
        // 判断是否为会员
        ColorRingModel model = mAdapter.getItem(listPosition);
        String toneType = model.getToneType();
        if (userIsLogin(toneType)) {
            if (UserProfile.getInstance().isNeedBindPhone()) {
                showPhoneBindDialog(this);
                return;
            }
            if (model != null) {
                ColorRingModel showModel = getCacheColorRingModel(model);
                if (showModel != null) { // 已经获得铃音详情，需要判断是否是会员，然后判断彩铃可被赠送还是振铃可被赠送
                    // A tone with a color ring id but no alert tone id can only be given as a
                    // color ring. A user who is neither VIP nor color ring open is then asked to
                    // open the service.
                    if ((MiguRingUtils.isEmpty(showModel.getAlertToneId()) && !MiguRingUtils.isEmpty(showModel.getCrbtId()))
                            && !"VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())
                            && !UserProfile.getInstance().getUserModel().isOpenCrbt()) {
                        showConfirmOpenVipDialog();
                        return;
                    } else {
                        jumpToGiveActivity(showModel);
                    }
                } else {
                    startTheadToLoadToneInfo(model.getCrbtId(), model.getAlertToneId(), listPosition);
                }
            }
        }
        MiguRingUtils.writeActionLog(mContext, R.string.mobstat_give_tone, R.string.mobstat_friend_tone);
    }

    /**
     * The picker is created once. The chosen target arrives in onShareItemClick, which shares the
     * expanded row, not listPosition.
     */
    private void doShareClick(View contentView, int listPosition) {
        if (mDialogSharePick == null) {
            mDialogSharePick = new SharePickDialog(mContext);
            mDialogSharePick.setListener(this);
        }
        ColorRingModel model = mAdapter.getItem(listPosition);
        if (model != null) {
            mDialogSharePick.showShareDialog(model.getToneName(), model.getSingerName());
        }
        MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share, R.string.mobstat_friend_tone);
    }

    // 处理全曲试听按钮的点击事件
    private void doFullSongClick(View contentView, int listPosition) {
        // Same as the play button in full-song mode, with its own statistics entry.
        doPlayIconClick(contentView, listPosition, true, false);
        MiguRingUtils.writeActionLog(mContext, R.string.mobstat_listen_allsong, R.string.mobstat_friend_tone);
    }

    /**
     * Closes any order dialog, shows a loading dialog of type 2 that onCancel can abort, and
     * replaces any running detail task. Null ids are sent as empty strings, and the result arrives
     * as code 22.
     */
    private void startTheadToLoadToneInfo(String crbtId, String alertToneId, int listPosition) {
        if (mDialogCrbt != null) {
            mDialogCrbt.dismissDialog();
        }
        mPsbDialogType = 2;
        showProgressDialog(mContext, null, getString(R.string.tip_loading_data), true);
        if (mToneDetailTask != null) {
            mToneDetailTask.stopTask();
            mToneDetailTask.cancel(true);
            mToneDetailTask = null;
        }

        mToneDetailTask = new ShowToneDetailAsyncTask(mContext, true, mHandler);
        crbtId = crbtId == null ? "" : crbtId;
        alertToneId = alertToneId == null ? "" : alertToneId;
        mToneDetailTask.setMenuName(firstMenuName, secondMenuName);
        mToneDetailTask.execute(crbtId, alertToneId, null, String.valueOf(listPosition));
    }

    /**
     * Status 3000009 caches the details and then opens the dialog chosen by mLoginBtnType. Any
     * other status shows desc in a long toast.
     */
    private void doToneDetailBundle(Bundle bundle) {
        dismissProgressDialog();
        mPsbDialogType = -1;
        if (bundle != null) {
            String status = bundle.getString("status");
            String desc = bundle.getString("desc");
            if ("3000009".equals(status)) { // 获取到详细信息成功
                mStatuView.setViewState(0);
                ColorRingModel showCrbtModel = (ColorRingModel) bundle.getParcelable("result");
                if (showCrbtModel != null) {
                    // The cache key is built from the expanded row's model, the same ids
                    // getCacheColorRingModel uses, so a later click on that row finds the entry.
                    // No expanded row means the result is dropped.
                    ColorRingModel preModel = mAdapter.getItem(mExpandPosition);
                    if (preModel == null) {
                        return;
                    }
                    String key = MiguRingUtils.getDetailMapKeyForModel(preModel.getCrbtId(), preModel.getAlertToneId(), preModel.getNetworkToneId());
                    // Copies the row's tone type onto the details, because the DIY check and later
                    // dialogs read the type from this object.
                    showCrbtModel.setToneType(preModel.getToneType());
                    // 保存获取到的详情
                    if (UserProfile.getInstance().isLogin()) {
                        // Records whose login the cache belongs to; getCacheColorRingModel
                        // compares against it.
                        mLoginValidId = UserProfile.getInstance().getUserModel().getValidId();
                        if (mDetailMap_login == null) {
                            mDetailMap_login = new HashMap<String, ColorRingModel>();
                        }
                        mDetailMap_login.put(key, showCrbtModel);
                    } else {
                        if (mDetailMap_unlogin == null) {
                            mDetailMap_unlogin = new HashMap<String, ColorRingModel>();
                        }
                        mDetailMap_unlogin.put(key, showCrbtModel);
                    }

                    if (mLoginBtnType == 0) {
                        if (mDialogCrbt == null) {
                            mDialogCrbt = new ListViewCrbtDialog(mContext);
                            mDialogCrbt.setListViewDialogOnClickListener(this);
                        }
                        if (showCrbtModel.getToneType().equals("DIY")) {
                            mDialogCrbt.setDiy(true);
                        } else {
                            mDialogCrbt.setDiy(false);
                        }
                        // The order dialog gets the row's alert tone download URL, or its listen
                        // URL for DIY.
                        String downloadUrl = preModel.getAlertToneDownloadUrl();
                        if ("DIY".equals(preModel.getToneType())) {// 如果是diy音乐需要传当前的listenurl
                            downloadUrl = preModel.getListenUrl();
                        }
                        mDialogCrbt.showDialog(showCrbtModel, downloadUrl);
                    } else if (mLoginBtnType == 2) {
                        if (UserProfile.getInstance().isNeedBindPhone()) {
                            showPhoneBindDialog(this);
                            return;
                        }
                        if ((MiguRingUtils.isEmpty(showCrbtModel.getAlertToneId()) && !MiguRingUtils.isEmpty(showCrbtModel.getCrbtId()))
                                && !"VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())
                                && !UserProfile.getInstance().getUserModel().isOpenCrbt()) {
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
                Toast.makeText(mContext, desc, Toast.LENGTH_LONG).show();
            }
            mLoginBtnType = -1;
        }
    }

    // 当前页跳转到赠送模块
    private void jumpToGiveActivity(ColorRingModel colorRingModel) {
        // Passes prices, ids and names to the give screen, with both the color ring and alert tone
        // boxes preselected; this screen's second menu name becomes the give screen's first.
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("crbtPrice", colorRingModel.getCrbtPrice());
        dataBundle.putInt("crbtVipPrice", colorRingModel.getCrbtVipPrice());
        dataBundle.putInt("alertTonePrice", colorRingModel.getAlertTonePrice());
        dataBundle.putInt("alertToneOriginalPrice", colorRingModel.getAlertToneOriginalPrice());
        dataBundle.putString("crbtId", colorRingModel.getCrbtId());
        dataBundle.putString("alertToneId", colorRingModel.getAlertToneId());
        dataBundle.putString("alertToneCopyrightId", colorRingModel.getAlertToneCopyrightId());
        dataBundle.putString("toneName", colorRingModel.getToneName());
        dataBundle.putString("singerName", colorRingModel.getSingerName());
        dataBundle.putBoolean("CRBT_IS_CHECKED", true);
        dataBundle.putBoolean("ALERT_TONE_IS_CHECKED", true);
        dataBundle.putString("firstMenuName", secondMenuName);
        ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_GIVE_AWAY_SONG, dataBundle, 0, null);
    }

    /**
     * Closes the progress and order dialogs first. Status 3000014 moves on to SDK payment with the
     * returned transaction id and extension. 3100034 shows desc and sends the tone-library-full
     * broadcast. Other statuses just show desc.
     */
    private void doOrderCrbtResult(Bundle bundle) {
        dismissProgressDialog();
        mPsbDialogType = -1;
        if (mDialogCrbt != null) {
            mDialogCrbt.dismissDialog();
        }
        if (bundle != null) {
            String status = bundle.getString("status");
            String desc = bundle.getString("desc");
            String transiD = bundle.getString("transId");
            String itemExt = bundle.getString("itemExt");
            if ("3000014".equals(status)) {
                orderSDK(transiD, itemExt);
            } else if ("3100034".equals(status)) {// 铃音库已满
                Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent("android.intent.action.MAIN_TAB.TONE_LIBRARY_FULL"));
            } else {
                Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Result code 1 marks the user's tone list for refresh and sends the order-success broadcast.
     * Code 3 blocks the automatic alert tone download. Any other code still allows it. A non-empty
     * message is shown as a toast.
     */
    private MiguSdk.IPayCallback payCallback = new MiguSdk.IPayCallback() {
        public void onResult(int resultCode, String transactionId, String message, String result, Object iGatewayPayResult) {
            String mString = message;
            boolean isCanDown = true;
            switch (resultCode) {
            case 1:
                UserProfile.getInstance().getUserModel().setMyringTypeAndClean("toneList");
                MyRingMainActivity.isNeedRefresh = true;
                sendBroadcast(new Intent("android.intent.action.MAIN_TAB.ORDER_SUCC"));
                break;
            case 3:
                isCanDown = false;
                break;
            default:
                break;
            }
            if (mIsAutoDownloadAlertTone && isCanDown) {
                // isGenera true skips the GENERALTONE URL lookup, so the row's alert tone URL is
                // used as it stands, for the ring setting only.
                downloadAlertClick(currModel, true, false, false, null, true);
            }
            if (!"".equals(mString)) {
                Toast.makeText(FriendToneActivity.this, mString, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Payment details come from currModel and the logged-in user; the price is the one stored by
     * orderCrbtClick. Without currModel no payment starts.
     */
    private void orderSDK(String transiD, String itemExt) {
        if (currModel != null) {
            UserModel userModel = UserProfile.getInstance().getUserModel();
            PayInfo payInfo = new PayInfo();

            payInfo.setCtype("1");
            payInfo.setChannelId(channel_id);
            payInfo.setCpId("");
            payInfo.setContentId(currModel.getCrbtId());
            payInfo.setChargeID(userModel.getPhoneNumber());
            payInfo.setIDType(userModel.getIDType());
            payInfo.setItemId(userModel.getItemIdA());
            payInfo.setItemMethod(userModel.getItemMethod());
            payInfo.setItemPrice(currPrice);
            payInfo.setProductName(currModel.getToneName());
            payInfo.setTransId(transiD);
            payInfo.setItemExt(itemExt);
            MiguSdk.pay(FriendToneActivity.this, "1", payInfo, "", payCallback);
        }
    }

    /**
     * Returns true only for a logged-in, valid user who may order this tone type. Otherwise it
     * starts the right prompt: phone binding, DIY monthly page or tip, the open-VIP dialog,
     * waiting for token login, or the login screen. Example: a logged-in non-VIP user without
     * color ring ordering a non-DIY tone gets the VIP dialog and false.
     */
    private boolean userIsLogin(String toneType) {
        boolean isLogin = false;

        // 未登录时，如果正在进行TOKEN登陆，显示正在登陆对话框
        if (UserProfile.getInstance().isLogin() && !UserProfile.getInstance().isUserFailure()) {
            if (UserProfile.getInstance().isNeedBindPhone()) {
                showPhoneBindDialog(this);
            } else if ((toneType != null && "DIY".equals(toneType))) {
                if ("VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())
                        || UserProfile.getInstance().getUserModel().isOpenDIYMonthly() || UserProfile.getInstance().getUserModel().isOpenCRBTMonthly()) {
                    isLogin = true;
                } else {
                    // 中心网关订购的省份,弹出订购包月页面
                    if (UserProfile.getInstance().getUserModel().isCenterCrbtGateway()) {
                        // 跳转到包月订购
                        Bundle bundle = new Bundle();
                        bundle.putString("firstMenuName", secondMenuName);
                        ActivityManager.gotoActivity(this, 87, bundle, 0, null);
                    } else {// not vip diy
                        createCenterCrbtDialog(R.string.sub_diy_dialog_putong, new String[] { "确定" });
                    }
                }
            } else if ("VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())) {
                isLogin = true;
            } else {
                if (!UserProfile.getInstance().getUserModel().isOpenCrbt()) {
                    showConfirmOpenVipDialog();
                } else {
                    isLogin = true;
                }
            }
        } else {
            // If a token login is already running, the screen waits for it instead of opening a
            // second login.
            if (TokenService.isBeingTokenLogin) {
                doBeingTokenLogin();
            } else {
                MiguRingUtils.startUserLogin(mHandler);
            }
        }

        // On any refusal the order dialog is closed, so it does not stay behind the prompt.
        if (!isLogin && mDialogCrbt != null) {
            mDialogCrbt.dismissDialog();
        }

        return isLogin;
    }

    // 正在TOKEN登陆中
    private void doBeingTokenLogin() {
        showProgressDialog(mContext, "", getString(R.string.tip_logining), true);
        mPsbDialogType = 1; // 显示登陆对话框
        registTokenLoginReceiver();
    }

    // 注册Token登陆广播接受者
    private void registTokenLoginReceiver() {
        if (mTokenReceiver == null) {
            mTokenReceiver = new TokenLoginReceiver();
            mTokenReceiver.setTokenLoginListener(this);
        }
        IntentFilter tokenLoginBroadcastFileter = new IntentFilter();
        tokenLoginBroadcastFileter.addAction("token.login.broadcast.FINISH");
        registerReceiver(mTokenReceiver, tokenLoginBroadcastFileter);
    }

    @Override
    public void onTokenLoginFinish() {
        mPsbDialogType = -1;
        dismissProgressDialog();
        unregisterReceiver(mTokenReceiver);
        mTokenReceiver = null;

        if (UserProfile.getInstance().isLogin()) {
            if (mDialogCrbt != null) {
                mDialogCrbt.dismissDialog();
            }
            ColorRingModel model = mAdapter.getItem(mExpandPosition);
            if (model != null) {
                startTheadToLoadToneInfo(model.getCrbtId(), model.getAlertToneId(), mExpandPosition);
            }
        } else { // 登陆失败，显示登陆界面
            Toast.makeText(mContext, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
            MiguRingUtils.startUserLogin(mHandler);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (2 == mPsbDialogType) {
            if (mToneDetailTask != null) {
                mToneDetailTask.stopTask();
                mToneDetailTask.cancel(true);
                mToneDetailTask = null;
            }
        } else if (1 == mPsbDialogType) {
            // 停止Token登陆服务
            Intent serviceIntent = new Intent("tokenLogin.start");
            stopService(serviceIntent);
            // 取消Token登陆完毕的广播接受者
            if (mTokenReceiver != null) { // 取消Token登录的广播接受者
                unregisterReceiver(mTokenReceiver);
                mTokenReceiver = null;
            }
            // 设置状态为登陆取消
            TokenService.isBeingTokenLogin = false;
            MiguRingUtils.startUserLogin(mHandler);
        } else if (3 == mPsbDialogType) {
            if (mOrderToneTask != null) {
                mOrderToneTask.stopTask();
                mOrderToneTask.cancel(true);
                mOrderToneTask = null;
            }
        }
        mPsbDialogType = -1;
    }

    /**
     * 开始发送消息到微信
     *
     * @param type 0为微信好友，1为朋友圈
     */
    public void beginThreadToSendToWxText(int type) {
        ColorRingModel model = mAdapter.getItem(mExpandPosition);
        if (model != null) {
            if (mSendWxMsgTask != null) {
                mSendWxMsgTask.cancel(true);
                mSendWxMsgTask = null;
            }
            // 创建微信分享线程
            mSendWxMsgTask = new SendMsgToWXAsyncTask(this, mHandler);
            Bundle bundle = new Bundle();
            String url = MiguRingUtils.getShareUrlAddress(model.getToneType(), model.getCrbtId(), model.getAlertToneId(), model.getNetworkToneId(),
                    model.getSongDIYIdWithPrefix(), 1, false, false, null);
            if ("RINGBOX".equals(model.getToneType())) { // 炫铃
                bundle.putString("type", "netUrl");
                bundle.putString("urlOrPath", url);
            } else {
                bundle.putString("type", "music");
                bundle.putString("urlOrPath", model.getListenUrl());
                bundle.putString("musicUrl", url);
            }
            String desc = model.getSingerName() == null ? "" : model.getSingerName();
            // The title is the tone name and the singer joined by "-", with a missing singer sent
            // as empty.
            bundle.putString("tittle", model.getToneName() + "-" + desc);
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
            bundle.putParcelable("thumb", thumb);
            if (type == 0) {
                bundle.putInt("sceneType", 0);
                MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friend, R.string.mobstat_friend_tone);
            } else if (type == 1) {
                bundle.putInt("sceneType", 1);
                MiguRingUtils.writeActionLog(mContext, R.string.mobstat_share_weixin_friends_circle, R.string.mobstat_friend_tone);
            }
            mSendWxMsgTask.execute(bundle);
        }
    }

    /**
     * Built once with open and cancel buttons; later calls just show it again.
     */
    private void showConfirmOpenVipDialog() {
        if (mDialogVipTip == null) {
            mDialogVipTip = new MiguDialog(mContext, 2);
            mDialogVipTip.setTitle(R.string.tip_title);
            mDialogVipTip.setButtonTextArray(new String[] { getString(R.string.btn_open), getString(R.string.cancel) });
            mDialogVipTip.setTextContent(R.string.tip_user_unopen_crbt);
            mDialogVipTip.setButtonOnClickListener(this);
        }
        mDialogVipTip.showDialog();
    }

    @Override
    public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
        if (miguDialog == mDialogVipTip) {
            if (position == 0) {
                ActivityManager.gotoActivity(mContext, 53, null, 12, null);
            }
            miguDialog.dismissDialog();
        } else if (miguDialog == centerCrbtDialog) {
            if (position == 0) {
                miguDialog.dismissDialog();
            }
        }
    }

    @Override
    public void contactOnClick(ArrayList<ContactModel> chooseContactList) {
        if (mDialogAlert != null) {
            mDialogAlert.gotoSelectContact(mContext);
        }
    }

    @Override
    public void onShareItemClick(int shareType) {
        // 769 opens the system share with a type 3 URL, 770 opens Sina Weibo, and 771 and 772 send
        // to WeChat friends and moments; all of them act on the expanded row.
        switch (shareType) {
        case 769:
            ColorRingModel model = mAdapter.getItem(mExpandPosition);
            if (model != null) {
                String shareUrl = MiguRingUtils.getShareUrlAddress(model.getToneType(), model.getCrbtId(), model.getAlertToneId(),
                        model.getNetworkToneId(), model.getSongDIYIdWithPrefix(), 3, false, false, null);
                MiguRingUtils.extraShare(mContext, model.getToneName(), model.getSingerName(), shareUrl);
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
    public void crbtMonthlyOnClick() {
        // Opens the color ring introduction screen with type 3 and without the VIP variant.
        Bundle data = new Bundle();
        data.putInt("BUNDLE_KEY_introduce_type", 3);
        data.putBoolean("BUNDLE_KEY_introduce_for_vip", false);
        ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_SCENE_CRBT_INTRODUCE_ACTICITY, data, 0, null);
    }

    @Override
    public void diyOnClick() {
        // Opens the same page with code 87 that the DIY order paths open, with this screen's
        // second menu name as its source.
        Bundle bundle = new Bundle();
        bundle.putString("firstMenuName", secondMenuName);
        ActivityManager.gotoActivity(mContext, 87, bundle, 0, null);
    }

}
