/*
 * Lets the user switch the newest-tone notification (heartbeat), the bubble and the phone helper,
 * and clear the cache. Each switch's state is read from SettingsStore in onCreate, with true when
 * the key is missing. It is written back on every click, and two icons per row show it. The bubble
 * service is started or stopped at once, but the heartbeat service is started or stopped only in
 * onDestroy, from the final heartbeatOn value. Cache cleaning runs a CleanCacheRunnable on its own
 * thread, which reports through the inherited handler to handleMessage. Cancelling the progress
 * dialog stops it.
 */
package com.ixbenia.miguring.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.asyncTask.CleanCacheRunnable;
import com.ixbenia.miguring.storage.SettingsStore;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.service.HeartbeatService;
import com.ixbenia.miguring.service.MiguBubbleService;
import com.ixbenia.miguring.util.HashUtil;

public class SetNotificationActivity extends BasicActivity {
    private LinearLayout settingNewestToneLayout;
    private LinearLayout bubbleLayout;
    private LinearLayout cleanCacheLayout;
    private LinearLayout phoneHelperLayout;
    /**
     * These flags mirror the stored switch values and decide which icons are shown.
     */
    private boolean heartbeatOn;
    private boolean crbtFlowOn;
    private boolean bubbleOn;
    private boolean phoneHelperOn;
    /**
     * Persists every switch. Each getBoolean here uses true as the default, so a fresh install
     * shows every switch on.
     */
    private SettingsStore settingsStore;
    /**
     * Only the latest cleaning task is referenced. Starting a new one or cancelling the dialog
     * sets the old one's stop flag.
     */
    private CleanCacheRunnable cacheCleanTask;

    /**
     * Set by any switch click, not by cache cleaning. It gates the calls at the end of onDestroy.
     */
    private boolean settingChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setnotification_activity);
        setTitleStyle(1);
        setShowBackButton(true);
        setTitleRes(R.string.setting);

        settingNewestToneLayout = (LinearLayout) findViewById(R.id.setnotify_newest_tone_top);
        // All four rows route to onClick, which tells them apart by reference.
        settingNewestToneLayout.setOnClickListener(SetNotificationActivity.this);

        bubbleLayout = (LinearLayout) findViewById(R.id.setnotify_bubble_activity);
        bubbleLayout.setOnClickListener(SetNotificationActivity.this);

        cleanCacheLayout = (LinearLayout) findViewById(R.id.setnotify_clean_cache);
        cleanCacheLayout.setOnClickListener(SetNotificationActivity.this);

        phoneHelperLayout = (LinearLayout) findViewById(R.id.setnotify_phoneHelper_activity);
        phoneHelperLayout.setOnClickListener(SetNotificationActivity.this);

        if (settingsStore == null) {
            settingsStore = new SettingsStore(SetNotificationActivity.this);
        }
        // Only the icons and heartbeatOn are set here. The service itself is started or stopped in
        // onDestroy.
        if (settingsStore.getBoolean("HEARTBEAT_IS_RUN", true)) {
            ((ImageView) settingNewestToneLayout.findViewById(R.id.setnotify_iv_newest_tone_top)).setImageResource(R.drawable.icon_on);
            ((ImageView) settingNewestToneLayout.findViewById(R.id.setnotify_iv1_newest_tone_top)).setImageResource(R.drawable.notif_on);
            heartbeatOn = true;
        } else {
            ((ImageView) settingNewestToneLayout.findViewById(R.id.setnotify_iv_newest_tone_top)).setImageResource(R.drawable.icon_off);
            ((ImageView) settingNewestToneLayout.findViewById(R.id.setnotify_iv1_newest_tone_top)).setImageResource(R.drawable.notif_off);
            heartbeatOn = false;
        }

        // Shows the stored bubble state without touching MiguBubbleService; only a click changes
        // the service.
        if (settingsStore.getBoolean("bubble_floatview_show", true)) {
            ((ImageView) bubbleLayout.findViewById(R.id.setnotify_iv_bubble_activity)).setImageResource(R.drawable.icon_on);
            ((ImageView) bubbleLayout.findViewById(R.id.setnotify_iv1_bubble_activity)).setImageResource(R.drawable.notif_on);
            bubbleOn = true;
        } else {
            ((ImageView) bubbleLayout.findViewById(R.id.setnotify_iv_bubble_activity)).setImageResource(R.drawable.icon_off);
            ((ImageView) bubbleLayout.findViewById(R.id.setnotify_iv1_bubble_activity)).setImageResource(R.drawable.notif_off);
            bubbleOn = false;
        }

        // The row is set up here even though onStart may hide it for a guest.
        if (settingsStore.getBoolean("phone_helper_show", true)) {
            ((ImageView) phoneHelperLayout.findViewById(R.id.setnotify_iv_phone_helper)).setImageResource(R.drawable.icon_on);
            ((ImageView) phoneHelperLayout.findViewById(R.id.setnotify_iv1_phone_helper)).setImageResource(R.drawable.notif_on);
            phoneHelperOn = true;
        } else {
            ((ImageView) phoneHelperLayout.findViewById(R.id.setnotify_iv_phone_helper)).setImageResource(R.drawable.icon_off);
            ((ImageView) phoneHelperLayout.findViewById(R.id.setnotify_iv1_phone_helper)).setImageResource(R.drawable.notif_off);
            phoneHelperOn = false;
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Applies the heartbeat switch once, on leaving, so toggling it several times starts or
        // stops the service at most once per visit. This runs on every destroy, even if nothing
        // was changed.
        if (heartbeatOn) {
            Intent heartbeatIntent = new Intent(this, HeartbeatService.class);
            heartbeatIntent.setAction("heartbeatActionStartHeartbeat");
            // The start intent carries the heartbeatActionStartHeartbeat action, but the stop
            // intent needs none.
            startService(heartbeatIntent);
        } else {
            Intent heartbeatIntent = new Intent(this, HeartbeatService.class);
            stopService(heartbeatIntent);
        }

        if (settingChanged) {
            com.baidu.mobstat.f.a(this, getString(R.string.mobstat_setting),
                    getString(R.string.setNotificationset) + (heartbeatOn ? "开"
                            : "关"));
            com.baidu.mobstat.f.a(this, getString(R.string.mobstat_setting),
                    getString(R.string.seCrbtFlowView) + (crbtFlowOn ? "开"
                            : "关"));
            com.baidu.mobstat.f.a(this, getString(R.string.mobstat_setting),
                    getString(R.string.setBubbleView) + (bubbleOn ? "开" : "关"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Checked on every onStart, so the row appears once the user has logged in elsewhere and
        // returned.
        if (UserProfile.getInstance().isLogin()) {
            phoneHelperLayout.setVisibility(View.VISIBLE);
        } else {
            phoneHelperLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == settingNewestToneLayout) {
            // 最新铃声推荐
            settingChanged = true;

            // Only the in-memory flag, the icons and the store change here. HeartbeatService
            // follows in onDestroy.
            heartbeatOn = !heartbeatOn;

            if (heartbeatOn) {
                ((ImageView) settingNewestToneLayout.findViewById(R.id.setnotify_iv_newest_tone_top)).setImageResource(R.drawable.icon_on);
                ((ImageView) settingNewestToneLayout.findViewById(R.id.setnotify_iv1_newest_tone_top)).setImageResource(R.drawable.notif_on);
            } else {
                ((ImageView) settingNewestToneLayout.findViewById(R.id.setnotify_iv_newest_tone_top)).setImageResource(R.drawable.icon_off);
                ((ImageView) settingNewestToneLayout.findViewById(R.id.setnotify_iv1_newest_tone_top)).setImageResource(R.drawable.notif_off);
            }

            // 将新的值展示状态持久化
            settingsStore.putBoolean("HEARTBEAT_IS_RUN", heartbeatOn);

        } else if (v == bubbleLayout) {
            settingChanged = true;

            // The new value is written, then read back, so the icons and service follow what the
            // store actually holds.
            bubbleOn = !bubbleOn;

            // 将新的值持久化
            settingsStore.putBoolean("bubble_floatview_show", bubbleOn);

            // 再次加载所存储的值
            bubbleOn = settingsStore.getBoolean("bubble_floatview_show",
                    true);

            if (bubbleOn) {
                ((ImageView) bubbleLayout.findViewById(R.id.setnotify_iv_bubble_activity)).setImageResource(R.drawable.icon_on);
                ((ImageView) bubbleLayout.findViewById(R.id.setnotify_iv1_bubble_activity)).setImageResource(R.drawable.notif_on);
                Intent intent = new Intent(this, MiguBubbleService.class);
                // Turning the bubble on asks MiguBubbleService to update through the network.
                intent.setAction(MiguBubbleService.ACTION_BUBBLE_UPDATE_BY_NET);
                startService(intent);
            } else {
                ((ImageView) bubbleLayout.findViewById(R.id.setnotify_iv1_bubble_activity)).setImageResource(R.drawable.notif_off);
                ((ImageView) bubbleLayout.findViewById(R.id.setnotify_iv_bubble_activity)).setImageResource(R.drawable.icon_off);

                // Stops the service only if it is running, looked up by its fully qualified class
                // name. That string must match MiguBubbleService's package and name.
                if (HashUtil.isServiceRunning(this,
                        "com.ixbenia.miguring.service.MiguBubbleService")) {
                    Intent intent = new Intent(this, MiguBubbleService.class);
                    stopService(intent);
                }
            }
        } else if (v == cleanCacheLayout) {

            showProgressDialog(SetNotificationActivity.this, null,
                    getString(R.string.being_delete_cache), true);

            // A running cleaner is only flagged to stop, not joined, so two threads may overlap
            // briefly.
            if (cacheCleanTask != null) {
                cacheCleanTask.setStop(true);
                cacheCleanTask = null;
            }
            // The runnable posts its progress to the inherited handler, which leads to
            // handleMessage below.
            cacheCleanTask = new CleanCacheRunnable(SetNotificationActivity.this, handler);
            
            Thread cleanCahceThread = new Thread(cacheCleanTask);
            cleanCahceThread.start();
           
            com.baidu.mobstat.f.a(SetNotificationActivity.this, getString(R.string.mobstat_clean_cache),
                    getString(R.string.mobstat_setting));
        } else if (v == phoneHelperLayout) {
            // Like the bubble switch, it is persisted and read back, but no service is started or
            // stopped.
            settingChanged = true;

            phoneHelperOn = !phoneHelperOn;

            // 将新的值持久化
            settingsStore.putBoolean("phone_helper_show", phoneHelperOn);

            // 再次加载所存储的值
            phoneHelperOn = settingsStore.getBoolean("phone_helper_show",
                    true);

            if (phoneHelperOn) {
                ((ImageView) phoneHelperLayout.findViewById(R.id.setnotify_iv_phone_helper)).setImageResource(R.drawable.icon_on);
                ((ImageView) phoneHelperLayout.findViewById(R.id.setnotify_iv1_phone_helper)).setImageResource(R.drawable.notif_on);
            } else {
                ((ImageView) phoneHelperLayout.findViewById(R.id.setnotify_iv_phone_helper)).setImageResource(R.drawable.icon_off);
                ((ImageView) phoneHelperLayout.findViewById(R.id.setnotify_iv1_phone_helper)).setImageResource(R.drawable.notif_off);
            }
        }
    }

    // 处理缓存清除
    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Code 1111 only shows the success toast and leaves the progress dialog open. Code 1312
        // also dismisses it.
        if (msg.what == 1111) {
            Toast.makeText(SetNotificationActivity.this,
                    R.string.clear_cache_succ, Toast.LENGTH_SHORT).show();
        } else if (msg.what == 1312) {
            dismissProgressDialog();
            Toast.makeText(SetNotificationActivity.this,
                    R.string.clear_cache_succ, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only cancelling the cache-cleaning progress dialog stops the cleaner.
        if (dialog == getProgressDialog()) {
            if (cacheCleanTask != null) {
                cacheCleanTask.setStop(true);
                cacheCleanTask = null;
            }
        }
    }
}
