/*
 * Handler for the main tab activity that reacts only to message code 4011. It copies settings from
 * the message bundle into static AppConfig fields and, when the status matches the update code,
 * shows an UpdateDialog. Every other message code is ignored.
 */
package com.ixbenia.miguring.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.widget.UpdateDialog;

import java.util.HashMap;

/**
 * 主TabHandler对象，继承于android.os.handler
 */
final class MainTabHandler extends Handler {

    final MainTabActivity activity;

    /**
     * 构造函数
     * 
     * @param activity
     *            MainTabActivity
     */
    MainTabHandler(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {

        if (msg.what == 4011) {

            Bundle data = msg.getData();
            String status = data.getString("status");
            String canInitByWap = data.getString("canInitByWap");
            // Only a present canInitByWap string overwrites AppConfig.debugMode;
            // Boolean.parseBoolean turns any value other than a case-insensitive "true" into
            // false.
            if (null != canInitByWap) {
                AppConfig.debugMode = Boolean.parseBoolean(canInitByWap);
            }
            String serverUrl = data.getString("chartVersion");
            Bundle headerMap = data.getBundle("chartDetailVersion");
            // The assignment is unconditional, so a bundle without a chartVersion entry sets
            // AppConfig.serverUrl to null.
            AppConfig.serverUrl = serverUrl;
            // The header map is replaced, not merged: old entries are cleared first, and an absent
            // or empty chartDetailVersion bundle leaves the previous headers in place.
            if (null != headerMap && !headerMap.isEmpty()) {
                if (null == AppConfig.headerMap) {
                    AppConfig.headerMap = new HashMap<String, String>();
                }
                AppConfig.headerMap.clear();
                for (String key : headerMap.keySet()) {
                    AppConfig.headerMap.put(key, headerMap.getString(key));
                }

            }
            if (status != null && status.equals("1600000")) {
                String updateType = data.getString("updateType");
                String updateUrl = data.getString("updateUrl");
                String version = data.getString("version");
                String description = data.getString("updateDescription");
                UpdateDialog updateDialog = new UpdateDialog(activity);
                updateDialog.setForceFlag(updateType);
                updateDialog.showUpdateDialog(version, description, updateUrl);
                // Only updateType "1" gets the extra dismiss listener built from this handler.
                if (updateType != null && updateType.equals("1")) {
                    updateDialog.getDialog().setOnDismissListener(new ExitDismissListener(MainTabHandler.this));
                }
            }

        }
    }
}
