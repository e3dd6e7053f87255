/*
 * Shows a floating "praise this friend" overlay when an outgoing call is placed, and tears it down
 * when the phone goes idle. On an outgoing call, the number is normalized and must pass several
 * checks before the praise view is inflated and added through the WindowManager: a logged-in user,
 * the overlay setting, not the user's own number, a saved contact, a valid number and an available
 * network. Its buttons route back to onClick, which can open an exit-warning overlay, post a
 * notification and append a praise record to a private file, or show a copy hint. Static fields
 * carry the views, contact and praise flag between broadcasts until the idle state resets them
 * and, if a praise was made, starts the like-sync service.
 */
package com.ixbenia.miguring.broadcastReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.MainTabActivity;
import com.ixbenia.miguring.storage.SettingsStore;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.CommonUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 监听本机电话状态变化的广播接收器 通话状态为空闲时如果有显示过评论浮层则向服务器同步点评用户信息
 */
public class PhoneStateReceiver extends BroadcastReceiver implements
        View.OnClickListener {
    /**
     * Fetched lazily from the application context in showFloatView and set to null on idle, so the
     * next call fetches it again.
     */
    static WindowManager windowManager;
    static View floatView;
    static View exitWarnView;

    static String contactName;
    static ContactModel contact;
    static boolean hasPraised = false;
    /**
     * Read after the click switch: true removes the praise view, false keeps it on screen.
     */
    static boolean dismissFloatView = false;

    /**
     * A single shared params object that is reused for both overlays, so settings from the praise
     * view carry over to the exit warning.
     */
    private static WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    /**
     * Set only when the praise view is shown, and reused so the exit warning appears at the same
     * vertical offset; it lives on the instance, not statically.
     */
    private int floatY;
    boolean isDialogConfirmed;
    /**
     * While true, onClick ignores all clicks on this instance.
     */
    boolean isExitWarnShown;

    public static WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * Type 0 adds floatView and type 1 adds exitWarnView; both are drawn as non-focusable
     * phone-type windows that let touches outside pass through.
     */
    private void showFloatView(Context context, int type) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams params = layoutParams;
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.windowAnimations = android.R.style.Animation_Dialog;
        // This local shadows the static field and is only used to read the screen size.
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        if (type == 0) {
            params.gravity = Gravity.LEFT | Gravity.TOP;
            int popupDialogMaxWidth = (int) context.getResources()
                    .getDimension(R.dimen.call_show_praise_width);
            int popupDialogMaxHeight = (int) context.getResources()
                    .getDimension(R.dimen.call_show_praise_bg_height);
            // Places the view a third of the way into the free vertical space; for example, a 1920
            // px screen and a 600 px background give (1920 - 600) / 3 = 440.
            floatY = (screenHeight - popupDialogMaxHeight) / 3;
            params.y = floatY;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            PhoneStateReceiver.windowManager.addView(floatView, params);
            isExitWarnShown = false;
        } else {
            params.gravity = Gravity.LEFT | Gravity.TOP;
            int popupDialogMaxWidth = (int) context.getResources()
                    .getDimension(R.dimen.call_show_praise_width);
            params.y = floatY;
            PhoneStateReceiver.windowManager.addView(exitWarnView, params);
            isExitWarnShown = true;
        }
    }

    @Override
    public void onClick(View view) {
        if (!isExitWarnShown) {
            Context context = view.getContext();
            switch (view.getId()) {
            case R.id.BtnTopRightClose:
                 // Keeps the praise view under the warning, because the removal block after the
                 // switch only runs when this flag is true.
                 dismissFloatView = false; //退出确认浮层出现时不销毁普通浮层
                if(exitWarnView != null){
                    try {
                    	//预防退出确认框出现两个的情况 
                        windowManager.removeView(exitWarnView);
                    
                    }catch (Exception e) {
                        // If removal throws, the old reference is dropped and a new warning view
                        // is inflated regardless.
                        exitWarnView = null;
                    }
                }
               exitWarnView = LayoutInflater.from(context).inflate(R.layout.call_show_praise_exit_warn, null);
                Button confirmButton = (Button) exitWarnView.findViewById(R.id.confirmBtn);
                confirmButton.setOnClickListener(new ConfirmClickListener(this, context));
                Button cancelButton = (Button) exitWarnView.findViewById(R.id.cancel);
                cancelButton.setOnClickListener(new CancelClickListener(this));
                CheckBox checkBox = (CheckBox)exitWarnView.findViewById(R.id.checkboxMiguyinyue);
                checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this));
                showFloatView(context, 1);
                break;
            case R.id.btnZanYiGe:
                // 获取好友的昵称
                hasPraised = true;
                // Set so that the block after the switch removes the praise view once the
                // notification and record are done.
                dismissFloatView = true;
                String from = PhoneStateReceiver.contactName;
                String displayName = contact.getDisplayName();
                if (displayName != null) {
                    from = displayName;
                }
                String message = contact.getDisplayName() + "    \n"
                        + from;
                CommonUtil.log();
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Notification mNotification = new Notification(R.drawable.logo,
                        "点击看TA的彩铃,好听的彩铃要收为己有!",
                        System.currentTimeMillis());
                mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                // If you want to hang an LED, you have to set three
                // variables:
                // ledARGB, which is the color you want the LED to blink
                // ledOnMS, which is the number of milliseconds the LED
                // should be on for
                // ledOffMS, which is the number of milliseconds the LED
                // should be off for
                // Of course, mNotification.flags must contain the
                // FLAG_SHOW_LIGHTS bit;
                // the easiest way to make sure it does is to add it in
                // directly.
                mNotification.defaults = Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_LIGHTS;
                mNotification.ledARGB = Color.BLUE;
                mNotification.ledOnMS = 5000;
                mNotification.contentView = new RemoteViews(
                        context.getPackageName(),
                        R.layout.call_praise_friend_notification);
                mNotification.contentView
                        .setTextViewText(R.id.content_title, from
                                + "的彩铃获得您赞赏");
                mNotification.contentView
                        .setTextViewText(R.id.content_text,
                                "点击看TA的彩铃,好听的彩铃要收为己有!");
                Intent intent = new Intent(context,
                        MainTabActivity.class);
                Bundle mBundle = new Bundle();
                // The contact travels as a Parcelable "message" extra to the main tab activity.
                mBundle.putParcelable("message", contact);
                intent.putExtras(mBundle);
                // Request code 6 and notification id 6 are fixed, and FLAG_UPDATE_CURRENT
                // refreshes the extras, so a later praise replaces the earlier notification rather
                // than adding another.
                PendingIntent contentIntent = PendingIntent
                        .getActivity(context, 6, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                mNotification.contentIntent = contentIntent;
                notificationManager.notify(6, mNotification);

                // The tag holds the normalized number set on the button in onReceive.
                String likesId = (String) view.getTag();
                long praiseTime = System.currentTimeMillis();

                // 追加一条点赞记录: 号码|faceId01|时间;
                Context viewContext = view.getContext();
                // Builds one record in the form number|faceId01|millisecond time followed by ';',
                // for example "12345678901|faceId01|<time>;", which LikeUserSyncService splits on
                // ';' and '|'.
                String record = likesId + "|faceId01|" + praiseTime + ";";
                if (viewContext != null && !CommonUtil.isEmpty(record)) {
                    try {
                        // MODE_APPEND keeps adding records to the same private file until the sync
                        // service deletes or rewrites it.
                        FileOutputStream out = viewContext.openFileOutput(
                                "likeUserCommentFile", Context.MODE_APPEND);
                        out.write(record.getBytes("utf-8"));
                        out.close();
                        String logMessage = "WriteLikeComment 记录文本日志成功:" + record;
                        CommonUtil.log();
                    } catch (FileNotFoundException e) {
                        CommonUtil.log();
                    } catch (IOException e) {
                        CommonUtil.log();
                    }
                }

                Toast.makeText(context, "您赞了该好友的彩铃", Toast.LENGTH_LONG).show();

                break;
            case R.id.btnCopy:
                 dismissFloatView = true;
                Toast.makeText(context, "在拨号界面输入1#可复制好友彩铃", Toast.LENGTH_LONG)
                        .show();
                break;

            default:
                break;
            }
            // The praise view is removed only when the chosen button set dismissFloatView; the
            // close button leaves it showing.
            if (windowManager != null && floatView != null) {
                if (dismissFloatView) {
                	String size = "width : "+floatView.getWidth()+"|"+floatView.getHeight();
                	CommonUtil.log();
                    windowManager.removeView(floatView);
                    floatView = null;
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    
        // Only outgoing calls open the overlay; every other action received is handled as a
        // call-state check below.
        if (intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            CommonUtil.log();
            UserModel user = UserProfile.getInstance().getUserModel();
            if (user == null || CommonUtil.isEmpty(user.getValidId())) { //用户未登录
            	return;
            }
            SettingsStore settingsStore = new SettingsStore(context);
            // The overlay is shown unless the user has turned it off; the setting defaults to
            // true.
            boolean showFloatView = settingsStore.getBoolean("showFloatView", true);
            if(!showFloatView){ //设置项里禁止了浮动信息显示
            	return;
            }
        	String rawNumber = intent.getExtras().getString(
                    "android.intent.extra.PHONE_NUMBER");
            // Strips spaces, then drops a leading +86 or keeps only the last 11 digits; for
            // example, "+86 123 4567 8901" becomes "12345678901", and "1259312345678901" also
            // becomes "12345678901".
            String number = rawNumber.trim().replaceAll(" ", "");
            if (number.startsWith("+86")) {
                number = number.substring(3);
            } else if (number.length() > 11) {
                number = number.substring(number.length() - 11, number.length());
            }
            if (number.equals(user.getPhoneNumber())) { // 发起呼叫的号码既是本机自己的号码不予处理
            	return;
            }

            // 检查联系人列表中是否含有此号码
            if (!CommonUtil.isInContacts(context, number)) {
            	return; 
            }
            
            if (!CommonUtil.isNumberValid(context, number)) {
            	return; 
            }

            /* 检查网络连接 */
            if (!CommonUtil.isNetworkAvailable(context)) {
            	return;
            }
            contact = CommonUtil.getContact(context, number);
            if (number != null && CommonUtil.isInContacts(context, number)) {

                // If no stored contact is found, a minimal model is built that holds only the
                // number.
                if (contact == null) {
                    contact = new ContactModel();
                    contact.setNumber(number);
                    contact.setHasPraised(true);
                }
                String contactDisplayName = contact.getDisplayName();
                floatView = LayoutInflater.from(context.getApplicationContext()).inflate(
                        R.layout.float_view_praise_friend_layout, null);
                
                Button btnTopRightClose = (Button) floatView
                        .findViewById(R.id.BtnTopRightClose);
                Button btnZanYiGe = (Button) floatView
                        .findViewById(R.id.btnZanYiGe);
                // All three buttons carry the number as their tag, and the praise handler reads it
                // back from there.
                btnZanYiGe.setTag(number);
                Button btnCopy = (Button) floatView
                        .findViewById(R.id.btnCopy);
                btnZanYiGe.setTag(number);
                btnCopy.setTag(number);
                // The receiver itself is the click listener, so onClick runs on this same instance
                // and sees its floatY and isExitWarnShown.
                btnTopRightClose.setOnClickListener(this);
                btnZanYiGe.setOnClickListener(this);
                btnCopy.setOnClickListener(this);
                floatView.setOnTouchListener(new FloatViewTouchListener(this));
                showFloatView(context, 0);
            }
        } else {
            // The current state is read from TelephonyManager and not taken from the intent
            // extras.
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE: // 空闲
                CommonUtil.log();
                // The sync runs only after a praise was made on this call and like sync is
                // enabled; the service reads the praise records from the file itself.
                if (hasPraised && CommonUtil.isLikeSyncEnabled(context)) {
                    Intent sIntent = new Intent("likeusersync.start.action");
                    // Android 5.0 and later start a service only from an explicit intent.
                    sIntent.setPackage(context.getPackageName());
                    context.startService(sIntent);
                }
                // Both overlays are removed and the static state is cleared, so the next outgoing
                // call starts fresh.
                if (windowManager != null && exitWarnView != null) {
                    windowManager.removeView(exitWarnView);
                    exitWarnView = null;
                }
                if (windowManager != null && floatView != null) {
                    windowManager.removeView(floatView);
                    floatView = null;
                }
                windowManager = null;
                contactName = null;
                contact = null;
                hasPraised = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK: // 摘机
                CommonUtil.log();
                break;
            case TelephonyManager.CALL_STATE_RINGING: // 响铃
                CommonUtil.log();
                break;
            }
        }
    }
}
