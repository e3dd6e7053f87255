/*
 * Fetches heartbeat results on a timer driven by the system minute tick and turns the returned
 * messages into status-bar notifications. The time receiver adds 60000 ms per tick to waitedTime
 * and, once it reaches INTERVAL_TIME, startHeartbeat runs NetRunnable on a new thread unless a
 * fetch is still marked as running through isStop. NetRunnable calls lm.heartbeat() and passes the
 * resulting Bundle to mHandler, so doHeartbeat runs on the handler's thread, sorts the messages
 * into groups by type and calls showNotification once per non-empty group. showNotification queues
 * each notification through postNotification with a delay that grows by one second per group, and
 * the ids of the received messages go to MessageReceiveNotifyAsyncTask. onStart starts a fetch or
 * ends the process depending on the intent action.
 */
package com.ixbenia.miguring.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.widget.RemoteViews;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.MainTabActivity;
import com.ixbenia.miguring.asyncTask.MessageReceiveNotifyAsyncTask;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.db.OrderNotificationDBAdapter;
import com.ixbenia.miguring.exception.NetException;
import com.ixbenia.miguring.model.MessageModel;
import com.ixbenia.miguring.model.MessageNotify;
import com.ixbenia.miguring.model.MessageOrder;
import com.ixbenia.miguring.model.MessageQueryModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.AspLog;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class HeartbeatService extends Service {

    /**
     * True while no fetch is running: startHeartbeat sets it to false before starting a thread and
     * NetRunnable sets it back to true when it ends, so a new fetch starts only after the previous
     * one has finished.
     */
    private boolean isStop = true;
    private LMSharedPreferences sp;
    /**
     * Tags heartbeat results sent from NetRunnable to mHandler; messages with any other what value
     * are ignored.
     */
    private final static int MESSAGE_CODE = 111;
    /** 铃声提醒消息 */
    private final static int NOTIFICATION_TYPE_NOTIFY_TONE = 2;
    /** 好友订购消息 */
    public final static int NOTIFICATION_TYPE_ORDER = 1;
    /** 榜单提醒消息 */
    private final static int NOTIFICATION_TYPE_NOTIFY_CHARTS = 3;
    /** 活动提醒消息 */
    private final static int NOTIFICATION_TYPE_NOTIFY_ACTIVITY = 4;
    /** 被关注用户更新DIY彩铃的新消息 */
    private final static int NOTIFICATION_TYPE_LIKE_USER = 5;
    /** Diy音乐新消息提醒栏 */
    private final static int NOTIFICATION_TYPE_DIY_MUSIC = 6;
    /**
     * Milliseconds of accumulated minute ticks needed before the next fetch. It is static,
     * replaced by the server's heartbeatIntervalTime, and set to 5 * 60000 after a failed fetch;
     * at 120000, every second tick starts a fetch.
     */
    public static int INTERVAL_TIME = 120000;
    private static final int ONCE_TIME = 60000;
    private LMNetworkService lm;
    /**
     * Milliseconds counted from minute ticks since the last fetch was triggered; reset to 0 each
     * time it reaches INTERVAL_TIME.
     */
    private int waitedTime;
    /**
     * Filled in the static block below and registered together with mTimeChangedReceiver in
     * onCreate.
     */
    private static final IntentFilter sIntentFilter = new IntentFilter();
    /**
     * Number of distinct creator phone numbers among the order messages of one batch; doHeartbeat
     * increments it and showNotification reads it for the order text, then resets it to 0.
     */
    private int orderFriendCount = 0;
    /** Delay in ms for the next notification of the current batch; reset by doHeartbeat. */
    private long notifyDelay = 0;

    
    private MessageReceiveNotifyAsyncTask messageReceiveNotifyAsyncTask;
    
    /**
     * Bound to the looper of the thread that constructs the service; it carries heartbeat results
     * from the worker thread and runs the delayed notification posts, so doHeartbeat,
     * showNotification and the notify calls all run on that one thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == MESSAGE_CODE) {
                Bundle mBundle = (Bundle) msg.obj;
                if (mBundle != null) {
                    doHeartbeat(mBundle);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        lm = new LMNetworkService(this);
        sp = new LMSharedPreferences(this);
        // Minute ticks are counted from the moment the service is created; onDestroy unregisters
        // the same receiver.
        registerReceiver(mTimeChangedReceiver, sIntentFilter);
    }

    /**
     * The interval is updated for any result that carries one, but messages are only processed for
     * status "1000004" with a non-null otherMessage model; all other results change nothing else.
     */
    private void doHeartbeat(Bundle mBundle) {
        if (mBundle != null) {
            String code = mBundle.getString("status");
            String heartbeatInteravlTime = mBundle.getString("heartbeatIntervalTime");
            if (heartbeatInteravlTime != null) {
                // Read as milliseconds, because INTERVAL_TIME is compared with waitedTime, which
                // grows by 60000 per tick.
                INTERVAL_TIME = Integer.parseInt(heartbeatInteravlTime);
            }
            if ("1000004".equals(code)) {
                MessageQueryModel selfMessQryModel = mBundle.getParcelable("selfMessage");
                MessageQueryModel otherMessQryModel = mBundle.getParcelable("otherMessage");
                if (otherMessQryModel != null) {
                    // The delay starts over at 0 so the first notification of this batch is posted
                    // without waiting.
                    notifyDelay = 0;
                    List<String> messageRecvNotifyList = new ArrayList<String>();
                    List<MessageModel> msgModelOrderList = new ArrayList<MessageModel>();
                    List<MessageModel> msgModelToneNotifyList = new ArrayList<MessageModel>();
                    List<MessageModel> msgModelActivityList = new ArrayList<MessageModel>();
                    List<MessageModel> msgModelCharts = new ArrayList<MessageModel>();
                    List<MessageModel> msgModelLikeUser = new ArrayList<MessageModel>();
                    List<MessageModel> messageModelDiyMusic = new ArrayList<MessageModel>();
                    List<MessageModel> messageList = otherMessQryModel.getMessageQueryList();
                    // Each non-null message goes into at most one group by its type and notify
                    // subtype; unknown types and unmatched notify subtypes go into no group, but
                    // their ids are still added to messageRecvNotifyList.
                    for (MessageModel messageModel : messageList) {
                        if (messageModel == null) {
                            continue;
                        }
                        if ("orderCrbt".equals(messageModel.getType())) {
                            // A friend counts as new only if no earlier order in this batch has
                            // the same creator phone number; orders from A, A and B give a list of
                            // 3 and raise orderFriendCount by 2.
                            boolean isNewFirend = true;
                            for (MessageModel currentMessageModel : msgModelOrderList) {
                                if (currentMessageModel.getCreatePhoneNumber().equals(
                                        messageModel.getCreatePhoneNumber())) {
                                    isNewFirend = false;
                                    break;
                                }
                            }
                            // Repeat orders from the same friend are still kept; only the friend
                            // count is deduplicated.
                            msgModelOrderList.add(messageModel);
                            if (isNewFirend) {
                                orderFriendCount++;
                            }
                        } else if ("notify".equals(messageModel.getType())) {
                            // Notify messages are expected to carry a MessageNotify as content;
                            // the cast fails for any other content type.
                            MessageNotify mn = (MessageNotify) messageModel.getMessageContent();
                            if ("tone".equals(mn.getType())
                                    || "networkTone".equals(mn.getType())) {
                                msgModelToneNotifyList.add(messageModel);
                            } else if ("activity"
                                    .equals(mn.getType())) {
                                msgModelActivityList.add(messageModel);
                            } else if ("charts".equals(mn
                                    .getType())
                                    || "networkToneCharts"
                                            .equals(mn.getType()) || "topic".equals(mn.getType())
                                    || "topicActivity".equals(mn.getType())) {
                                msgModelCharts.add(messageModel);
                            }
                        } else if ("likeUser"
                                .equals(messageModel.getType())) {
                            msgModelLikeUser.add(messageModel);
                        } else if ("diyMusic".equals(messageModel.getType())) {
                            messageModelDiyMusic.add(messageModel);
                        }
                        messageRecvNotifyList.add(messageModel.getMessageId());
                    }
                    // Orders are inserted through the adapter before the MAIN_TAB.MESSAGE
                    // broadcast, and then one notification summarises the whole group.
                    if (msgModelOrderList.size() > 0) {

                        OrderNotificationDBAdapter adapter = new OrderNotificationDBAdapter(this);
                        adapter.open();
                        adapter.insertListData(msgModelOrderList);
                        Intent messageBroadCast = new Intent("android.intent.action.MAIN_TAB.MESSAGE");
                        sendBroadcast(messageBroadCast);
                        // Orders are shown first in the batch, so when present their notification
                        // gets delay 0.
                        showNotification(NOTIFICATION_TYPE_ORDER, msgModelOrderList);
                    }
                    if (msgModelToneNotifyList.size() > 0) {
                        showNotification(NOTIFICATION_TYPE_NOTIFY_TONE, msgModelToneNotifyList);
                    }
                    if (msgModelActivityList.size() > 0) {
                        showNotification(NOTIFICATION_TYPE_NOTIFY_ACTIVITY, msgModelActivityList);
                    }
                    if (msgModelCharts.size() > 0) {
                        showNotification(NOTIFICATION_TYPE_NOTIFY_CHARTS, msgModelCharts);
                    }
                    if (msgModelLikeUser.size() > 0) {
                        showNotification(NOTIFICATION_TYPE_LIKE_USER, msgModelLikeUser);
                    }
                    if (!messageModelDiyMusic.isEmpty()) {
                        Intent diyMusicIntent = new Intent("android.intent.action.MAIN_TAB.MESSAGE_DIY");
                        // Only the newest (last) DIY message is broadcast under the "message" key;
                        // showNotification picks the same last element.
                        MessageModel tmp=messageModelDiyMusic.get(messageModelDiyMusic.size() - 1);
                        tmp.setDesc(tmp.getDesc());
                        Bundle msgBundle = new Bundle();
                        msgBundle.putParcelable("message", tmp);
                        diyMusicIntent.putExtras(msgBundle);
                        sendBroadcast(diyMusicIntent);
                        showNotification(NOTIFICATION_TYPE_DIY_MUSIC, messageModelDiyMusic);
                    }
                    // Ids of every non-null message in the batch, grouped or not, go to a new
                    // MessageReceiveNotifyAsyncTask for each batch.
                    if (messageRecvNotifyList.size() > 0) {
                    	messageReceiveNotifyAsyncTask = new MessageReceiveNotifyAsyncTask(
                                this);
                    	messageReceiveNotifyAsyncTask.execute(messageRecvNotifyList);
                    }
                }
            }
        }
    }

    /**
     * The start action fetches at once if either notification setting is on (a missing key counts
     * as on); the stop action stops the service and ends the process; other actions are ignored.
     * Minute ticks still trigger fetches whatever the settings are.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        AspLog.i("HEARTBEATsERVICE", "onStart");
        if (intent != null) {
            if ("heartbeatActionStartHeartbeat".equals(intent.getAction())) {
                if (sp.getBooleanSettings("FRIEND_BELL_HEARTBEAT_IS_RUN", true)
                        || sp.getBooleanSettings("SPECIAL_HEARTBEAT_IS_RUN", true)) {
                    startHeartbeat();
                }
            } else if ("heartbeatActionStopHeartbeat".equals(intent.getAction())) {
                stopSelf();
                // Ends the process this service runs in, so no further ticks or delayed
                // notifications are handled.
                Process.killProcess(Process.myPid());
            }
        }
    }

    /**
     * Only the minute tick drives the timer; with INTERVAL_TIME at 120000, the second tick brings
     * waitedTime to 120000, which resets it and starts a fetch.
     */
    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String strAction = intent.getAction();
                // Only the minute tick advances the heartbeat timer
                if (Intent.ACTION_TIME_TICK.equals(strAction)) {
                    // A fixed 60000 is added per tick rather than the real time elapsed since the
                    // last tick.
                    waitedTime += ONCE_TIME;
                    MiguRingUtils.print("Heartbeat waitedTime " + waitedTime + "|" + INTERVAL_TIME);
                    if (waitedTime >= INTERVAL_TIME) {
                        waitedTime = 0;
                        startHeartbeat();
                    }
                }
            }
        }
    };

    static {
        sIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
    }

    /**
     * Starts a fetch only when isStop shows that none is running; any Throwable raised while
     * starting the thread is only logged.
     */
    private void startHeartbeat() {
        MiguRingUtils.print("HeartbeatService startHeartbeat");
        try {
            if (isStop) {
                isStop = false;
                new Thread(new NetRunnable()).start();
            }
        } catch (Throwable e) {
            MiguRingUtils.print("HeartbeatService startHeartbeat :" + e);
        }
    }

    /**
     * Loads the user model, fetches the heartbeat and posts a non-null result to mHandler. Any
     * NetException, XmlPullParserException, IOException or other Exception sets the interval to
     * 300000 ms, so the next fetch waits five ticks unless a later successful result supplies a
     * new interval.
     */
    class NetRunnable implements Runnable {
        @Override
        public void run() {
            MiguRingUtils.readUserModel(getApplicationContext());
            try {
                MiguRingUtils.print("HeartbeatService run start:"
                        + UserProfile.getInstance().getUserModel().getValidId());
                Bundle hearbeatBundle = lm.heartbeat();
                // A null result only skips the handler; the interval stays as it was.
                if (hearbeatBundle != null) {
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MESSAGE_CODE;
                        msg.obj = hearbeatBundle;
                        mHandler.sendMessage(msg);
                    }
                }
                MiguRingUtils.print("HeartbeatService run end");
            } catch (NetException ne) {
            	INTERVAL_TIME = 5 * 60000;
            }  catch (XmlPullParserException e) {
            	INTERVAL_TIME = 5 * 60000;
            } catch (IOException e) {
            	INTERVAL_TIME = 5 * 60000;
            } catch (Exception e) {
            	INTERVAL_TIME = 5 * 60000;
            }
            // Reached after success and after every caught exception, which lets startHeartbeat
            // launch the next fetch.
            isStop = true;
        }
    }

    /**
     * Picks one message to stand for the group: the first for orders, with text built from the
     * friend count, and the last for every other type. The notification id and the PendingIntent
     * request code are both the type, so a new batch replaces the previous notification of that
     * type, and FLAG_UPDATE_CURRENT swaps in the newest message extra.
     */
    private void showNotification(int typeNotification, List<MessageModel> messageModelList) {
        MessageModel messageModel = null;
        AspLog.d("haeartbeatService", "notification");
        if (typeNotification == NOTIFICATION_TYPE_ORDER) {

            MessageModel message = messageModelList.get(0);
            MessageOrder messageOrder = (MessageOrder) message.getMessageContent();
            String desc;
            // One order gives the one-friend text; three orders all from A give orderFriendCount 1
            // and the many-tones text; orders from A and B give the many-friends text with count
            // 2.
            if (messageModelList.size() == 1) {
                desc = getString(R.string.heartbeat_one_friend_order, message.getName(),
                        messageOrder.getToneName());
            } else if (orderFriendCount == 1) {
                desc = getString(R.string.heartbeat_one_friend_many_tone_order,
                        message.getName(), messageOrder.getToneName());
            } else {
                desc = getString(R.string.heartbeat_many_friend_order, message.getName(),
                        orderFriendCount, messageOrder.getToneName());
            }
            message.setDesc(desc);
            // Reset here so the next batch counts friends from zero.
            orderFriendCount = 0;
            messageModel = message;
        } else if (typeNotification == NOTIFICATION_TYPE_NOTIFY_TONE) {
            messageModel = messageModelList.get(messageModelList
                    .size() - 1);
            MessageNotify messageNotify = (MessageNotify) messageModel
                    .getMessageContent();
            if (messageNotify != null) {
                // The title shown in the standard layout becomes the tone name when notify content
                // is present.
                messageModel.setTitle(messageNotify.getToneName());
            }
        } else if (typeNotification == NOTIFICATION_TYPE_NOTIFY_ACTIVITY) {
            messageModel = messageModelList.get(messageModelList.size() - 1);

        } else if (typeNotification == NOTIFICATION_TYPE_NOTIFY_CHARTS) {
            messageModel = messageModelList.get(messageModelList.size() - 1);
        } else if (typeNotification == NOTIFICATION_TYPE_LIKE_USER) {
            messageModel = messageModelList.get(messageModelList.size() - 1);
            messageModel.setDesc(getString(R.string.heartbeat_like_user));
        } else if (typeNotification == NOTIFICATION_TYPE_DIY_MUSIC) {
            messageModel = messageModelList.get(messageModelList.size() - 1);
            messageModel.setDesc(messageModel.getDesc());
        }
        // Every caller in this class passes one of the six types above, so messageModel is set by
        // one of the branches.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification n = new Notification(R.drawable.logo, messageModel.getDesc(),
                System.currentTimeMillis());
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        n.ledARGB = Color.BLUE;
        n.ledOnMS = 5000;
        // Order and DIY notifications use a layout with a single text view; all other types show
        // both title and description.
        if (typeNotification == NOTIFICATION_TYPE_ORDER
                || typeNotification == NOTIFICATION_TYPE_DIY_MUSIC) {
            n.contentView = new RemoteViews(getPackageName(),
                    R.layout.heartbeat_notification_friendorder_layout);
            n.contentView.setTextViewText(R.id.content_text, messageModel.getDesc());
        } else {
            n.contentView = new RemoteViews(getPackageName(), R.layout.heartbeat_notification_layout);
            n.contentView.setTextViewText(R.id.content_title, messageModel.getTitle());
            n.contentView.setTextViewText(R.id.content_desc, messageModel.getDesc());
        }
        Intent notificationIntent = new Intent(this, MainTabActivity.class);
        Bundle mb = new Bundle();
        mb.putParcelable("message", messageModel);
        notificationIntent.putExtras(mb);
        PendingIntent contentItent = PendingIntent.getActivity(this,
                typeNotification, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        n.contentIntent = contentItent;
        // Order notifications depend on FRIEND_BELL_HEARTBEAT_IS_RUN and all other types on
        // SPECIAL_HEARTBEAT_IS_RUN, both on by default. The delay grows even for a skipped type,
        // so if orders are off, a tone notification in the same batch still posts at 1000 ms.
        if (typeNotification == NOTIFICATION_TYPE_ORDER) {
            if(getNotificationBoolean("FRIEND_BELL_HEARTBEAT_IS_RUN")){
            	 postNotification(nm, typeNotification, n, notifyDelay);
            }
        } else {
            if(getNotificationBoolean("SPECIAL_HEARTBEAT_IS_RUN")){
            	postNotification(nm, typeNotification, n, notifyDelay);
            }
        }
        // Spaces the notifications of one batch one second apart by delaying each post on the
        // handler.
        notifyDelay += 1000L;
    }

    /**
     * Runs nm.notify on mHandler's thread after the given delay, using the type as the
     * notification id.
     */
    private void postNotification(final NotificationManager nm, final int id,
            final Notification n, long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nm.notify(id, n);
            }
        }, delay);
    }

    /**
     * A missing key counts as enabled.
     */
    private boolean getNotificationBoolean(String key) {
        return sp.getBooleanSettings(key, true);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistering matches the registration in onCreate; the process is then ended, as with
        // the stop action in onStart.
        unregisterReceiver(mTimeChangedReceiver);
        stopSelf();
        Process.killProcess(Process.myPid());
    }

}
