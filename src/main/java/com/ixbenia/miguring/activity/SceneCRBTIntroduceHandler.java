/*
 * Handler for the scene ring-tone intro screen: every message first goes through the activity's
 * initContext. Message 14 closes the progress dialog and shows any desc text. When its status is
 * 5330000, the returned level is stored as the user's music VIP type and the order-success flow is
 * shown.
 */
package com.ixbenia.miguring.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.CommonUtil;

/**
 * 特权铃声介绍页面的handler:公共消息交给BasicActivity处理,开通会员(消息14)成功后进入场景设置
 */
final class SceneCRBTIntroduceHandler extends Handler {

    private SceneCRBTIntroduceActivity activity;

    SceneCRBTIntroduceHandler(SceneCRBTIntroduceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.initContext(msg);
        if (msg.what == 14) {
            activity.dismissProgressDialog();
            Bundle data = msg.getData();
            String desc = data.getString("desc");
            if (!CommonUtil.isEmpty(desc)) {
                Toast.makeText(activity, desc, Toast.LENGTH_SHORT).show();
            }
            // Comparing from the constant keeps a missing status from throwing; any other status
            // leaves the profile unchanged.
            if ("5330000".equals(data.getString("status"))) {
                UserProfile.getInstance().getUserModel().setMusicVipType(data.getString("level"));
                SceneCRBTIntroduceActivity.showOrderSuccess(activity);
            }
        }
    }
}
