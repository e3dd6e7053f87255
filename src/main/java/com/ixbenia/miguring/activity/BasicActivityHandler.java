/*
 * Handler for a BasicActivity that first checks each message's data bundle for a token-expiry
 * status. On a match it ends the progress display, flags the token expired in ModelManager, clears
 * AppConfig.userId and opens the re-login screen. Any other message goes to the activity's
 * initContext and then its handleMessage, in that order.
 */
package com.ixbenia.miguring.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.util.ActivityLauncher;

/**
 * 基类Activity handler对象，继承于android.os.handler
 */
final class BasicActivityHandler extends Handler {

    /** 所属Activity */
    private BasicActivity activity;

    /**
     * 构造函数
     * 
     * @param activity
     *            BasicActivity
     */
    BasicActivityHandler(BasicActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * 令牌失效时跳转到重新登录界面，否则将消息传递到两个方法中处理，此方法不允许继承修改。
     * 
     * {@inheritDoc}
     */
    @Override
    public final void handleMessage(Message msg) {

        super.handleMessage(msg);
        Bundle data = msg.getData();
        if (null != data) {
            String returnCallBacks = data.getString("status");
            // A matching status ends the method here, so neither initContext nor the activity's
            // handleMessage sees that message.
            if (null != returnCallBacks && "1100001".equals(returnCallBacks)) {
                activity.dismissProgress();
                ModelManager.getInstance().setTokenExpired(true);
                AppConfig.userId = "";
                ModelManager.getInstance();

                Bundle bundle = new Bundle();
                bundle.putBoolean("isReLogin", true);
                ActivityLauncher.openActivity(activity, 27, bundle, 12, null);
                return;
            }
        }
        activity.initContext(msg);
        activity.handleMessage(msg);
    }

}
