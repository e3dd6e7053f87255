/*
 * Shows the membership page: it lays out price text, underlined links and click targets, then, for
 * a logged-in user, setData switches between the member view and the view for users who may
 * subscribe. Tapping the subscribe button asks for confirmation in a dialog. Confirming starts
 * MusicClubServiceAsyncTask, whose reply arrives in handleMessage as message 14; that reply
 * updates the shared UserProfile model, saves it and reruns setData. A user who is not logged in
 * is sent to login, unless a token login is already under way, in which case the page shows a
 * progress dialog and waits for the finish broadcast through a registered TokenLoginReceiver.
 * openVIPSucc records a successful subscription so the back button can report RESULT_OK to the
 * caller.
 */
package com.ixbenia.miguring.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.asyncTask.MusicClubServiceAsyncTask;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.MiguDialog;

/**
 * 优悦会员
 */
public class UserVipUserActivity extends BasicActivity implements MiguDialog.ButtonOnClickListener, TokenLoginReceiver.TokenLoginListener {
    /**
     * onActivityResult reruns setData only for results that carry this request code together with
     * RESULT_OK.
     */
    private final int REQUEST_CODE_SUPERMEM = 1004;

    private ImageView crbtLevelIv;
    private TextView hasOpenTv;
    private Button openBtn;
    /**
     * The task is kept so that cancelling the progress dialog, destroying the page or confirming
     * again can stop a request that is still running.
     */
    private MusicClubServiceAsyncTask clubServiceAsyncTask;
    /**
     * Built lazily and then reused; onButtonClick tells this dialog from mVipDialog by comparing
     * references.
     */
    private MiguDialog upToVipDialog;
    private MiguDialog mVipDialog;

    /**
     * Non-null only from registTokenLoginReceiver until onTokenLoginFinish or a cancelled wait
     * unregisters it.
     */
    private TokenLoginReceiver tokenLoginReceiver;
    /**
     * Tells onCancel that the progress dialog stands for a token-login wait rather than a
     * subscribe request.
     */
    private boolean isWaitingTokenLogin = false;

    /**
     * Set only when a subscribe reply has the success status and a non-empty level; onBackBtnClick
     * reads it.
     */
    private boolean openVIPSucc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_vip_user_activity);
        setActivityTitleType(1);
        setTitleName(R.string.vip_user);
        setShowBackButton(true);

        initUI();
        // setData reads the user model, so it runs only for a logged-in user; otherwise the layout
        // defaults stay until message 13 or a finished token login calls setData.
        if (UserProfile.getInstance().isLogin()) {
            setData();
        }
    }

    /**
     * 初始化一些界面元素
     */
    private void initUI() {
        crbtLevelIv = (ImageView) findViewById(R.id.ivUserServiceStatus);
        TextView openPriceTv = (TextView) findViewById(R.id.tvUserServicePrice);

        // 根据不同地市显示不同的价格
        String channelZhejiang = getString(R.string.channel_zhejiang);
        // The price text depends on whether the build channel constant equals this string
        // resource; an empty resource never matches, so the general price text is shown.
        if (!MiguRingUtils.isEmpty(channelZhejiang) && channelZhejiang.equals(Constants.CHANNEL)) {
            openPriceTv.setText(R.string.supermem_price_zhejiang);
        } else {
            openPriceTv.setText(R.string.scene_tip_price_introduce);
        }

        openBtn = (Button) findViewById(R.id.supermem_subscribe);
        hasOpenTv = (TextView) findViewById(R.id.supermem_hasopen);

        openBtn.setOnClickListener(this);

        LinearLayout musicLay = (LinearLayout) findViewById(R.id.supermem_music);
        musicLay.setOnClickListener(this);
        LinearLayout magazineLay = (LinearLayout) findViewById(R.id.supermem_manazine);
        magazineLay.setOnClickListener(this);
        LinearLayout scenceLay = (LinearLayout) findViewById(R.id.supermem_scence);
        scenceLay.setOnClickListener(this);

        // 优悦会员：设置咪咕音乐、咪咕村刊可点击
        TextView musicTv = (TextView) findViewById(R.id.user_vip_misicTv);
        // The u tags render each label underlined; taps are handled by the enclosing LinearLayout,
        // not by the TextView.
        musicTv.setText(Html.fromHtml("<u>" + getString(R.string.supermem_migumusic) + "</u>"));
        TextView magazineTv = (TextView) findViewById(R.id.user_vip_manazinetv);
        magazineTv.setText(Html.fromHtml("<u>" + getString(R.string.supermem_magazine) + "</u>"));
        TextView scenceTv = (TextView) findViewById(R.id.user_vip_scencetv);
        scenceTv.setText(Html.fromHtml("<u>" + getString(R.string.supermem_scence_crbt) + "</u>"));

        // huiyuan_open_linked
        TextView tvLinker = (TextView) findViewById(R.id.tvLinked);
        // The resource holds escaped markup, so the inner fromHtml turns entities into tags as
        // plain text and the outer one parses those tags into spans; LinkMovementMethod then makes
        // the links respond to taps.
        tvLinker.setText(Html.fromHtml(Html.fromHtml(getString(R.string.huiyuan_open_linked)).toString()));
        tvLinker.setMovementMethod(LinkMovementMethod.getInstance());
    }

    void setData() {
        String musicVipType = UserProfile.getInstance().getUserModel().getMusicVipType();
        // Only the exact value "VIP" counts as a member, so null or any other level takes the
        // non-member branch. INVISIBLE keeps the notice's space in the layout, while GONE removes
        // the button.
        if ("VIP".equals(musicVipType)) {
            openBtn.setVisibility(View.GONE);
            hasOpenTv.setVisibility(View.INVISIBLE);
            crbtLevelIv.setImageResource(R.drawable.icon_user_levelvip);

            TextView openPriceTv = (TextView) findViewById(R.id.tvUserServicePrice);
            openPriceTv.setText(R.string.vip_info_title);
        } else {
            crbtLevelIv.setImageResource(R.drawable.icon_user_levelun);

            // 检测是否是可开通的客户，TRUE是，false不是，不是的话，hasOpenTv显示：提示非...
            boolean vipEnable = UserProfile.getInstance().getUserModel().isVipEnable();

            // An account that cannot subscribe sees the not-supported notice in place of the
            // button.
            if (vipEnable) {
                openBtn.setVisibility(View.VISIBLE);
                hasOpenTv.setVisibility(View.GONE);
            } else {
                openBtn.setVisibility(View.GONE);
                hasOpenTv.setVisibility(View.VISIBLE);
                hasOpenTv.setText(R.string.supermem_nosupport);
            }

            // 根据不同地市显示不同的价格
            TextView openPriceTv = (TextView) findViewById(R.id.tvUserServicePrice);
            String channelZhejiang = getString(R.string.channel_zhejiang);
            if (!MiguRingUtils.isEmpty(channelZhejiang) && channelZhejiang.equals(Constants.CHANNEL)) {
                openPriceTv.setText(R.string.supermem_price_zhejiang);
            } else {
                openPriceTv.setText(R.string.scene_tip_price_introduce);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Only cancelling the progress dialog stops work, and isWaitingTokenLogin is checked first
        // to decide which work that is.
        if (dialog instanceof ProgressDialog) {
            if (isWaitingTokenLogin) { // 这里可能中断Token登录
                // Cancelling the wait stops the login service, unregisters the receiver and clears
                // the shared TokenService flag, so later taps don't wait again; then it falls back
                // to manual login.
                stopService(new Intent("tokenLogin.start"));
                isWaitingTokenLogin = false;
                if (tokenLoginReceiver != null) {
                    this.unregisterReceiver(tokenLoginReceiver);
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

        // A request still running when the page is destroyed is stopped and released.
        if (clubServiceAsyncTask != null && clubServiceAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            clubServiceAsyncTask.stopTask();
            clubServiceAsyncTask.cancel(true);
            clubServiceAsyncTask = null;
        }
    }

    @Override
    protected void doExceptionIO(int asyTaskKey) {
        super.doExceptionIO(asyTaskKey);
        // The progress dialog is closed here so it doesn't stay up after the request fails.
        this.dismissProgressDialog();
        Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void doExceptionNet(int asyTaskKey) {
        super.doExceptionNet(asyTaskKey);
        this.dismissProgressDialog();
        Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == openBtn) {
            if (UserProfile.getInstance().isLogin()) {
                // This activity is the button listener, so the user's choice comes back through
                // onButtonClick.
                if (upToVipDialog == null) {
                    upToVipDialog = new MiguDialog(this, 2);
                    upToVipDialog.setTitle(R.string.tip_title);
                    upToVipDialog.setTextContent(R.string.tip_updateToVip_dialogcontent);
                    upToVipDialog.setButtonTextArray(R.array.subscribe_button);
                    upToVipDialog.setButtonOnClickListener(this);
                }
                upToVipDialog.showDialog();
            } else { // 跳转登录
                // While TokenService reports a token login in progress, no second login is
                // started; the page waits for that login's broadcast instead.
                if (TokenService.isBeingTokenLogin) { // 有Token正在登录
                    doBeingTokenLogin();
                } else {
                    MiguRingUtils.startUserLogin(mHandler);
                }
            }
        } else if (v.getId() == R.id.supermem_music) {
            // 跳到咪咕音乐页面
            try {
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(Uri.parse("http://wm.10086.cn/index.do?model=detail&tid=833&type=sst_d_down&cid=0140009&ucid=mgls"));
                this.startActivity(it);
            } catch (Exception e) {
                // 跳不过去
            }
        } else if (v.getId() == R.id.supermem_manazine) {
            // 跳到咪咕杂志页面
            try {
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(Uri.parse("http://m.10086.cn/m/magazine"));
                this.startActivity(it);
            } catch (Exception e) {
                // 跳不过去
            }
        } else if (v.getId() == R.id.supermem_scence) {
            // 选择功能，需判断是否是会员，会员不显示介绍，直接跳
            if (!MiguRingUtils.isEmpty(UserProfile.getInstance().getUserModel().getValidId())
                    && "VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())) {
                ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_SCENE_SET, null, 0, null);
            } else {
                Bundle data = new Bundle();
                data.putInt("BUNDLE_KEY_introduce_type", 1);
                data.putBoolean("BUNDLE_KEY_introduce_for_vip", false);
                ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_SCENE_CRBT_INTRODUCE_ACTICITY, data, 0, null);
            }

            // write "scenceCRBT" mobstat action log
            MiguRingUtils.writeActionLog(this, R.string.mobstat_sceneCRBT, R.string.vip_user);
        }
    }

    @Override
    public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
        if (upToVipDialog == miguDialog) {
            // Only position 0 starts a subscription. Any earlier task is cancelled and replaced,
            // because one AsyncTask instance can execute only once.
            if (position == 0) {
                showProgressDialog(UserVipUserActivity.this, "", getResources().getString(R.string.tip_subscribing), true);
                if (clubServiceAsyncTask != null) {
                    clubServiceAsyncTask.cancel(true);
                    clubServiceAsyncTask = null;
                }
                clubServiceAsyncTask = new MusicClubServiceAsyncTask(UserVipUserActivity.this, mHandler);
                clubServiceAsyncTask.execute("11", "3");
                // write ring mobstat log
                MiguRingUtils.writeActionLog(this, R.string.mobstat_updatetoVip, R.string.vip_user);
            }
        }
        // Every button of either dialog closes it, including the single button of mVipDialog.
        miguDialog.dismissDialog();
    }

    /**
     * 消息处理函数
     *
     * @param msg
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 14 carries the subscribe reply as bundle strings: status, desc, level and
        // openCRBT.
        if (msg.what == 14) {
            this.dismissProgressDialog();
            Bundle bundle = msg.getData();

            String status = bundle.getString("status");
            String desc = bundle.getString("desc");
            String level = bundle.getString("level");
            String openCrbt = bundle.getString("openCRBT");

            boolean needResaveUserModel = false;

            // openCRBT is applied only when present and different from the model. For example,
            // "false" while the model says true sets it off, clears the three ring collections and
            // marks the model for saving.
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

            // On status "5330000" a non-empty level updates the model and the view; the success
            // dialog shows even when level is empty. Any other status shows desc when it has text.
            if ("5330000".equals(status)) {
                if (!MiguRingUtils.isEmpty(level)) {
                    openVIPSucc = true;
                    UserProfile.getInstance().getUserModel().setMusicVipType(level);
                    needResaveUserModel = true;
                    setData();
                }

                showVipDialog();
            } else {
                if (!MiguRingUtils.isEmpty(desc)) {
                    Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
                }
            }

            // The model is saved once at the end, even when both openCRBT and level changed.
            if (needResaveUserModel) {
                MiguRingUtils.saveUserModel(this, null);
            }
        } else if (msg.what == 13) {
            // Message 13 reruns setData only if the user is now logged in.
            if (UserProfile.getInstance().isLogin()) {
                setData();
            }
        }
    }

    /**
     * 开通会员弹框，提示开通会员成功
     */
    private void showVipDialog() {
        // The dialog is built once, but its text is set again on every show. Its single button
        // goes to onButtonClick, which just dismisses it.
        if (mVipDialog == null) {
            mVipDialog = new MiguDialog(this, 2);
            mVipDialog.setTitle(getString(R.string.tip_title));
            mVipDialog.setButtonTextArray(new String[]{getString(R.string.network_flow_warning_button)});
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

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SUPERMEM:
                    setData();
                    break;
                default:
                    break;
            }
        }
    }

    private void doBeingTokenLogin() {
        // When this activity is hosted inside another, the dialog is attached to the parent.
        showProgressDialog(getParent() == null ? this : getParent(), "", getString(R.string.tip_logining), true);

        isWaitingTokenLogin = true; // 标记

        registTokenLoginReceiver();
    }

    private void registTokenLoginReceiver() {
        // An existing receiver is reused, but it is registered again on every call.
        if (tokenLoginReceiver == null) {
            tokenLoginReceiver = new TokenLoginReceiver();
            tokenLoginReceiver.setTokenLoginListener(this);
        }
        IntentFilter tokenLoginBroadcastFileter = new IntentFilter();
        tokenLoginBroadcastFileter.addAction("token.login.broadcast.FINISH");
        this.registerReceiver(tokenLoginReceiver, tokenLoginBroadcastFileter);
    }

    @Override
    public void onTokenLoginFinish() {
        isWaitingTokenLogin = false;
        dismissProgressDialog();

        // The receiver is unregistered and set to null, so onCancel's null check keeps it from
        // being unregistered twice.
        unregisterReceiver(tokenLoginReceiver);
        tokenLoginReceiver = null;

        if (UserProfile.getInstance().isLogin()) {
            setData();
        } else { // 登录失败
            Toast.makeText(this, R.string.login_fail_trylater, Toast.LENGTH_SHORT).show();

            MiguRingUtils.startUserLogin(mHandler);
        }
    }

    @Override
    public void onBackBtnClick(View v) {
        super.onBackBtnClick(v);
        // The result is set only after a successful subscription; otherwise the caller gets the
        // default result.
        if (openVIPSucc) {
            setResult(RESULT_OK);
        }
    }

}
