/*
 * Shows the VIP membership page and drives subscription to it. onCreate builds a scaled header
 * image; for logged-in users, setData chooses the open button's text, visibility and clickability
 * from the stored user model. Tapping the button either starts a login, or first waits for a token
 * login already in progress, or asks for confirmation and then runs MusicClubServiceAsyncTask,
 * whose reply comes back through handleMessage. A reply with status 5330000 and a level goes on to
 * the payment SDK, whose callback writes the new VIP type, redraws the page and saves the user
 * model. The fields isWaitingTokenLogin and openVIPSucc carry state between the cancel, login and
 * back-button paths.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.asyncTask.MusicClubServiceAsyncTask;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.MiguDialog;

import java.io.InputStream;

public class NewUserVipUserActivity extends BasicActivity implements MiguDialog.ButtonOnClickListener, TokenLoginReceiver.TokenLoginListener {
    private ImageView crbtLevelIv;                  //会员级别
    private Button openBtn;                         //开通会员按钮
    private TextView hasOpenTv;
    /**
     * onActivityResult refreshes the page only for this request code together with RESULT_OK.
     */
    private final int REQUEST_CODE_SUPERMEM = 1004;
    private MiguDialog upToVipDialog;               // 升级会员
    private MusicClubServiceAsyncTask clubServiceAsyncTask;
    /**
     * True from doBeingTokenLogin until onTokenLoginFinish runs or the progress dialog is
     * cancelled; onCancel uses it to choose between undoing the login wait and cancelling the club
     * task.
     */
    private boolean isWaitingTokenLogin = false;
    private TokenLoginReceiver tokenLoginReceiver;
    private MiguDialog mVipDialog;
    /**
     * Set only by a successful payment callback; onBackBtnClick then returns RESULT_OK to the
     * calling activity.
     */
    private boolean openVIPSucc = false;
    /**
     * Level taken from the club service reply before payment starts, so the payment callback can
     * store it as the music VIP type.
     */
    private String currLevel;
    /**
     * Price passed to PayInfo; it stays "0" unless setData takes the branch for whitelisted or
     * bind-needed users, where it becomes "600.0".
     */
    private String currPrice="0";
    /**
     * Kept so that onDestroy can recycle the scaled header bitmap.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_user_vip_user_activity);
        setActivityTitleType(1);
        setTitleName(R.string.vip_user);
        setShowBackButton(true);

        // initUI has to run first, because both setData and the logged-out branch use openBtn,
        // which initUI looks up.
        initUI();
        if (UserProfile.getInstance().isLogin()) {
            setData();
        } else {
            // Logged-out users see only a login label; onClick then sends them to login instead of
            // subscription.
            openBtn.setText(R.string.now_login);
        }
    }

    private void initUI() {
        RelativeLayout useenifit_titlelayout=(RelativeLayout)findViewById(R.id.useenifit_titlelayout);
        View usebenifit_titleimg=findViewById(R.id.usebenifit_titleimg);
        TextView usebenifit_titletext=(TextView)findViewById(R.id.usebenifit_titletext);

        // All three section title bars get the same treatment: a full-width bar Theme.pix(80)
        // tall, a 6 by 35 marker, red size32 text, and a top margin of Theme.pix(30).
        Theme.setViewSize(useenifit_titlelayout, LinearLayout.LayoutParams.MATCH_PARENT, Theme.pix(80));
        Theme.setViewSize(usebenifit_titleimg, Theme.pix(6), Theme.pix(35));
        Theme.setViewMargin(usebenifit_titleimg, Theme.pix(15), 0, 0, 0);
        Theme.setViewMargin(usebenifit_titletext, Theme.pix(30), 0, 0, 0);
        Theme.setTextSize(usebenifit_titletext, Theme.size32);
        usebenifit_titletext.setTextColor(Theme.colorRed);
        Theme.setViewMargin(useenifit_titlelayout, 0, Theme.pix(30), 0, 0);
        
        RelativeLayout userring_titlelayout=(RelativeLayout)findViewById(R.id.userring_titlelayout);
        View userring_titleimg=findViewById(R.id.userring_titleimg);
        TextView userring_titletext=(TextView)findViewById(R.id.userring_titletext);

        Theme.setViewSize(userring_titlelayout, LinearLayout.LayoutParams.MATCH_PARENT, Theme.pix(80));
        Theme.setViewSize(userring_titleimg, Theme.pix(6), Theme.pix(35));
        Theme.setViewMargin(userring_titleimg, Theme.pix(15), 0, 0, 0);
        Theme.setViewMargin(userring_titletext, Theme.pix(30), 0, 0, 0);
        Theme.setTextSize(userring_titletext, Theme.size32);
        userring_titletext.setTextColor(Theme.colorRed);
        Theme.setViewMargin(userring_titlelayout, 0, Theme.pix(30), 0, 0);
        
        RelativeLayout operation_titlelayout=(RelativeLayout)findViewById(R.id.operation_titlelayout);
        View operation_titleimg=findViewById(R.id.operation_titleimg);
        TextView operation_titletext=(TextView)findViewById(R.id.operation_titletext);

        Theme.setViewSize(operation_titlelayout, LinearLayout.LayoutParams.MATCH_PARENT, Theme.pix(80));
        Theme.setViewSize(operation_titleimg, Theme.pix(6), Theme.pix(35));
        Theme.setViewMargin(operation_titleimg, Theme.pix(15), 0, 0, 0);
        Theme.setViewMargin(operation_titletext, Theme.pix(30), 0, 0, 0);
        Theme.setTextSize(operation_titletext, Theme.size32);
        operation_titletext.setTextColor(Theme.colorRed);
        Theme.setViewMargin(operation_titlelayout, 0, Theme.pix(30), 0, 0);

        /**
         * 头部背景图
         */
        ImageView ivUserServiceStatus = (ImageView)findViewById(R.id.ivUserServiceStatus);
        InputStream is = getResources().openRawResource(R.drawable.sub_supvip_month_bg);//这里更换背景
        // The header takes 60% of the screen height; multiplying before dividing keeps integer
        // precision, e.g. 1920 * 6 / 10 = 1152 pixels.
        int mheight = Theme.getScreenHeight(NewUserVipUserActivity.this) * 6 / 10;   //顶部背景所占高度6/10;
        try{
            // The decoded image is stretched to the full screen width and mheight; if memory runs
            // out, the activity closes rather than showing the page without its header.
            Bitmap bt = BitmapFactory.decodeStream(is,null,Theme.getbitops());
              mBitmap =  Bitmap.createScaledBitmap(bt, Theme.getScreenWidth(NewUserVipUserActivity.this), mheight, true);
            ivUserServiceStatus.setImageBitmap(mBitmap);
        }catch( OutOfMemoryError e){
           finish();
        }

        // 用户信息区域高度取屏幕剩余高度
        LinearLayout layout_header_user_info = (LinearLayout) findViewById(R.id.layout_header_user_info);
        // The user info area gets the remaining height: screen height minus the header, minus 75
        // dp converted to pixels with rounding, minus Theme.pix(120). At density 2.0 the dp part
        // is (int)(150.5) = 150, so a 1920-pixel screen leaves 1920 - 1152 - 150 - Theme.pix(120).
        float scale = getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams userinfoparams = new LinearLayout.LayoutParams(Theme.getScreenWidth(this),
                Theme.getScreenHeight(this) - mheight - (int) (75* scale + 0.5f)-Theme.pix(120));
        layout_header_user_info.setLayoutParams(userinfoparams);
        
        // Points at the same ImageView that holds the header bitmap.
        crbtLevelIv = (ImageView)findViewById(R.id.ivUserServiceStatus);
        openBtn = (Button)findViewById(R.id.supermem_subscribe);
        hasOpenTv = (TextView) findViewById(R.id.supermem_hasopen);
        // All four click targets reach this activity's onClick, which acts itself only on openBtn
        // and passes the rest to super.onClick.
        openBtn.setOnClickListener(this);

        LinearLayout musicLay = (LinearLayout) findViewById(R.id.supermem_music);
        musicLay.setOnClickListener(this);

        LinearLayout magazineLay = (LinearLayout) findViewById(R.id.supermem_manazine);
        magazineLay.setOnClickListener(this);

        LinearLayout scenceLay = (LinearLayout) findViewById(R.id.supermem_scence);
        scenceLay.setOnClickListener(this);
    }



    //设置显示结果
    private void setData() {
        // 设置开通按钮状态
        String musicVipType = UserProfile.getInstance().getUserModel().getMusicVipType();
        // The VIP type is read fresh on every call, so calling setData after login or payment
        // redraws the button; only the exact string "VIP" counts as a member.
        if ("VIP".equals(musicVipType)) {   //是VIP
            openBtn.setVisibility(View.VISIBLE);
            openBtn.setText("已开通");
            openBtn.setClickable(false);
        } else {    //不是VIP
            // 如果是白名单用户，设置可以开通，否则不可开通
            UserModel userModel = UserProfile.getInstance().getUserModel();
            boolean isWhiteUser = userModel.isVipEnable();
            // Within the isCMCC or isNeedBindPhone group, the button is offered to whitelisted
            // users and to users who still need binding; everyone else in that group gets the
            // not-supported text in hasOpenTv in place of the button.
            if (UserProfile.getInstance().isCMCC() || UserProfile.getInstance().isNeedBindPhone()) {
                if (isWhiteUser || UserProfile.getInstance().isNeedBindPhone()) {       //白名单或需要绑定，则显示开通按钮
                    currPrice = "600.0";
                    openBtn.setText("立即开通(6元/月)");
                    openBtn.setVisibility(View.VISIBLE);
                } else {
                    openBtn.setVisibility(View.GONE);     //不是白名单，不允许开通（移动用户，非开通按钮）
                    hasOpenTv.setVisibility(View.VISIBLE);
                    hasOpenTv.setText(R.string.supermem_nosupport);
                }
            } else {        //非移动用户
                // Users outside that group see a disabled button carrying a different
                // not-supported text.
                openBtn.setText(R.string.supermem_nosupport_other);
                openBtn.setVisibility(View.VISIBLE);
                openBtn.setClickable(false);
            }
            
            TextView openPriceTv= (TextView) findViewById(R.id.tvUserServicePrice);
            String channelZhejiang = getString(R.string.channel_zhejiang);
            // The extra price note appears only when the non-empty channel_zhejiang resource
            // equals Constants.CHANNEL, and only on the non-VIP branch.
            if(!MiguRingUtils.isEmpty(channelZhejiang) && channelZhejiang.equals(Constants.CHANNEL)){
                openPriceTv.setText(R.string.supermem_price_zhejiang);
                openPriceTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only cancelling the progress dialog matters here. While waiting for a token login, the
        // token service is stopped, the receiver is unregistered and the shared TokenService flag
        // is cleared, then normal login starts. Otherwise a running club task is stopped,
        // cancelled and its reference dropped.
        if (dialog instanceof ProgressDialog) {
            if (isWaitingTokenLogin) {
                stopService(new Intent("tokenLogin.start"));
                isWaitingTokenLogin = false;
                if (tokenLoginReceiver != null) {
                    unregisterReceiver(tokenLoginReceiver);
                    tokenLoginReceiver = null;
                }
                TokenService.isBeingTokenLogin = false;
                MiguRingUtils.startUserLogin(mHandler);
            } else if (clubServiceAsyncTask != null && clubServiceAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                clubServiceAsyncTask.stopTask();
                clubServiceAsyncTask.cancel(true);
                clubServiceAsyncTask = null;
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running club task is stopped and cancelled, then the header bitmap is recycled;
        // mBitmap is still null if decoding never succeeded.
        if (clubServiceAsyncTask != null && clubServiceAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            clubServiceAsyncTask.stopTask();
            clubServiceAsyncTask.cancel(true);
            clubServiceAsyncTask = null;
        }
        if(mBitmap!=null){
            mBitmap.recycle();
        }
    }

    @Override
    protected void doExceptionIO(int asyTaskKey) {
        super.doExceptionIO(asyTaskKey);
        // Both failure hooks close the progress dialog and show a toast; asyTaskKey is not read,
        // so every task gets the same message.
        dismissProgressDialog();
        Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void doExceptionNet(int asyTaskKey) {
        super.doExceptionNet(asyTaskKey);
        dismissProgressDialog();
        Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == openBtn) {  // 开通
            // Three paths: a logged-in user who needs phone binding gets the binding dialog, any
            // other logged-in user gets the confirmation dialog, and a logged-out user either
            // waits for a running token login or starts user login.
            if (UserProfile.getInstance().isLogin()) { // 如果已经登录， 需要绑定手机号
                if(UserProfile.getInstance().isNeedBindPhone()){
                    showPhoneBindDialog(this);
                }
                else {
                    // The confirmation dialog is built once and reused on later taps.
                    if (upToVipDialog == null) {
                        upToVipDialog = new MiguDialog(this, 2);
                        upToVipDialog.setTitle(R.string.tip_title);
                        upToVipDialog.setTextContent(R.string.tip_updateToVip_dialogcontent);
                        upToVipDialog.setButtonTextArray(R.array.subscribe_button);
                        upToVipDialog.setButtonOnClickListener(this);
                    }
                    upToVipDialog.showDialog();
                }
            } else { // 如果用户没有登录, 执行登录操作
                if (TokenService.isBeingTokenLogin) {
                    doBeingTokenLogin();
                } else {
                    MiguRingUtils.startUserLogin(mHandler);
                }
            }
        }
    }

    // 点击两个按钮，分别开通、取消
    @Override
    public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
        // Only position 0 of the confirmation dialog starts subscribing; every button of every
        // dialog, mVipDialog included, just dismisses it.
        if (upToVipDialog == miguDialog) {
            if (position == 0) {
                showProgressDialog(NewUserVipUserActivity.this, "", getResources().getString(R.string.tip_subscribing), true);
                // Any earlier task is cancelled before the new one is created, so
                // clubServiceAsyncTask always refers to the latest request.
                if (clubServiceAsyncTask != null) {
                    clubServiceAsyncTask.cancel(true);
                    clubServiceAsyncTask = null;
                }
                clubServiceAsyncTask = new MusicClubServiceAsyncTask(this, mHandler);
                clubServiceAsyncTask.execute("11", "3");     // 开通
                MiguRingUtils.writeActionLog(this, R.string.mobstat_updatetoVip, R.string.vip_user);
            }
        }
        miguDialog.dismissDialog();
    }

    // 会员开通
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        String status = "";
        // what 14 carries the club service reply in its Bundle; what 13 only redraws the page if
        // the user is logged in.
        if (msg.what == 14) {
            dismissProgressDialog();

            Bundle bundle = msg.getData();
            status = bundle.getString("status");
            String desc = bundle.getString("desc");
            String level = bundle.getString("level");
            String openCrbt = bundle.getString("openCRBT");
            String transiD = bundle.getString("transId");
            String itemExt = bundle.getString("itemExt");

            boolean needResaveUserModel = false;
            // The openCRBT flag is synced before the status is checked, so it updates even on
            // failed replies; turning it off clears the three cached ring collections, and any
            // change marks the model for saving.
            if (!MiguRingUtils.isEmpty(openCrbt)) {
                boolean isOpenCrbt = Boolean.parseBoolean(openCrbt);
                if (isOpenCrbt != UserProfile.getInstance().getUserModel().isOpenCrbt()) {
                    UserProfile.getInstance().getUserModel().setOpenCrbt(isOpenCrbt);
                    if (!isOpenCrbt) {
                        UserProfile.getInstance().getUserModel().getCRBTDataMap().clear();
                        UserProfile.getInstance().getUserModel().getCRBTunusedList().clear();
                        UserProfile.getInstance().getUserModel().getCRBTusedList().clear();
                    }
                    needResaveUserModel = true;
                }
            }

            // Only status 5330000 with a non-empty level moves on to payment, passing the transId
            // and itemExt from the reply; any other status shows desc as a toast when desc is
            // present.
            if ("5330000".equals(status)) {     // 请求成功，调用SDK支付
                if(!MiguRingUtils.isEmpty(level)){
                    currLevel=level;
                    orderSDK(transiD,itemExt);
                }
            } else {
                if (!MiguRingUtils.isEmpty(desc)) {
                    Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
                }
            }
            // The save runs once, after either branch, and only if openCRBT changed.
            if (needResaveUserModel) {
                MiguRingUtils.saveUserModel(this, null);
            }
        } else if (msg.what == 13) {
            if (UserProfile.getInstance().isLogin()) {
                setData();
            }
        }
    }
    /**
     * Builds PayInfo from user-model fields, currPrice and the server-supplied ids, then hands it
     * to the payment SDK with payCallback for the result.
     */
    private void orderSDK(String transiD, String itemExt){
        UserModel userModel = UserProfile.getInstance().getUserModel();
        PayInfo payInfo = new PayInfo();
        payInfo.setCtype("1");              //产品类型
        payInfo.setChannelId(channel_id);
        payInfo.setCpId("");
        payInfo.setContentId("");
        payInfo.setChargeID(userModel.getPhoneNumber());
        payInfo.setIDType(userModel.getIDType());
        payInfo.setItemId(userModel.getItemIdC());
        payInfo.setItemMethod(userModel.getItemMethod());
        payInfo.setItemPrice(currPrice);
        payInfo.setProductName("咪咕特级会员");
        payInfo.setTransId(transiD);            //中间件给的
        payInfo.setItemExt(itemExt);            //中间件给的
        MiguSdk.pay(this, "1", payInfo, "", payCallback);
    }
    /**
     * On result code 1, the callback marks success, stores currLevel as the VIP type, reruns
     * setData (which treats only "VIP" as a member), shows the success dialog and saves the model;
     * other codes change nothing. The message is toasted whenever it is not the empty string, on
     * success too.
     */
    private MiguSdk.IPayCallback payCallback = new MiguSdk.IPayCallback() {
        @Override
        public void onResult(int resultCode, String statusCode, String message, String itemId, Object object) {
            String result = message;
            switch (resultCode) {
                case 1:
                    openVIPSucc=true;
                    // 支付成功，更新会员类型并保存
                    UserProfile.getInstance().getUserModel().setMusicVipType(currLevel);
                    setData();
                    showVipDialog();
                    MiguRingUtils.saveUserModel(NewUserVipUserActivity.this, null);
                    break;
                default:
                    break;
            }

            if (!"".equals(result)){
                Toast.makeText(NewUserVipUserActivity.this, result,Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Built once and reused; only its text is reset before each show. Its listener is this
     * activity, whose onButtonClick only dismisses it.
     */
    private void showVipDialog() {
        if (mVipDialog == null) {
            mVipDialog = new MiguDialog(this, 2);
            mVipDialog.setTitle(getString(R.string.tip_title));
            mVipDialog.setButtonTextArray(new String[]{getString(R.string.enter)});
            mVipDialog.setButtonOnClickListener(this);
            mVipDialog.setCanceledOnTouchOutside(true);
            mVipDialog.setNeedHtml(false);
        }
        mVipDialog.setTextContent(getString(R.string.open_vip_dialog_content));
        mVipDialog.showDialog();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws after the expected child activity returns RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SUPERMEM) {
            setData();
        }
    }

    private void doBeingTokenLogin() {
        // The progress dialog is attached to the parent activity when this one is embedded,
        // otherwise to this activity. It is cancelable, so onCancel can abort the wait.
        showProgressDialog(getParent() == null ? this : getParent(), "", getString(R.string.tip_logining), true);
        isWaitingTokenLogin = true;
        registTokenLoginReceiver();
    }

    private void registTokenLoginReceiver() {
        // The receiver is created once but registered on every call; it listens for
        // "token.login.broadcast.FINISH" and then calls onTokenLoginFinish.
        if (tokenLoginReceiver == null) {
            tokenLoginReceiver = new TokenLoginReceiver();
            tokenLoginReceiver.setTokenLoginListener(this);
        }
        IntentFilter tokenLoginBroadcastFileter = new IntentFilter();
        tokenLoginBroadcastFileter.addAction("token.login.broadcast.FINISH");
        registerReceiver(tokenLoginReceiver, tokenLoginBroadcastFileter);
    }

    @Override
    public void onTokenLoginFinish() {
        // Clears the wait flag, closes the progress dialog and unregisters the receiver. If the
        // user is still logged out after the token login, a toast is shown and normal login
        // starts.
        isWaitingTokenLogin = false;
        dismissProgressDialog();
        unregisterReceiver(tokenLoginReceiver);
        tokenLoginReceiver = null;
        if (UserProfile.getInstance().isLogin()) {
            setData();
        } else {
            Toast.makeText(this, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();
            MiguRingUtils.startUserLogin(mHandler);
        }
    }

    @Override
    public void onBackBtnClick(View v) {
        super.onBackBtnClick(v);
        // RESULT_OK is set only after a successful payment; otherwise the result is left
        // untouched.
        if(openVIPSucc){
            setResult(RESULT_OK);
        }
    }
}
