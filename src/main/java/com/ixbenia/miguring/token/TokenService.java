/*
 * Background service that logs the user in with a token. Each intent asks the SSO helper for an
 * access token, and the answer arrives asynchronously in a listener. parseResponseFromGetToken
 * then calls getTokenLoginBundle, which calls LMNetworkService.login up to three times; on success
 * it saves the user name, the auto-login settings and tracking data, and in most cases it ends by
 * broadcasting "token.login.broadcast.FINISH". The static isBeingTokenLogin flag is visible to
 * other code, and the instance flag isCancel halts the retries and the callbacks. startToSendSms
 * is a separate path that sends the IMSI by SMS when a set of device conditions hold.
 */
package com.ixbenia.miguring.token;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.ui.MiguUI;
import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.exception.NetException;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.IOException;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class TokenService extends IntentService {

    public static final String TOKEN_LOGIN_START_SERVICE = "tokenLogin.start";
    public static boolean needTokenLogin = false;
    /**
     * Static, so it is shared by all instances: it is set when a token request starts and cleared
     * when login finishes, fails or is cancelled.
     */
    public static boolean isBeingTokenLogin = false;

    /**
     * Set only by cacelTokenLogin; once it is true, the request loop, the retry loop and the
     * response handler all stop early.
     */
    private boolean isCancel = false;
    /**
     * Created lazily on the first login attempt, so cacelTokenLogin must check it for null.
     */
    private LMNetworkService mNetService;

    public TokenService() {
        super("TokenService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A single pass; the isCancel check lets an instance that is already cancelled skip the
        // token request.
        for (int i = 0; i < 1; i++) {
            if (isCancel) {
                break;
            }

            isBeingTokenLogin = true;

            // The request is asynchronous: the result is handled later in
            // parseResponseFromGetToken, not in this method.
            MiguUI.getInstance().getAuthnHelper().getAccessToken(Constants.PASS_APP_ID, Constants.PASS_APP_KEY, "",
                    "wapdatasms", new TokenListener() {

                        @Override
                        public void onGetTokenComplete(JSONObject json) {
                            parseResponseFromGetToken(json);
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MiguRingUtils.print("TokenService onDestroy");
    }

    /**
     * Returns true only if the text was handed to SmsManager, and that happens only when there is
     * no valid user id, the IMSI is known, the connection type is not "cmwap", the operator check
     * passes, the SIM is ready and the device is online.
     */
    public boolean startToSendSms() {
        boolean isSuccessSend = false;

        Context context = this;
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String sim_Operator = telephonyManager.getSimOperator();
        int simState = telephonyManager.getSimState();
        String curConnectType = MiguRingUtils.getConnectTypeName(context);

        boolean isCurrentMobileModle = false;
        if (curConnectType != null && "cmwap".equals(curConnectType)) {
            isCurrentMobileModle = true;
        }
        boolean isCmcc = MiguRingUtils.checkSimOperatorIsCmcc(sim_Operator); // 中国移动
        if (MiguRingUtils.isEmpty(UserProfile.getInstance().getUserModel().getValidId())
                && !MiguRingUtils.isEmpty(Constants.IMSI)
                && !isCurrentMobileModle
                && isCmcc && TelephonyManager.SIM_STATE_READY == simState
                && MiguRingUtils.isOnline(context)) {
            isSuccessSend = sendSMS("10658436", "mgls:" + Constants.IMSI);
        }
        return isSuccessSend;
    }

    /**
     * Makes up to three attempts. A null result, or a NetException, XmlPullParserException or
     * IOException, uses up one attempt, and so does a status other than "1920000". Status
     * "1920000" ends the loop early. If a later attempt throws, dataBundle keeps its earlier
     * value, because it is not reassigned when login throws.
     */
    private Bundle getTokenLoginBundle(String sToken) {
        if (mNetService == null) {
            mNetService = new LMNetworkService(this);
        }

        int count = 0;
        Bundle dataBundle = null;
        while (count < 3) {
            // Checked before each attempt, so a cancel also aborts the network service in the
            // middle of the retries.
            if (isCancel) {
                mNetService.cancel();
                break;
            }

            try {
                dataBundle = mNetService.login("", "", "token登录", sToken);
                if (dataBundle == null) {
                    count++;
                    continue;
                }

                String status = dataBundle.getString("status");

                if (status != null && status.equals("1920000")) {
                    // 登录成功
                    break;
                }
            } catch (NetException e) {
                count++;
                continue;
            } catch (XmlPullParserException e) {
                count++;
                continue;
            } catch (IOException e) {
                count++;
                continue;
            }
            count++;
        }
        // The "Fail" bundle is made only when all three attempts produced null; if a cancel broke
        // the loop before any result came back, null is returned.
        if (count == 3 && dataBundle == null) {
            dataBundle = new Bundle();
            dataBundle.putBoolean("Fail", true);
        }
        isBeingTokenLogin = false;
        return dataBundle;
    }

    public void cacelTokenLogin() {
        isCancel = true;
        isBeingTokenLogin = false;
        if (mNetService != null) {
            mNetService.cancel();
        }
    }

    /**
     * Any Throwable is swallowed and gives false; true means only that the text was queued,
     * because no sent or delivery intents are passed.
     */
    private boolean sendSMS(String phonenumber, String msg) {
        boolean sendSucc = false;
        try {
            SmsManager sms = SmsManager.getDefault();
            if (sms != null) {
                sms.sendTextMessage(phonenumber, null, msg, null, null);
                sendSucc = true;
            }
        } catch (Throwable e) {
        }
        return sendSucc;
    }

    /**
     * Handles the token answer: a null answer broadcasts at once, code 102000 runs the login, and
     * other codes go straight to the final broadcast. It ends by cancelling this instance, so any
     * later callback to it returns at once.
     */
    private void parseResponseFromGetToken(JSONObject sJson) {
        if (isCancel) {
            return;
        }

        // This path clears the flag and broadcasts, but it does not call cacelTokenLogin.
        if (sJson == null) {
            isBeingTokenLogin = false;
            if (isCancel) {
                return;
            }
            sendBroadcast(new Intent("token.login.broadcast.FINISH"));
            return;
        }

        // A missing resultCode reads as -1, so no login is tried; only the broadcast and the
        // cancel run.
        int resultCode = sJson.optInt("resultCode", -1);

        if (resultCode == 102000) {
            String token = sJson.optString("token", null);
            Bundle dataBundle = getTokenLoginBundle(token);
            // Returning here also keeps a null bundle from the cancelled retry loop from being
            // read.
            if (isCancel) {
                return;
            }

            // A "Fail" bundle has no status, so neither branch below runs for it.
            String status = dataBundle.getString("status");

            if (status != null && status.equals("1920000")) {
                // 登录成功
                UserProfile.getInstance().setUserFailure(false);
                LMSharedPreferences sp = new LMSharedPreferences(this);
                sp.putString("userName", UserProfile.getInstance()
                        .getUserModel()
                        .getPhoneNumber());
                sp.saveBooleanSettings("autoLogin", true);
                Track.setUserAttr(UserProfile.getInstance()
                        .getUserModel()
                        .getPhoneNumber(), null);
                Track.onEvent(this, Constants.MGR_LOGIN, "", "", "", "", "", "", "");
                Constants.autoLogin = true;
                MiguRingUtils.saveUserModel(this, null);// 保存用户标识
            } else if (status != null && status.equals("1920008")) {
                clearSSO();
            }
        }

        isBeingTokenLogin = false;
        if (!isCancel) {
            sendBroadcast(new Intent("token.login.broadcast.FINISH"));
        }

        cacelTokenLogin();
    }

    /**
     * Asks the SSO helper to clear its session; the listener ignores the result.
     */
    private void clearSSO() {
        MiguUI.getInstance().getAuthnHelper().cleanSSO(new TokenListener() {

            @Override
            public void onGetTokenComplete(JSONObject result) {

            }
        });
    }
}
