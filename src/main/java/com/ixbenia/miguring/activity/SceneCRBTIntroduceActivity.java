/*
 * Shows an introduction page and adapts it to the user's state. A guest sees only the experience
 * button. A logged-in non-VIP sees the link, price text and open button. A VIP is sent on to
 * another screen unless the intent asked for the introduction itself. updateViewState makes this
 * choice on every onResume, and again after a login through onActivityResult or through the
 * token-login broadcast handled by onTokenLoginFinish. The loggingIn flag and tokenLoginReceiver
 * are shared by startTokenLogin, onTokenLoginFinish and onCancel, and subscribeTask is kept so
 * that starting a new subscription cancels the previous one.
 */
package com.ixbenia.miguring.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.asyncTask.MusicClubServiceAsyncTask;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.ActivityLauncher;
import com.ixbenia.miguring.util.CommonUtil;
import com.ixbenia.miguring.widget.MiguDialog;

/**
 * 特权铃声介绍页面
 */
public class SceneCRBTIntroduceActivity extends BasicActivity implements
TokenLoginReceiver.TokenLoginListener, MiguDialog.ListItemClickListener {
    private TextView userLevelTip;

    private TextView vipLink;

    private TextView priceIntroduce;

    private Button openVipButton; // 开通会员

    private Button experienceButton; // 体验

    private TokenLoginReceiver tokenLoginReceiver;

    /**
     * Unlike this field, onClick and onActivityResult use the literal 1005.
     */
    private final int loginRequestCode = 1005;
    // 正在登录
    private boolean loggingIn = false;

    /**
     * Shared by the open-VIP click and the confirm item of onItemSelectListener. Each replaces and
     * cancels the previous task, and onDestroy cancels it while it is running.
     */
    private MusicClubServiceAsyncTask subscribeTask;

    // 是否是介绍页面, 如果是会员, 不希望自动结束本Activity, 而是仅介绍页面
    private boolean introduceForVip = false;

    Handler handler = new SceneCRBTIntroduceHandler(this);

    // 供 Handler 调用
    static void showOrderSuccess(SceneCRBTIntroduceActivity activity) {
        // Uses the same launch arguments as the VIP branch of updateViewState.
        ActivityLauncher.launch(activity, 56, null, 0, null);
    }

    /**
     * Chooses the visible widgets from the current UserProfile. An empty valid id counts as a
     * guest, before the VIP type is checked at all. Runs on each onResume, after a successful
     * token login, and after an accepted login result.
     */
    final void updateViewState() {
        if (CommonUtil.isEmpty(UserProfile.getInstance().getUserModel().getValidId())) {
            // 游客
            userLevelTip.setVisibility(View.GONE);
            vipLink.setVisibility(View.GONE);
            openVipButton.setVisibility(View.GONE);
            priceIntroduce.setVisibility(View.GONE);
            experienceButton.setVisibility(View.VISIBLE);
        } else {
            if ("VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())) {
                // A VIP who did not come here for the introduction leaves this page and goes to
                // the next screen.
                if (!introduceForVip) {
                    // Guards against a second finish and launch if this method runs again (for
                    // example from onResume) after finish() was already called.
                    if (!isFinishing()) {
                        finish();
                        ActivityLauncher.launch(SceneCRBTIntroduceActivity.this,
                                56, null, 0, null);
                    }
                    // The view updates below are skipped because the activity is closing.
                    return;
                }
                userLevelTip.setVisibility(View.GONE);
                vipLink.setVisibility(View.GONE);
                openVipButton.setVisibility(View.GONE);
                priceIntroduce.setVisibility(View.GONE);
            } else {
                userLevelTip.setVisibility(View.VISIBLE);
                vipLink.setVisibility(View.VISIBLE);
                openVipButton.setVisibility(View.VISIBLE);
                priceIntroduce.setVisibility(View.VISIBLE);

                // The Zhejiang price text is used only when AppConfig.channel equals this resource
                // string. An empty resource always falls through to the generic price text.
                String channel = getString(R.string.channel_zhejiang);
                if (!CommonUtil.isEmpty(channel) && channel.equals(AppConfig.channel)) {
                    priceIntroduce.setText(R.string.supermem_price_zhejiang);
                } else {
                    priceIntroduce.setText(R.string.scene_tip_price_introduce);
                }
            }
            experienceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Marks a token login as in progress so that cancelling the progress dialog can abort it in
     * onCancel. The receiver is created once and unregistered and cleared in onTokenLoginFinish
     * or onCancel.
     */
    private void startTokenLogin() {
        // When this activity is embedded in a parent activity, the dialog is attached to the
        // parent instead. The dialog is cancelable, so onCancel can abort the login.
        showProgressDialog(getParent() == null ? this : getParent(), "",
                getString(R.string.tip_logining), true);

        loggingIn = true;

        // The receiver is reused if it is still set. It is registered again on each call.
        if (tokenLoginReceiver == null) {
            tokenLoginReceiver = new TokenLoginReceiver();
            tokenLoginReceiver.setTokenLoginListener(SceneCRBTIntroduceActivity.this);
        }
        IntentFilter lfilter = new IntentFilter();
        // Only the finish action of the token login is received; it reaches onTokenLoginFinish
        // through the listener set above.
        lfilter.addAction("token.login.broadcast.FINISH");
        registerReceiver(tokenLoginReceiver, lfilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_crbt_introduce_activity);

        setTitleStyle(1);
        setTitleName(R.string.scene_title);
        setShowBackButton(true);

        if (getIntent() != null && getIntent().getExtras() != null) {
            // Must be read before onResume runs updateViewState, which decides from this flag
            // whether a VIP stays on the page.
            introduceForVip = getIntent().getExtras()
                    .getBoolean("BUNDLE_KEY_introduce_for_vip");
        }
        userLevelTip = (TextView) findViewById(R.id.tvSceneUserLevelTip);

        vipLink = (TextView) findViewById(R.id.tvSceneVipLink);
        // The link is drawn bold and, through the HTML u tag, underlined.
        vipLink.getPaint().setFakeBoldText(true);
        String text = "<u>"
                + getString(R.string.scene_tip_vip_link)
                + "</u>";
        vipLink.setText(Html.fromHtml(text));
        priceIntroduce = (TextView) findViewById(R.id.tvScenePriceIntroduce);
        openVipButton = (Button) findViewById(R.id.btnOpenVip);
        experienceButton = (Button) findViewById(R.id.btnExperience);
        // All three views share this activity's onClick, which tells them apart by identity.
        vipLink.setOnClickListener(this);
        openVipButton.setOnClickListener(this);
        experienceButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateViewState();
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interruption keeps a finishing subscription from delivering its result
        // to a destroyed activity.
        if (subscribeTask != null
                && subscribeTask.getStatus() == AsyncTask.Status.RUNNING) {
            subscribeTask.cancel(true);
            subscribeTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Branches compare view references, so only the three views wired in onCreate are handled
        // here.
        if (v == vipLink) {
            ActivityLauncher.launch(this,
                    53, null, 0, null);
            com.baidu.mobstat.f.a(this,
                    getString(R.string.mobstat_viewVip), getString(R.string.mobstat_sceneCRBT));
        } else if (v == experienceButton) {
            // If a token login is already under way, this waits for its broadcast instead of
            // starting a second login.
            if (TokenService.isBeingTokenLogin) {
                startTokenLogin();
            } else {
                // Login request code 12 is one of the two codes onActivityResult reacts to.
                CommonUtil.startLogin(handler,
                        SceneCRBTIntroduceActivity.this,
                        12);
            }

        } else if (v == openVipButton) {
            // Subscribing needs a logged-in user. Otherwise the same login paths as the experience
            // button are taken, with request code 1005.
            if (UserProfile.getInstance().isLogin()) {
                // 已经登录, 请求订阅
                showProgressDialog(this, "",
                        getResources().getString(R.string.tip_subscribing),
                        true);

                // Cancels any earlier subscription so that only the newest request reports to the
                // handler.
                if (subscribeTask != null) {
                    subscribeTask.cancel(true);
                    subscribeTask = null;
                }
                subscribeTask = new MusicClubServiceAsyncTask(SceneCRBTIntroduceActivity.this, handler);
                // The same two arguments are used by the confirm path in onItemSelectListener.
                subscribeTask.execute(new String[]{"11", "3"});
                com.baidu.mobstat.f.a(this,
                        getString(R.string.mobstat_updatetoVip), getString(R.string.mobstat_sceneCRBT));
            } else {
                // 未登录
                if (TokenService.isBeingTokenLogin) {
                    startTokenLogin();
                } else {
                    CommonUtil.startLogin(handler, this, 1005);
                }
            }
        }
    }

    protected final void onReset() {
    }

    @Override
    protected final void onConnectIoError(int requestCode) {
        super.onConnectIoError(requestCode);
        // Closes whichever progress dialog is open, login or subscription, before showing the
        // network error.
        dismissProgressDialog();
        Toast.makeText(this, R.string.tip_connect_io_exception,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected final void onConnectTimeout(int requestCode) {
        super.onConnectTimeout(requestCode);
        // Same handling as onConnectIoError, but with the timeout message.
        dismissProgressDialog();
        Toast.makeText(this, R.string.tip_connect_out_of_time,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onTokenLoginFinish() {
        // Cleared first, so a later cancel of the dismissed dialog does not treat the login as
        // still running.
        loggingIn = false;

        dismissProgressDialog();

        // Unregistering here pairs with the registration in startTokenLogin. The field is then
        // cleared so the next token login creates a fresh receiver.
        unregisterReceiver(tokenLoginReceiver);
        tokenLoginReceiver = null;

        // On success the page is redrawn for the new user. On failure the user is sent to the
        // screen launched with 27, the same one onCancel uses.
        if (UserProfile.getInstance().isLogin()) {
            updateViewState();
        } else {
            // 登录失败，请稍后重试
            Toast.makeText(this,
                    R.string.login_fail_trylater,
                    Toast.LENGTH_SHORT).show();
            ActivityLauncher.launch(this,
                    27, null, 0,
                    null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results for request codes 1005 and 12, the codes used for login in this
        // activity, refresh the view state.
        if (resultCode == RESULT_OK && (requestCode == 1005 || requestCode == 12)) {
            updateViewState();
        }
    }

    @Override
    public final void onItemSelectListener(MiguDialog dialog, int id) {

        // Item id 0 is the confirm choice. It starts the same subscription as the open-VIP button,
        // replacing any running task. Every other id only closes the dialog.
        if (id == 0) {
            // 确认
            showProgressDialog(this, "",
                    getResources().getString(R.string.tip_subscribing), true);

            if (subscribeTask != null) {
                subscribeTask.cancel(true);
                subscribeTask = null;
            }
            subscribeTask = new MusicClubServiceAsyncTask(SceneCRBTIntroduceActivity.this, handler);
            subscribeTask.execute(new String[]{"11", "3"});
        }

        // Runs for every id, so the dialog closes whether or not a subscription was started.
        dialog.dismissDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Only the cancelable progress dialog shown during a token login aborts that login. A
        // cancelled subscription dialog leaves subscribeTask running.
        if (dialog instanceof ProgressDialog) {
            if (loggingIn) {
                // Stops the token login service. The global flag is reset so the next click starts
                // a fresh login instead of waiting for a broadcast that will not come.
                stopService(new Intent("tokenLogin.start"));
                loggingIn = false;
                // 取消登录
                if (tokenLoginReceiver != null) {
                    unregisterReceiver(tokenLoginReceiver);
                    tokenLoginReceiver = null;
                }
                TokenService.isBeingTokenLogin = false;
                // Passes 12, one of the codes onActivityResult acts on, so a successful login
                // there refreshes this page.
                ActivityLauncher.launch(SceneCRBTIntroduceActivity.this,
                        27, null,
                        12, null);

            }
        }
    }
}
