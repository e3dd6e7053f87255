/*
 * Shows an introduction screen for one of several ring-back features, chosen by an int extra, and
 * fits its buttons and price texts to the logged-in user's membership level in the shared
 * UserProfile model. onCreate reads the type, initWidgets fills static content, and
 * updateWidgetInfo re-decides visibility on every resume, login result and OK activity result.
 * Clicks lead to login, a VIP-opening screen, a confirm dialog or a monthly subscription task.
 * Task results come back through handleMessage on mHandler, which updates and saves the UserModel
 * and may finish the screen. Prices are fees in hundredths of a yuan scaled by per-level
 * percentage discounts.
 */
package com.ixbenia.miguring.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.asyncTask.MusicClubServiceAsyncTask;
import com.ixbenia.miguring.asyncTask.SubscribeCrbtMonthlyAsyncTask;
import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.DisclaimerDialog;
import com.ixbenia.miguring.widget.MiguDialog;

import java.math.BigDecimal;

public class ExtraFunctionIntroduceActivity extends BasicActivity implements
        MiguDialog.ButtonOnClickListener, TokenLoginReceiver.TokenLoginListener,
        DisclaimerDialog.DisclaimerClickListener {
    public static final String BUNDLE_KEY_INTRODUCE_TYPE = "BUNDLE_KEY_introduce_type";
    /**
     * Read into isJusIntroduceScene; when true, a VIP user sees the introduction with every action
     * widget hidden instead of being forwarded onward.
     */
    public static final String BUNDLE_KEY_INTRODUCE_FOR_VIP = "BUNDLE_KEY_introduce_for_vip";

    // 彩铃场景
    public static final int INTRODUCE_TYPE_SCENE_CRBT = 1;
    // 彩铃定制
    public static final int INTRODUCE_TYPE_CRBT_DIY = 2;
    /**
     * For this type onCreate forwards to another screen and finishes at once.
     */
    public static final int INTRODUCE_TYPE_CRBT_MONTHLY = 3;
    public static final int INTRODUCE_TYPE_DIYCRBT_MONTHLY = 4;

    /**
     * One of the two request codes for which an OK result in onActivityResult refreshes the
     * widgets.
     */
    private final int REQUEST_CODE_VIP = 1005;
    private TextView tvVipLink;
    private TextView tvUserLevelTip;
    private TextView tvPriceIntroduce;
    private ImageView imageViewLogo;
    private Button btnOpenVip;
    private Button btnExperience;

    /**
     * Stays 0 when the intent has no extras, which matches none of the INTRODUCE_TYPE constants.
     * When extras exist but lack the key, it defaults to the scene type instead.
     */
    private int type;

    private MusicClubServiceAsyncTask clubServiceAsyncTask;
    private SubscribeCrbtMonthlyAsyncTask crbtMonthlyAsyncTask;
    /**
     * Listener target is onButtonClick below; buttonIndex 0 there starts the club service request.
     */
    private MiguDialog upToVipDialog;
    private DisclaimerDialog disclaimerDialog;// 被叫彩铃免责声明界面

    private TextView textViewSupportContent;
    private TextView textViewTariffContent;

    private TokenLoginReceiver tokenLoginReceiver;
    /**
     * True from doBeingTokenLogin until onTokenLoginFinish or a cancelled progress dialog.
     * onCancel uses it to tell a token-login wait apart from other progress dialogs.
     */
    private boolean isWaitingTokenLogin = false;

    private boolean isJusIntroduceScene = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.scene_and_diy_introduce_activity);

        this.setActivityTitleType(1);

        Bundle data = getIntent().getExtras();

        if (data != null) {
            type = data.getInt(BUNDLE_KEY_INTRODUCE_TYPE,
                    INTRODUCE_TYPE_SCENE_CRBT);
            isJusIntroduceScene = data.getBoolean(BUNDLE_KEY_INTRODUCE_FOR_VIP,
                    false);
        }

        if (INTRODUCE_TYPE_SCENE_CRBT == type) {
            this.setTitleName(R.string.scene_title);
        } else if (INTRODUCE_TYPE_CRBT_DIY == type) {
            this.setTitleName(R.string.more_crbt_diy);
        } else if (INTRODUCE_TYPE_CRBT_MONTHLY == type) {

            setTitleName(R.string.crbt_monthly);
            // finish() does not return, so setShowBackButton and initWidgets still run for this
            // type after the forward.
            ActivityManager.gotoActivity(ExtraFunctionIntroduceActivity.this,
                    112, null, 0, null);

            MiguRingUtils.writeActionLog(this, R.string.mobstat_crbtMonth,
                    R.string.tab_name_more_info);

            finish();

        }

        this.setShowBackButton(true);

        initWidgets();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle bundle;
        switch (msg.what) {
        // Handles a membership request result. It first syncs the openCRBT flag; switching it off
        // also clears the cached CRBT map and lists. The user model is saved once at the end, only
        // if something changed.
        case 14: {
            dismissProgressDialog();
            bundle = msg.getData();
            String status = bundle.getString("status");
            String desc = bundle.getString("desc");
            String level = bundle.getString("level");
            String openCrbt = bundle.getString("openCRBT");
            boolean needResaveUserModel = false;
            UserModel userModel = UserProfile.getInstance().getUserModel();
            if (!MiguRingUtils.isEmpty(openCrbt)) {
                // Boolean.parseBoolean turns anything but a case-insensitive "true" into false.
                // For example, "yes" becomes false and clears the cached lists when the model was
                // true.
                boolean isOpenCrbt = Boolean.parseBoolean(openCrbt);
                if (isOpenCrbt != userModel.isOpenCrbt()) {
                    userModel.setOpenCrbt(isOpenCrbt);
                    if (!isOpenCrbt) {
                        userModel.getCRBTDataMap().clear();
                        userModel.getCRBTunusedList().clear();
                        userModel.getCRBTusedList().clear();
                    }
                    needResaveUserModel = true;
                }
            }
            if ("5330000".equals(status)) {// 请求VIP成功
                Toast.makeText(getApplicationContext(), desc,
                        Toast.LENGTH_SHORT).show();
                if (!MiguRingUtils.isEmpty(level)) {
                    userModel.setMusicVipType(level);
                    needResaveUserModel = true;
                }

            } else if (!MiguRingUtils.isEmpty(desc)) {
                Toast.makeText(getApplicationContext(), desc,
                        Toast.LENGTH_SHORT).show();
            }

            if (needResaveUserModel) {
                MiguRingUtils.saveUserModel(getApplicationContext(), null);
            }

            // A VIP level on the scene screen replaces it with the scene settings screen. The
            // isFinishing check stops a second forward if the screen is already closing.
            if ("VIP".equals(level) && !isFinishing()
                    && INTRODUCE_TYPE_SCENE_CRBT == type) {
                // 场景
                this.finish();
                this.gotoSceneSetActivity();
            }
            break;
        }
        // Handles the monthly subscription result. Only the status treated as success marks the
        // model as subscribed, saves it and closes the screen. The server's desc is shown as a
        // toast in every outcome.
        case 86: {// 彩铃包月
            dismissProgressDialog();
            Bundle data = msg.getData();

            String status = data.getString("status");
            String desc = data.getString("desc");

            if ("8000116".equals(status)) {// 开通彩铃包月成功
                UserProfile.getInstance().getUserModel()
                        .setOpenCRBTMonthly(true);

                MiguRingUtils.saveUserModel(getApplicationContext(), null);

                this.finish();
            }

            Toast.makeText(getApplicationContext(), desc, Toast.LENGTH_SHORT)
                    .show();
        }
        // Login result: widgets are refreshed only when the profile now reports a logged-in user.
        case 13: {
            if (UserProfile.getInstance().isLogin()) { // 用户登录成功
                updateWidgetInfo();
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected void doExceptionIO(int asyTaskKey) {
        super.doExceptionIO(asyTaskKey);
        this.dismissProgressDialog();
        Toast.makeText(this, R.string.tip_connect_io_exception,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void doExceptionNet(int asyTaskKey) {
        super.doExceptionNet(asyTaskKey);
        this.dismissProgressDialog();
        Toast.makeText(this, R.string.tip_connect_out_of_time,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void doExceptionXMLPullParser() {
        super.doExceptionXMLPullParser();
    }

    @Override
    protected void onDestroy() {
        // Stops each task that is still pending or running, so its result no longer reaches a
        // destroyed activity. Finished tasks are left alone.
        if (clubServiceAsyncTask != null
                && clubServiceAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            clubServiceAsyncTask.stopTask();
            clubServiceAsyncTask.cancel(true);
            clubServiceAsyncTask = null;
        }

        if (crbtMonthlyAsyncTask != null
                && crbtMonthlyAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            crbtMonthlyAsyncTask.stopTask();
            crbtMonthlyAsyncTask.cancel(true);
            crbtMonthlyAsyncTask = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateWidgetInfo();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == tvVipLink) {
            // 跳转到VIP开通界面
            ActivityManager.gotoActivity(this, 53,
                    null, 0, null);

            // 统计
            MiguRingUtils.writeActionLog(this, R.string.mobstat_viewVip,
                    R.string.mobstat_sceneCRBT);

        } else if (view == btnExperience) {
            // If a token login is already running, the screen waits for its broadcast instead of
            // opening a second, interactive login.
            if (com.ixbenia.miguring.token.TokenService.isBeingTokenLogin) {
                doBeingTokenLogin();
            } else {
                MiguRingUtils.startUserLogin(mHandler);
            }
        } else if (view == btnOpenVip) {

            // Monthly subscription: the progress dialog stays up until a result or an error
            // callback dismisses it. Any earlier task is cancelled first, so at most one request
            // is in flight.
            if (INTRODUCE_TYPE_CRBT_MONTHLY == type) {
                // 彩铃包月

                showProgressDialog(this, "",
                        getString(R.string.tip_subscribing), true);

                if (crbtMonthlyAsyncTask != null) {
                    crbtMonthlyAsyncTask.cancel(true);
                    crbtMonthlyAsyncTask = null;
                }

                crbtMonthlyAsyncTask = new SubscribeCrbtMonthlyAsyncTask(
                        mHandler, this);
                crbtMonthlyAsyncTask
                        .execute(new String[] { "", "" });

                // 统计
                MiguRingUtils.writeActionLog(this,
                        R.string.mobstat_subscribe_crbt_monthly,
                        R.string.mobstat_sceneCRBT);

            } else {

                // Logged-in users go to the VIP-opening screen with three tracking events. Others
                // go through the same login routing as btnExperience.
                if (UserProfile.getInstance().isLogin()) {
                    // 跳转到VIP开通界面
                    ActivityManager.gotoActivity(this,
                            53, null, 0, null);

                    // 统计
                    MiguRingUtils.writeActionLog(this,
                            R.string.mobstat_viewVip,
                            R.string.tab_name_more_info);
                    Track.onEvent(this, Constants.MGR_MAIN_MY_CLUBUSER, "", "",
                            "", "", "", "", "");// 成为听友
                    MiguRingUtils.writeActionLog(this,
                            R.string.mobstat_updatetoVip,
                            R.string.mobstat_sceneCRBT);
                } else {
                    if (com.ixbenia.miguring.token.TokenService.isBeingTokenLogin) {
                        doBeingTokenLogin();
                    } else { // 登录
                        MiguRingUtils.startUserLogin(mHandler);
                    }
                }
            }

        }

    }

    /**
     * Picks one of four layouts. With no user model or no valid id, only the experience/login
     * button shows. The monthly type shows subscribed, eligible-with-price or not-eligible states.
     * A VIP user gets either a bare screen or a forward. Any other user sees the level tip, the
     * open button and a price text.
     */
    private void updateWidgetInfo() {
        UserModel userModel = UserProfile.getInstance().getUserModel();
        if (userModel == null
                || MiguRingUtils.isEmpty(userModel.getValidId())) {
            tvUserLevelTip.setVisibility(View.GONE);
            tvVipLink.setVisibility(View.GONE);
            btnOpenVip.setVisibility(View.GONE);
            tvPriceIntroduce.setVisibility(View.GONE);

            btnExperience.setVisibility(View.VISIBLE);

        } else {
            if (INTRODUCE_TYPE_CRBT_MONTHLY == type) {
                tvUserLevelTip.setVisibility(View.GONE);

                btnExperience.setVisibility(View.GONE);

                // Already guaranteed non-null by the outer check; the monthly branch repeats the
                // same rules initWidgets applies at creation.
                if (userModel != null) {
                    if (userModel.isOpenCRBTMonthly()) {
                        tvPriceIntroduce.setText(R.string.opened_crbt_monthly);
                        btnOpenVip.setVisibility(View.GONE);
                    } else {
                        if (userModel.isCanUseCRBTMonthly()) {
                            btnOpenVip.setText(R.string.btn_open_crbt_monthly);
                            tvPriceIntroduce.setText(appendUserPrice());
                        } else {
                            tvPriceIntroduce
                                    .setText(R.string.cannot_use_crbt_monthly);
                            btnOpenVip.setVisibility(View.GONE);
                        }
                    }
                }

            } else if ("VIP".equals(userModel.getMusicVipType())) {
                // With the VIP-introduction flag set, a VIP user only reads the feature text:
                // every button and tip is hidden, and nothing forwards.
                if (isJusIntroduceScene) {
                    tvUserLevelTip.setVisibility(View.GONE);
                    tvVipLink.setVisibility(View.GONE);
                    btnOpenVip.setVisibility(View.GONE);
                    tvPriceIntroduce.setVisibility(View.GONE);

                    btnExperience.setVisibility(View.GONE);
                } else {
                    if (!isFinishing()) {
                        if (INTRODUCE_TYPE_SCENE_CRBT == type) {
                            finish();
                            gotoSceneSetActivity();
                        } else if (INTRODUCE_TYPE_CRBT_DIY == type) {
                            // The DIY type does not forward directly; it goes through the
                            // disclaimer check first.
                            gotoCrbtDIYActivity();
                        }
                    }

                }
            } else {
                tvUserLevelTip.setVisibility(View.VISIBLE);
                tvVipLink.setVisibility(View.GONE);
                btnOpenVip.setVisibility(View.VISIBLE);
                tvPriceIntroduce.setVisibility(View.VISIBLE);

                String channelZhejiang = getString(R.string.channel_zhejiang);
                // The channel-specific price text is used only when the resource is non-empty and
                // equals the build's channel constant; otherwise the general scene price text
                // shows.
                if (!MiguRingUtils.isEmpty(channelZhejiang)
                        && channelZhejiang.equals(Constants.CHANNEL)) {
                    tvPriceIntroduce
                            .setText(R.string.supermem_price_zhejiang);
                } else {
                    tvPriceIntroduce
                            .setText(R.string.scene_tip_price_introduce);
                }
                btnExperience.setVisibility(View.GONE);

            }
        }
    }

    private void gotoSceneSetActivity() {
        ActivityManager.gotoActivity(ExtraFunctionIntroduceActivity.this,
                56, null, 0, null);

    }

    /**
     * Closes the screen when the disclaimer was confirmed before. Otherwise it shows the
     * disclaimer, whose confirm callback saves the flag and then finishes.
     */
    private void gotoCrbtDIYActivity() {
        if (disclaimerDialog == null) {
            disclaimerDialog = new DisclaimerDialog(this);
            disclaimerDialog.setDisclaimerClickListener(this);
        }

        if (disclaimerDialog.isConfirmDisclaimer()) {
            finish();
        } else {
            disclaimerDialog.showDialog();
        }
    }

    /**
     * Must run after type is set in onCreate, because logo, support and tariff texts depend on it.
     * It also wires all three clickable widgets to onClick.
     */
    private void initWidgets() {
        imageViewLogo = (ImageView) findViewById(R.id.ivLogo);

        tvUserLevelTip = (TextView) findViewById(R.id.tvUserLevelTip);
        tvVipLink = (TextView) findViewById(R.id.tvVipLink);
        tvVipLink.getPaint().setFakeBoldText(true); // 加粗
        // The link text is wrapped in <u> and parsed with Html.fromHtml so it shows underlined.
        tvVipLink.setText(Html.fromHtml("<u>"
                + getString(R.string.scene_tip_vip_link) + "</u>"));

        tvPriceIntroduce = (TextView) findViewById(R.id.tvVipPriceIntroduce);

        btnExperience = (Button) findViewById(R.id.btnExperience);
        btnOpenVip = (Button) findViewById(R.id.btnOpenVip);

        textViewSupportContent = (TextView) findViewById(R.id.textViewSupportContent);
        textViewTariffContent = (TextView) findViewById(R.id.textViewTariffContent);

        tvVipLink.setOnClickListener(this);
        btnOpenVip.setOnClickListener(this);
        btnExperience.setOnClickListener(this);

        if (INTRODUCE_TYPE_SCENE_CRBT == type) {
            imageViewLogo.setImageResource(R.drawable.scene_logo_img);

            textViewSupportContent.setText(R.string.scene_support_content);
            textViewTariffContent.setText(R.string.scene_tariff_content);

        } else if (INTRODUCE_TYPE_CRBT_DIY == type) {
            imageViewLogo.setImageResource(R.drawable.crbt_diy_logo);

            textViewSupportContent.setText(R.string.crbt_diy_support_content);
            textViewTariffContent.setText(R.string.crbt_diy_tariff_content);
        } else if (INTRODUCE_TYPE_CRBT_MONTHLY == type) {

            imageViewLogo.setImageResource(R.drawable.crbt_monthly_logo);

            tvUserLevelTip.setVisibility(View.GONE);
            btnExperience.setVisibility(View.GONE);
            UserModel userModel = UserProfile.getInstance().getUserModel();
            if (userModel != null) {
                if (userModel.isOpenCRBTMonthly()) {
                    tvPriceIntroduce.setText(R.string.opened_crbt_monthly);
                    btnOpenVip.setVisibility(View.GONE);
                } else {
                    if (userModel.isCanUseCRBTMonthly()) {
                        btnOpenVip.setText(R.string.btn_open_crbt_monthly);
                        tvPriceIntroduce.setText(appendUserPrice());
                    } else {
                        tvPriceIntroduce
                                .setText(R.string.cannot_use_crbt_monthly);
                        btnOpenVip.setVisibility(View.GONE);
                    }
                }
            }

            textViewSupportContent
                    .setText(R.string.crbt_monthly_support_content);
            // The tariff text reads the fee and discounts from the current user model, so it
            // reflects the model at creation time only.
            textViewTariffContent.setText(getCRBTMonthlyTariffContent());
        }
    }

    @Override
    public void onButtonClick(MiguDialog dialog, View view, int buttonIndex) {
        if (buttonIndex == 0) {
            this.showProgressDialog(this, "", getResources().getString(
                    R.string.tip_subscribing), true);

            if (clubServiceAsyncTask != null) {
                clubServiceAsyncTask.cancel(true);
                clubServiceAsyncTask = null;
            }
            clubServiceAsyncTask = new MusicClubServiceAsyncTask(this, mHandler);
            // Both the cancel of a previous task and the new execute happen only for button 0;
            // every button closes the dialog afterwards.
            clubServiceAsyncTask.execute(new String[] { "11", "3" });
        }

        dialog.dismissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK
                && (requestCode == REQUEST_CODE_VIP || requestCode == 12)) {
            updateWidgetInfo();
        }
    }

    private void doBeingTokenLogin() {
        // When the activity is hosted inside a parent activity, the dialog is attached to the
        // parent. Cancelling it is caught in onCancel, which abandons the token login.
        this.showProgressDialog((getParent() == null ? this : getParent()), "",
                getString(R.string.tip_logining), true);
        isWaitingTokenLogin = true; // 正在进行token登录
        // The receiver is registered only while waiting, and onTokenLoginFinish or onCancel
        // unregisters it.
        registTokenLoginReceiver();
    }

    /**
     * 注册tokenLogin 完成广播接收器
     */
    private void registTokenLoginReceiver() {
        if (tokenLoginReceiver == null) {
            tokenLoginReceiver = new TokenLoginReceiver();
            tokenLoginReceiver.setTokenLoginListener(this);
        }

        IntentFilter tokenLoginBroadcastFileter = new IntentFilter();
        tokenLoginBroadcastFileter
                .addAction("token.login.broadcast.FINISH");

        // Registers each time a wait begins; the receiver object is reused only while the field is
        // still set.
        registerReceiver(tokenLoginReceiver, tokenLoginBroadcastFileter);
    }

    @Override
    public void onTokenLoginFinish() {

        isWaitingTokenLogin = false;

        dismissProgressDialog();

        unregisterReceiver(tokenLoginReceiver);
        // Cleared after unregistering, so the next wait builds and registers a fresh receiver.
        tokenLoginReceiver = null;

        if (UserProfile.getInstance().isLogin()) {// 登陆成功

            updateWidgetInfo();
        } else {
            Toast.makeText(this, R.string.login_fail_trylater,
                    Toast.LENGTH_SHORT).show();

            MiguRingUtils.startUserLogin(null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dialog instanceof ProgressDialog) {
            if (isWaitingTokenLogin) { // token登录取消
                // Stops the token login service through its action intent and resets the static
                // flag. Otherwise the next click would wait for a login that never finishes; here
                // it falls back to the interactive login.
                final Intent stopService = new Intent("tokenLogin.start");

                stopService(stopService);

                isWaitingTokenLogin = false;

                if (tokenLoginReceiver != null) {
                    unregisterReceiver(tokenLoginReceiver);
                    tokenLoginReceiver = null;
                }

                TokenService.isBeingTokenLogin = false;// 取消token登录
                MiguRingUtils.startUserLogin(mHandler);
            }
        }
    }

    @Override
    public void buttonConfirmOnClick() {
        // Creates a dialog if none exists, so the confirmed flag can be saved even then.
        if (disclaimerDialog == null) {
            disclaimerDialog = new DisclaimerDialog(this);
        }

        disclaimerDialog.saveConfirmDisclaimer();// save confirm flag
        disclaimerDialog.dismissDialog();

        finish();
    }

    @Override
    public void backOnClick() {
        this.finish();
    }

    /**
     * Builds the user's own monthly price line. The discount string holds four ';'-separated
     * percentages for VIP, SUPERMEMBER, MEMBER and NONMEMBER. Example: fee 500, level MEMBER,
     * discounts "50;70;80;100" gives 500*80=40000, divisible by 10000, so "资费：4元/月。" plus the
     * level text with 8. With no discount string or not exactly four parts, only "资费：" is
     * returned.
     */
    private String appendUserPrice() {
        StringBuffer sb = new StringBuffer();

        UserModel userModel = UserProfile.getInstance().getUserModel();
        int fee = userModel.getCRBTMonthlyFee();

        sb.append("资费：");

        String disCountsStr = userModel.getCRBTMonthlyLevelDiscounts();
        if (!MiguRingUtils.isEmpty(disCountsStr)) {
            String[] disCountsArray = disCountsStr.split(";");
            if (disCountsArray.length == 4) {

                String name = null;
                String discountStr = null;

                if ("VIP".equals(userModel.getMusicVipType())) {
                    name = getString(R.string.music_vip_member);
                    discountStr = disCountsArray[0];

                } else if ("SUPERMEMBER".equals(userModel.getMusicVipType())) {
                    name = getString(R.string.music_supermember);
                    discountStr = disCountsArray[1];
                } else if ("MEMBER".equals(userModel.getMusicVipType())) {

                    name = getString(R.string.music_member);
                    discountStr = disCountsArray[2];
                } else if ("NONMEMBER".equals(userModel.getMusicVipType())) {
                    name = getString(R.string.music_nomember);
                    discountStr = disCountsArray[3];
                }

                // An unknown level, or an empty entry, keeps 100, meaning full price and no level
                // sentence; a non-numeric entry throws NumberFormatException.
                int discount = 100;
                if (!MiguRingUtils.isEmpty(discountStr)) {
                    discount = Integer.parseInt(discountStr);
                }

                // Whole amounts print without decimals. Otherwise one decimal is kept with
                // half-down rounding: fee 500 at 85 gives 42500, so 4.25 becomes "4.2".
                if ((fee * discount) % 10000 == 0) {
                    sb.append((fee * discount) / 10000);
                } else {
                    sb.append(new BigDecimal((fee * discount) / 10000f).setScale(1,
                            BigDecimal.ROUND_HALF_DOWN).toString());
                }

                sb.append("元/月。");

                if (discount < 100) {
                    // Round percentages are shown as a single digit (80 becomes 8); others stay as
                    // given (85 stays 85).
                    int disP = (discount % 10 == 0 ? (discount / 10) : discount);
                    sb.append(getString(R.string.crbt_monthly_user_level_price,
                            name, disP));
                }
            }
        }

        return sb.toString();
    }

    /**
     * Fills the tariff template with the base monthly fee, the VIP price (discount index 0) with
     * its discount, and the MEMBER price (index 2) with its discount. Example: fee 500, discounts
     * "50;70;80;100" gives "5", "2.5", 5, "4", 8.
     */
    private String getCRBTMonthlyTariffContent() {
        UserModel userModel = UserProfile.getInstance().getUserModel();
        int fee = userModel.getCRBTMonthlyFee();

        String feeStr = null;
        // Fee is in hundredths: 500 becomes "5"; 250 gives 2.5f, which prints as "2.5".
        if (fee % 100 == 0) {
            feeStr = String.valueOf(fee / 100);
        } else {
            feeStr = new BigDecimal(fee / 100f).setScale(1,
                    BigDecimal.ROUND_HALF_DOWN).toString();
        }

        String tgFeeStr = null;
        String pFeeStr = null;
        int tgDiscount = 100;
        int pDiscount = 100;

        String disCountsStr = userModel.getCRBTMonthlyLevelDiscounts();
        if (!MiguRingUtils.isEmpty(disCountsStr)) {
            String[] disCountsArray = disCountsStr.split(";");
            if (disCountsArray.length == 4) {

                String tgDiscountStr = disCountsArray[0];
                String pDiscountStr = disCountsArray[2];

                if (!MiguRingUtils.isEmpty(tgDiscountStr)) {
                    tgDiscount = Integer.parseInt(tgDiscountStr);
                }

                if (!MiguRingUtils.isEmpty(pDiscountStr)) {
                    pDiscount = Integer.parseInt(pDiscountStr);
                }

                if ((fee * tgDiscount) % 10000 == 0) {
                    tgFeeStr = String.valueOf((fee * tgDiscount) / 10000);
                } else {
                    tgFeeStr = new BigDecimal(
                            (fee * tgDiscount) / 10000f).setScale(1,
                            BigDecimal.ROUND_HALF_DOWN).toString();
                }

                if ((fee * pDiscount) % 10000 == 0) {
                    pFeeStr = String.valueOf((fee * pDiscount) / 10000);
                } else {
                    pFeeStr = new BigDecimal((fee * pDiscount) / 10000f).setScale(1,
                            BigDecimal.ROUND_HALF_DOWN).toString();
                }

                // Shortened only for display after both prices are computed, so the prices above
                // use the full percentage.
                if (tgDiscount < 100) {
                    if (tgDiscount % 10 == 0) {
                        tgDiscount = tgDiscount / 10;
                    }
                }

                if (pDiscount < 100) {
                    if (pDiscount % 10 == 0) {
                        pDiscount = pDiscount / 10;
                    }
                }

            }
        }

        // Missing or malformed discounts leave the level prices as "0" and both discounts as 100.
        return getString(R.string.crbt_monthly_tariff_content,
                feeStr != null ? feeStr : "0",
                tgFeeStr != null ? tgFeeStr : "0", tgDiscount,
                pFeeStr != null ? pFeeStr : "0", pDiscount);
    }
}
