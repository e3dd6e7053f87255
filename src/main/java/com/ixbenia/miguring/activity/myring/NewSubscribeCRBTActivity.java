/*
 * Shows the ring-back-tone monthly subscription page and drives its purchase flow. onCreate sizes
 * the header rows and the background bitmap, then setData picks the button label and the price
 * held in currPrice from the logged-in user's carrier, subscription and membership flags. A click
 * on the button starts login (token or manual), asks for phone binding, or opens a confirm dialog.
 * Confirming runs SubscribeCrbtMonthlyAsyncTask, whose reply comes back through handleMessage and,
 * on status 8000116, passes transId and itemExt to MiguSdk.pay. The progress dialog's cancel path,
 * onDestroy and the task launchers share the task fields so that a running task can be stopped.
 */
package com.ixbenia.miguring.activity.myring;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.asyncTask.MusicClubServiceAsyncTask;
import com.ixbenia.miguring.asyncTask.SubscribeCrbtAsyncTask;
import com.ixbenia.miguring.asyncTask.SubscribeCrbtMonthlyAsyncTask;
import com.ixbenia.miguring.asyncTask.UnsubDIYMonthlyAsyncTask;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.MiguDialog;

import java.io.InputStream;

/**
 * 彩铃包月订购页
 */
public class NewSubscribeCRBTActivity extends BasicActivity implements TokenLoginReceiver.TokenLoginListener,
        MiguDialog.ButtonOnClickListener {

    /**
     * 介绍类型标识
     */
    public static final String BUNDLE_KEY_INTRODUCE_TYPE = "BUNDLE_KEY_introduce_type";
    /**
     * 介绍类型标识 情景彩铃
     */
    public static final int INTRODUCE_TYPE_SCENE_CRBT = 1;
    /**
     * Further introduce-type values, numbered in the same series as INTRODUCE_TYPE_SCENE_CRBT.
     */
    public static final int INTRODUCE_TYPE_CRBT_DIY = 2;
    public static final int INTRODUCE_TYPE_CRBT_MONTHLY = 3;

    /**
     * 会员介绍标识
     */
    public static final String BUNDLE_KEY_INTRODUCE_FOR_VIP = "BUNDLE_KEY_introduce_for_vip";
    /**
     * onActivityResult matches the literal values 1993 and 1994 rather than these names, so
     * changing either constant means changing those cases too.
     */
    private final int REQUEST_CODE_LOGIN = 1993;
    private final int REQUEST_CODE_VIP = 1994;

    /**
     * Made visible only when the user's gateway cannot serve the monthly package; in that state
     * the button is hidden instead.
     */
    private TextView msgTextView;// 无法使用原因
    /**
     * Its label doubles as the page state: login prompt, unsupported carrier, already open, or a
     * membership-specific offer. The terminal states also turn off clicking.
     */
    private Button btnSubOrUnsub;// 开通、退订

    /**
     * 是否正在接受token登录
     */
    private boolean isWaitingTokenLogin = false;

    /**
     * token登录广播接收器
     */
    private TokenLoginReceiver tokenLoginReceiver;

    /**
     * 订购彩铃
     */
    private SubscribeCrbtAsyncTask subscribeCrbtAsyncTask;

    /**
     * 退订DIY彩铃
     */
    private UnsubDIYMonthlyAsyncTask taskUnsubDiy;

    /* 确定 提示文字 */
    private String nameConfirm = null;

    /* 取消 提示文字 */
    private String nameCancel = null;
    /**
     * 包月入口
     **/
    private SubscribeCrbtMonthlyAsyncTask crbtMonthlyAsyncTask;
    /**
     * 开通VIP
     **/
    private MusicClubServiceAsyncTask taskMusicClub;

    /**
     * Reset on every button click and set to true after a successful VIP upgrade, just before the
     * monthly order starts.
     */
    private boolean openVipSucc = false;
    /**
     * The scaled background, recycled in onDestroy; it stays null if decoding ran out of memory.
     */
    private Bitmap mBitmap;
    /**
     * 提示框
     **/
    private MiguDialog mDialogs;
    /**
     * Records which action the confirm button of mDialogs should start. onButtonClick reads it and
     * then resets it to -1, so a stale type cannot fire a second time.
     */
    private int mDialogType = -1;
    /**
     * 对话提示框的类型：无彩铃升级彩铃
     **/
    private static final int DIALOG_TYPE_SUB_CRBT = 2;
    /**
     * 对话提示框的类型：非vip用户升级vip
     **/
    private static final int DIALOG_TYPE_SUB_VIP = 1;

    /**
     * Sent as the item price in orderSDK. setData sets it per membership level; it keeps its
     * previous value ("0" at first) whenever no branch assigns it.
     */
    private String currPrice = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_sub_crbtvip_month_layout);
        setActivityTitleType(1);

        String name = getString(R.string.crbt_monthly);
        setTitleName(name);
        setShowBackButton(true);
        nameConfirm = getString(R.string.confirm);
        nameCancel = getString(R.string.cancel);
        // init must run before setData, because setData writes to btnSubOrUnsub and msgTextView,
        // which init looks up.
        init();
        // A logged-out user only gets a login label. After a successful login, onActivityResult or
        // handler message 13 calls setData to fill in the real state.
        if (UserProfile.getInstance().isLogin()) {
            setData();
        } else {
            btnSubOrUnsub.setText(R.string.now_login);
        }
    }

    /**
     * 设置数据
     */
    private void setData() {
        // 判断是否为移动用户
        UserModel userModel = UserProfile.getInstance().getUserModel();
        // The checks are ordered and the first match wins: non-CMCC users without a pending phone
        // binding are blocked, then already-subscribed users, then unsupported gateways, and only
        // then is an offer shown by membership. Users who still need to bind a phone skip the
        // carrier and gateway blocks; on click they get the bind dialog instead.
        if (!UserProfile.getInstance().isCMCC() && !UserProfile.getInstance().isNeedBindPhone()) {
            btnSubOrUnsub.setText(R.string.supermem_nosupport_other);
            btnSubOrUnsub.setClickable(false);
            return;
        }
        // payCallback reaches this branch after a purchase: it sets the flag before calling
        // setData, so the button turns into a disabled "已开通".
        if (userModel.isOpenCRBTMonthly()) {
            btnSubOrUnsub.setText("已开通");
            btnSubOrUnsub.setClickable(false);
            return;
        }

        // With the button hidden, onClick can no longer be triggered from this state.
        if (!userModel.isCenterCrbtGateway()
                && !UserProfile.getInstance().isNeedBindPhone()) {
            btnSubOrUnsub.setVisibility(View.GONE);
            msgTextView.setVisibility(View.VISIBLE);
            msgTextView.setText(R.string.cannot_use_crbt_crbt_monthly);
            return;
        }
        // 用户会员类别, MEMBER SUPERMEMBER VIP NONMEMBER
        String musicVipType = userModel.getMusicVipType();
        // 判断会员类别
        if (userModel.isOpenCrbt()) {
            // Example: a ring-back user whose type is "MEMBER" gets currPrice "360.0" and the
            // ordinary-member label. A null or unknown type matches no branch, so the label and
            // price stay unchanged; comparing from the literal side avoids a NullPointerException
            // on null.
            if ("VIP".equals(musicVipType)) {
                currPrice = "280.0";
                btnSubOrUnsub.setText(R.string.sub_open_btn_supervip);
            } else if ("SUPERMEMBER".equals(musicVipType)) {
                currPrice = "280.0";
                btnSubOrUnsub.setText(R.string.sub_open_btn_gaoji);
            } else if ("MEMBER".equals(musicVipType)) {
                currPrice = "360.0";
                btnSubOrUnsub.setText(R.string.sub_open_btn_putong);
            } else if ("NONMEMBER".equals(musicVipType)) {
                currPrice = "400.0";
                btnSubOrUnsub.setText(R.string.sub_open_btn_nonmember);
            }
        } else {// 没有开通彩铃
            // Without the ring-back function only VIP gets a price. Every other type gets the
            // generic label, and clicking then shows the no-function dialog instead of placing an
            // order.
            if ("VIP".equals(musicVipType)) {
                currPrice = "280.0";
                btnSubOrUnsub.setText(R.string.sub_open_btn_supervip);
            } else {

                btnSubOrUnsub
                        .setText(R.string.sub_open_btn_novipcontent);

            }
        }

    }

    /**
     * 初始化控件
     */
    private void init() {
        // The three title rows below get identical styling through Theme helpers: the row height,
        // a 6×35 marker with a left margin, a red size32 caption and a top margin.
        RelativeLayout userring_titlelayout = (RelativeLayout) findViewById(R.id.userring_titlelayout);
        View userring_titleimg = findViewById(R.id.userring_titleimg);
        TextView userring_titletext = (TextView) findViewById(R.id.userring_titletext);
        Theme.setViewSize(userring_titlelayout, ViewGroup.LayoutParams.MATCH_PARENT,
                Theme.pix(80));
        Theme.setViewSize(userring_titleimg, Theme.pix(6), Theme.pix(35));
        Theme.setViewMargin(userring_titleimg, Theme.pix(15), 0, 0, 0);
        Theme.setViewMargin(userring_titletext, Theme.pix(30), 0, 0, 0);
        Theme.setTextSize(userring_titletext, Theme.size32);
        userring_titletext.setTextColor(Theme.colorRed);
        Theme.setViewMargin(userring_titlelayout, 0, Theme.pix(30), 0, 0);

        RelativeLayout privileg_titlelayout = (RelativeLayout) findViewById(R.id.privileg_titlelayout);
        View privileg_titleimg = findViewById(R.id.privileg_titleimg);
        TextView privileg_titletext = (TextView) findViewById(R.id.privileg_titletext);
        Theme.setViewSize(privileg_titlelayout, ViewGroup.LayoutParams.MATCH_PARENT,
                Theme.pix(80));
        Theme.setViewSize(privileg_titleimg, Theme.pix(6), Theme.pix(35));
        Theme.setViewMargin(privileg_titleimg, Theme.pix(15), 0, 0, 0);
        Theme.setViewMargin(privileg_titletext, Theme.pix(30), 0, 0, 0);
        Theme.setTextSize(privileg_titletext, Theme.size32);
        privileg_titletext.setTextColor(Theme.colorRed);
        Theme.setViewMargin(privileg_titlelayout, 0, Theme.pix(30), 0, 0);

        RelativeLayout operation_titlelayout = (RelativeLayout) findViewById(R.id.operation_titlelayout);
        View operation_titleimg = findViewById(R.id.operation_titleimg);
        TextView operation_titletext = (TextView) findViewById(R.id.operation_titletext);
        Theme.setViewSize(operation_titlelayout, ViewGroup.LayoutParams.MATCH_PARENT,
                Theme.pix(80));
        Theme.setViewSize(operation_titleimg, Theme.pix(6), Theme.pix(35));
        Theme.setViewMargin(operation_titleimg, Theme.pix(15), 0, 0, 0);
        Theme.setViewMargin(operation_titletext, Theme.pix(30), 0, 0, 0);
        Theme.setTextSize(operation_titletext, Theme.size32);
        operation_titletext.setTextColor(Theme.colorRed);
        Theme.setViewMargin(operation_titlelayout, 0, Theme.pix(30), 0, 0);

        msgTextView = (TextView) findViewById(R.id.isubsribe);
        btnSubOrUnsub = (Button) findViewById(R.id.subcribe_button);
        ImageView ivUserServiceStatus = (ImageView) findViewById(R.id.ivUserServiceStatus);
        // The background is decoded from a raw resource with Theme.getbitops options, then scaled
        // to the full screen width and 60% of the screen height. For example, a 1920-pixel-tall
        // screen gives mheight 1152.
        InputStream is = getResources().openRawResource(R.drawable.sub_crbtvip_month_bg);
        int mheight = Theme.getScreenHeight(this) * 6 / 10;
        try {
            Bitmap bt = BitmapFactory.decodeStream(is, null,
                    Theme.getbitops());
            mBitmap = Bitmap
                    .createScaledBitmap(
                            bt,
                            Theme.getScreenWidth(this),
                            mheight,
                            true);
            ivUserServiceStatus.setImageBitmap(mBitmap);
        } catch (OutOfMemoryError e) {
            finish();
        }
        LinearLayout layout_header_user_info = (LinearLayout) findViewById(R.id.layout_header_user_info);
        // The user-info block takes the remaining height: screen height minus mheight, minus 75dp
        // converted to pixels, minus Theme.pix(120). At density 3, 75 * 3 + 0.5 truncates to 225
        // pixels.
        final float scale = this.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams userinfoparams = new LinearLayout.LayoutParams(
                Theme.getScreenWidth(this),
                Theme.getScreenHeight(this) - mheight - (int) (75 * scale + 0.5f)
                        - Theme.pix(120));
        layout_header_user_info.setLayoutParams(userinfoparams);

        // Clicks land in onClick below, which passes them to BasicActivity first.
        btnSubOrUnsub.setOnClickListener(this);

    }

    /**
     * 进行token自动登录操作<br/>
     * 如果登录成功，则需要后续执行一些操作<br/>
     */
    private void doBeingTokenLogin() {
        // When the activity is embedded in a parent, the dialog attaches to the parent. It is
        // cancellable, so the user can abandon the wait through onCancel.
        showProgressDialog(getParent() == null ? this : getParent(), "",
                getString(R.string.tip_logining), true);
        // Tells onCancel that the progress dialog belongs to the token-login wait rather than to a
        // running task.
        isWaitingTokenLogin = true;
        registTokenLoginReceiver();
    }

    /**
     * 注册token登录广播接收器
     */
    private void registTokenLoginReceiver() {
        // The receiver is created once and reused, with this activity as its listener. Each call
        // registers it again with a fresh filter.
        if (tokenLoginReceiver == null) {
            tokenLoginReceiver = new TokenLoginReceiver();
            tokenLoginReceiver.setTokenLoginListener(this);
        }
        IntentFilter tokenLoginBroadcastFileter = new IntentFilter();
        // 注册token登录完成广播
        tokenLoginBroadcastFileter
                .addAction("token.login.broadcast.FINISH");
        this.registerReceiver(tokenLoginReceiver, tokenLoginBroadcastFileter);
    }

    @Override
    public void onTokenLoginFinish() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the subscribe button is handled here; clicks on other views get only
        // BasicActivity's handling.
        if (v == btnSubOrUnsub) {
            // 初始化开通会员成功标志
            openVipSucc = false;

            UserModel userModel = UserProfile.getInstance().getUserModel();
            if (UserProfile.getInstance().isLogin()) {

                // Phone binding takes priority over any subscription logic.
                if (UserProfile.getInstance().isNeedBindPhone()) {
                    showPhoneBindDialog(this);
                } else {
                    // Already-subscribed users fall through with no action; setData has also made
                    // the button unclickable for them.
                    if (!userModel.isOpenCRBTMonthly()) {
                        // 用户会员类别, MEMBER SUPERMEMBER VIP NONMEMBER
                        String musicVipType = userModel.getMusicVipType();
                        // 判断会员类别
                        if (userModel.isOpenCrbt()) {// 是彩铃用户，且没有包月
                            // The type is set before the dialog is shown so that onButtonClick
                            // maps confirm to gotoOpenCRBTmonth. createDialog only fills mDialogs,
                            // which is why showDialog follows separately.
                            mDialogType = DIALOG_TYPE_SUB_CRBT;
                            if ("MEMBER".equals(musicVipType)) {
                                createDialog(R.string.sub_crbt_msg_putong,
                                        new String[]{nameConfirm, nameCancel});
                            } else if ("SUPERMEMBER".equals(musicVipType)) {
                                createDialog(R.string.sub_crbt_msg_gaoji,
                                        new String[]{nameConfirm, nameCancel});
                            } else if ("VIP".equals(musicVipType)) {
                                createDialog(R.string.sub_crbt_msg_supervip,
                                        new String[]{nameConfirm, nameCancel});
                            } else if ("NONMEMBER".equals(musicVipType)) {
                                createDialog(R.string.sub_crbt_msg_nonmember,
                                        new String[]{nameConfirm, nameCancel});
                            }
                            mDialogs.showDialog();
                        } else {// 没有开通彩铃
                            // This path leaves mDialogType as it is. onButtonClick's first block
                            // catches a VIP without ring-back on confirm and switches to
                            // noRingDialog instead of ordering.
                            if ("VIP".equals(musicVipType)) {
                                // 没有ring
                                createDialog(R.string.sub_crbt_msg_supervip,
                                        new String[]{nameConfirm, nameCancel});
                                mDialogs.showDialog();

                            } else {
                                // 没有彩铃功能
                                String nameConfirm = getString(R.string.confirm);
                                int msg = R.string.sub_diy_dialog_putong;
                                createnoVipDialog(msg,
                                        new String[]{nameConfirm});
                            }
                        }
                    }
                }
            } else {
                // TokenService.isBeingTokenLogin is a static flag. While a token login is already
                // running, the page waits for it instead of opening a second login; otherwise the
                // login flow is started with mHandler to report back.
                if (TokenService.isBeingTokenLogin) {

                    doBeingTokenLogin();
                } else {
                    MiguRingUtils.startUserLogin(mHandler);
                }
            }

        }
    }

    /**
     * 没有开通功能的对话提示框
     */
    private MiguDialog noVipDialog;

    /**
     * 创建对话提示框
     *
     * @param contentResId 提示文字
     * @param asArray      按钮名称数组
     */
    private void createnoVipDialog(int contentResId, String[] asArray) {
        // The dialog is created lazily and reused across clicks; the button labels and listener
        // are applied again on every call.
        if (noVipDialog == null) {
            noVipDialog = new MiguDialog(this, 2);
            noVipDialog.setTitle(R.string.tip_title);
        }

        noVipDialog.setTextContent("该业务须有彩铃功能支持，系统检测到您未开通此功能。您可通过开通咪咕特级会员免费获得彩铃功能。");

        noVipDialog.setButtonTextArray(asArray);
        noVipDialog.showDialog();
        noVipDialog.setButtonOnClickListener(this);

    }

    /**
     * Unlike the other two dialog builders, this one only prepares mDialogs; each caller must call
     * showDialog itself.
     */
    private void createDialog(int contentResId, String[] asArray) {
        if (mDialogs == null) {
            mDialogs = new MiguDialog(this, 2);
            mDialogs.setTitle(R.string.tip_title);

        }
        mDialogs.setTextContent(contentResId);
        mDialogs.setButtonTextArray(asArray);

        mDialogs.setButtonOnClickListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // 如果对话框是出于登录的时候
        if (dialog instanceof ProgressDialog) {
            // Cancelling during the token-login wait stops the token service, unregisters the
            // receiver and clears the static flag so that later clicks do not wait again. It then
            // falls back to manual login.
            if (isWaitingTokenLogin) {
                stopService(new Intent("tokenLogin.start"));
                isWaitingTokenLogin = false;
                if (tokenLoginReceiver != null) {
                    unregisterReceiver(tokenLoginReceiver);
                    tokenLoginReceiver = null;
                }
                TokenService.isBeingTokenLogin = false;
                MiguRingUtils.startUserLogin(mHandler);
            } else {
                // Otherwise the cancel aborts each task that is still RUNNING: stopTask, then
                // cancel(true), then nulling the field. The same sequence is repeated for all four
                // task fields.
                if (subscribeCrbtAsyncTask != null
                        && subscribeCrbtAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    subscribeCrbtAsyncTask.stopTask();
                    subscribeCrbtAsyncTask.cancel(true);
                    subscribeCrbtAsyncTask = null;
                }
                // 取消退订
                if (taskUnsubDiy != null
                        && taskUnsubDiy.getStatus() == AsyncTask.Status.RUNNING) {
                    taskUnsubDiy.stopTask();
                    taskUnsubDiy.cancel(true);
                    taskUnsubDiy = null;
                }
                if (taskMusicClub != null
                        && taskMusicClub.getStatus() == AsyncTask.Status.RUNNING) {
                    taskMusicClub.stopTask();
                    taskMusicClub.cancel(true);
                    taskMusicClub = null;
                }
                if (crbtMonthlyAsyncTask != null
                        && crbtMonthlyAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    crbtMonthlyAsyncTask.stopTask();
                    crbtMonthlyAsyncTask.cancel(true);
                    crbtMonthlyAsyncTask = null;
                }
            }
        }
    }

    @Override
    protected void doExceptionIO(int asyTaskKey) {
        // IO and network failures close the progress dialog and show a toast; asyTaskKey is not
        // used to tell the tasks apart.
        super.doExceptionIO(asyTaskKey);
        // 关闭滚动条
        dismissProgressDialog();
        Toast.makeText(this, R.string.tip_connect_io_exception,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void doExceptionNet(int asyTaskKey) {
        super.doExceptionNet(asyTaskKey);
        // 关闭滚动条
        dismissProgressDialog();
        Toast.makeText(this, R.string.tip_connect_out_of_time,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Running tasks are stopped here with the same sequence onCancel uses.
        if (subscribeCrbtAsyncTask != null
                && subscribeCrbtAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            subscribeCrbtAsyncTask.stopTask();
            subscribeCrbtAsyncTask.cancel(true);
            subscribeCrbtAsyncTask = null;
        }
        // 取消退订
        if (taskUnsubDiy != null
                && taskUnsubDiy.getStatus() == AsyncTask.Status.RUNNING) {
            taskUnsubDiy.stopTask();
            taskUnsubDiy.cancel(true);
            taskUnsubDiy = null;
        }
        if (taskMusicClub != null
                && taskMusicClub.getStatus() == AsyncTask.Status.RUNNING) {
            taskMusicClub.stopTask();
            taskMusicClub.cancel(true);
            taskMusicClub = null;
        }
        // mBitmap is non-null only when scaling in init succeeded.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from login (1993) and from the VIP flow (1994) both refresh the page through
        // setData; non-OK results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1993:
                    // 登录成功刷新页面
                    setData();
                    break;
                case 1994:
                    setData();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 13:
                // 已登录则刷新页面
                if (UserProfile.getInstance().isLogin()) {
                    setData();
                }
                break;
            case 14:// 音乐包开通
                handledSubVip(msg.getData());
                break;
            case 86:// 彩铃包月
                // 处理包月
                handleSubscribeCrbt(msg.getData());
                break;
            default:
                break;
        }

    }

    /**
     * 处理包月
     *
     * @param monthlyBundle
     */
    private void handleSubscribeCrbt(Bundle monthlyBundle) {
        // Closes the progress dialog opened by gotoOpenCRBTmonth before acting on the reply.
        dismissProgressDialog();
        // 返回结果码
        String monthlyStatus = monthlyBundle.getString("status");
        // 返回结果描述
        String monthlyDesc = monthlyBundle.getString("desc");
        String transiD = monthlyBundle.getString("transId");
        String itemExt = monthlyBundle.getString("itemExt");
        // Only status "8000116" continues to payment, using the transId and itemExt from this
        // reply. Any other status just shows desc in a toast.
        if ("8000116".equals(monthlyStatus)) {
            /**
             * 调起SDK支付页面
             */
            orderSDK(transiD, itemExt);
        } else {
            // 返回结果码
            Toast.makeText(getApplicationContext(), monthlyDesc, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On resultCode 1 the subscription is marked open locally, the user model is saved, and
     * setData reruns so the button shows the subscribed state. Other codes leave the state
     * untouched.
     */
    private MiguSdk.IPayCallback payCallback = new MiguSdk.IPayCallback() {

        @Override
        public void onResult(int resultCode, String statusCode, String message, String itemId, Object ogj) {
            String result = message;
            switch (resultCode) {
                case 1: // 购买成功
                    UserProfile.getInstance().getUserModel().setOpenCRBTMonthly(true);
                    MiguRingUtils.saveUserModel(getApplicationContext(), null);
                    setData();
                    break;

                default:
                    break;
            }
            // The SDK message is shown for every result, success or not, unless it is an empty
            // string.
            if (!"".equals(result)) {
                Toast.makeText(NewSubscribeCRBTActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 支付
     */
    private void orderSDK(String transiD, String itemExt) {
        // Builds PayInfo from the user's phone number, ID type, item id and item method plus
        // currPrice. setData must have run for the current user so that the charged price matches
        // the label on the button.
        UserModel userModel = UserProfile.getInstance().getUserModel();
        PayInfo payinfo = new PayInfo();
        payinfo.setCtype("1");
        payinfo.setChannelId(channel_id);
        payinfo.setCpId("");
        payinfo.setContentId("");
        payinfo.setChargeID(userModel.getPhoneNumber());
        payinfo.setIDType(userModel.getIDType());
        payinfo.setItemId(userModel.getItemIdD());
        payinfo.setItemMethod(userModel.getItemMethod());
        payinfo.setItemPrice(currPrice);
        payinfo.setProductName("彩铃包月");
        payinfo.setTransId(transiD);
        payinfo.setItemExt(itemExt);
        MiguSdk.pay(this, "1",
                payinfo, "", payCallback);
    }

    // 升级vip

    /**
     * description:处理升级会员的返回信息
     *
     * @param bundle
     */
    private void handledSubVip(Bundle bundle) {
        // Status "5330000" with a non-empty level marks the user as VIP, saves the model and
        // chains straight into gotoOpenCRBTmonth. An empty level ends silently; any other status
        // shows desc.
        dismissProgressDialog();
        // 返回结果码
        String status = bundle.getString("status");
        // 返回结果描述
        String desc = bundle.getString("desc");
        String level = bundle.getString("level");
        if ("5330000".equals(status)) {
            if (!MiguRingUtils.isEmpty(level)) {
                UserProfile.getInstance().getUserModel().setMusicVipType("VIP");
                MiguRingUtils.saveUserModel(this, null);
                openVipSucc = true;
                gotoOpenCRBTmonth();
            }

        } else {
            Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
        }

    }

    private void gotoOpenVip() {
        // This progress dialog is not cancellable, so the upgrade cannot be abandoned through
        // onCancel.
        showProgressDialog(this, "",
                getResources().getString(R.string.sub_diy_tip_subsup), false);
        // An AsyncTask instance can execute only once, so any previous task is cancelled and
        // replaced. The handler's case 14 passes the upgrade reply to handledSubVip.
        if (taskMusicClub != null) {
            taskMusicClub.cancel(true);
            taskMusicClub = null;
        }
        taskMusicClub = new MusicClubServiceAsyncTask(this, mHandler);
        String[] params_sub_vip = {"11", "3"};
        taskMusicClub.execute(params_sub_vip);
    }

    private void gotoOpenCRBTmonth() {

        // This dialog is cancellable, which lets onCancel stop crbtMonthlyAsyncTask. The handler's
        // case 86 routes the task's reply to handleSubscribeCrbt.
        showProgressDialog(this, "", getString(R.string.tip_subscribing), true);
        if (crbtMonthlyAsyncTask != null) {
            crbtMonthlyAsyncTask.cancel(true);
            crbtMonthlyAsyncTask = null;
        }
        crbtMonthlyAsyncTask = new SubscribeCrbtMonthlyAsyncTask(mHandler, this);
        String[] param = {"", ""};
        crbtMonthlyAsyncTask.execute(param);

    }

    @Override
    public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
        // Any button except position 1 on mDialogs counts as confirm. For a user with a non-empty
        // validId who is VIP without ring-back, it swaps to noRingDialog, closes mDialogs and
        // returns before mDialogType is read, so no order starts.
        if (miguDialog == mDialogs && position != 1) {
            // 特级会员未开通彩铃功能时，提示没有彩铃功能

            UserModel userModel = UserProfile.getInstance().getUserModel();
            if (userModel != null && !MiguRingUtils.isEmpty(userModel.getValidId())) {
                String musicVipType = userModel.getMusicVipType();
                if ("VIP".equals(musicVipType) && !userModel.isOpenCrbt()) {
                    String nameConfirm = getString(R.string.confirm);
                    int msg = R.string.supermem_nocrbtfunction;
                    createnoRingDialog(msg,
                            new String[]{nameConfirm});
                    mDialogs.dismissDialog();
                    return;
                }
            }
        }
        // noRingDialog is simply closed. For every other dialog, mDialogType decides: position 0
        // starts the matching task. The type is then reset and the dialog dismissed whatever the
        // position was.
        if (miguDialog == noRingDialog) {
            noRingDialog.dismissDialog();
        } else {
            switch (mDialogType) {
                case DIALOG_TYPE_SUB_VIP:
                    if (position == 0)
                        gotoOpenVip();// 升级会员
                    break;
                case DIALOG_TYPE_SUB_CRBT:
                    if (position == 0)
                        gotoOpenCRBTmonth();// 开通彩铃包月
                    break;

                default:
                    break;
            }
            mDialogType = -1;
            if (miguDialog != null)
                miguDialog.dismissDialog();
        }

    }

    /**
     * 没有彩铃功能的对话提示框
     */
    private MiguDialog noRingDialog;

    /**
     * Works like createnoVipDialog, but takes its text from contentResId and shows itself
     * immediately.
     */
    private void createnoRingDialog(int contentResId, String[] asArray) {
        if (noRingDialog == null) {
            noRingDialog = new MiguDialog(this, 2);
            noRingDialog.setTitle(R.string.tip_title);
        }
        noRingDialog.setTextContent(contentResId);
        noRingDialog.setButtonTextArray(asArray);
        noRingDialog.showDialog();
        noRingDialog.setButtonOnClickListener(this);

    }

}
