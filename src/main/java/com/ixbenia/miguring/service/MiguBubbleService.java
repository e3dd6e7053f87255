/*
 * Keeps a floating bubble on the home screen while a non-empty scene tone list is loaded, and
 * opens a full-screen overlay panel from it. A handler message with what 2000 re-posts itself
 * every 4 seconds to decide whether the bubble should be shown. Intents received in onStart and
 * the results of the async tasks, which are all given this handler, arrive as other message codes
 * on the same handler. Results are split into toneList, the play-list entries, and kongxianList,
 * the rest. A numeric state chosen from them decides what the panel shows or whether control
 * passes to MainTabActivity. The bubble, the panel, a dialog and toasts are all added to and
 * removed from one shared WindowManager, and errors from removing a view that is already gone are
 * ignored.
 */
package com.ixbenia.miguring.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.ExtraFunctionIntroduceActivity;
import com.ixbenia.miguring.activity.MainTabActivity;
import com.ixbenia.miguring.activity.ScenceSetActivity;
import com.ixbenia.miguring.adapter.AppwidgetListAdapter;
import com.ixbenia.miguring.asyncTask.BubbleImageDownloadAsyncTask;
import com.ixbenia.miguring.asyncTask.ModifyUserSettingLoopTypeAsyncTask;
import com.ixbenia.miguring.asyncTask.OrderToneAsyncTask;
import com.ixbenia.miguring.asyncTask.QueryMyTonesAsyncTask;
import com.ixbenia.miguring.asyncTask.RestoreToGeneralToneAsyncTask;
import com.ixbenia.miguring.broadcastReceiver.BubbleWidgetProvider;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.AspLog;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.BubbleFloatView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A started-only service: onBind returns null, so all work arrives through onStart intents, the
 * handler loop and the overlay views' click callbacks.
 */
public class MiguBubbleService extends Service {
    
    /**
     * Milliseconds each overlay toast stays visible; used as the delay of the
     * TOAST_DISMISS_TIME_DELAY_WHAT message that removes it.
     */
    public static final int TOAST_SHOW_TIME = 1500;
    
    /**
     * Handler code that removes the oldest queued toast view; one is posted per toast, so posts
     * and queued views pair up in order.
     */
    public static final int TOAST_DISMISS_TIME_DELAY_WHAT = 1234;
    
    /**
     * Stop action: onStart sets isExit, calls stopSelf and returns before isExit could be cleared
     * again.
     */
    public static final String ACTION_BUBBLE_STOP_SERVICE = "com.ixbenia.miguring.servie.bubbleStop";
    
    /**
     * Carries a result bundle under BUBBLE_BUNDLE_NAME that is applied like a tone query result,
     * without starting a query.
     */
    public static final String ACTION_BUBBLE_UPDATE_DATA = "com.ixbenia.miguring.servie.bubbleUpdateData";
    
    /**
     * Carries an int extra list_position, default -1, and opens the scene time dialog for that
     * list entry.
     */
    public static final String ACTION_BUBBLE_CHANGE_QJCL = "com.ixbenia.miguring.servie.bubbleChangeQJCL";
    
    /**
     * Closes both overlays and opens MainTabActivity, the same path as tapping the panel's inner
     * layout.
     */
    public static final String ACTION_BUBBLE_TO_MAINTAB = "com.ixbenia.miguring.servie.bubbleToMainTab";
    
    /**
     * Starts a fresh tone query when the user is logged in, otherwise shows the logged-out state.
     */
    public static final String ACTION_BUBBLE_UPDATE_BY_NET = "com.ixbenia.miguring.servie.bubbleUpdateDataByNet";
    
    /**
     * Key under which tone data bundles travel in intents to and from this service.
     */
    public static final String BUBBLE_BUNDLE_NAME = "bubble_bundle_name";
    
    /**
     * When true, the 4-second check does nothing. It is set by the stop action and by confirming
     * the restore dialog, and cleared by any other non-null action in onStart.
     */
    private boolean isExit;
    
    /**
     * Rebuilt on every isHome call from the activities that handle the home category.
     */
    private List<String> homePackageNames;
    
    /**
     * Refreshed from UserProfile by getUserInfo before each decision that depends on it; it stays
     * unchanged if that read throws a NullPointerException.
     */
    private boolean isLogin = false;
    
    /**
     * Guards startThreadToGetMyTones so only one tone query is launched until a result or error
     * message clears it.
     */
    private boolean isGetTonesRunning = false;
    
    private QueryMyTonesAsyncTask queryMyTonesAsyncTask;
    
    private OrderToneAsyncTask orderToneAsyncTask;
    
    private ModifyUserSettingLoopTypeAsyncTask modifyUserSettingLoopTypeAsyncTask;
    
    private RestoreToGeneralToneAsyncTask restoreToGeneralToneAsyncTask;
    
    private BubbleImageDownloadAsyncTask bubbleImageDownloadAsyncTask;
    
    /**
     * Read from the user model. The loop-type request asks for the other value (0 asks for 1,
     * otherwise 0), and on success this field is flipped the same way.
     */
    private int loopType;
    
    /**
     * Drives initAppwidgetDialog: 0 shows the loading view, 1 toasts errorInfo, 3 shows scene tone
     * details, and 2, 4 and 5 remove the panel and open MainTabActivity. initColorRingState sets 5
     * for no list, 4 for an empty list, 2 for type toneList and 3 for sceneToneList.
     */
    private int state;
    
    /**
     * List type from the last result bundle; the bubble is shown only when it equals
     * sceneToneList.
     */
    private String myRingType;
    
    /**
     * Static WindowManager used for every overlay. onCreate takes it from the application,
     * initAppwidgetDialog from the application context, and windowFunction only fills it when it
     * is null.
     */
    public static WindowManager wm = null;
    
    /**
     * Full-screen panel overlay. Non-null means the panel is currently added, and several result
     * paths refresh the panel only in that case.
     */
    public static View floatView = null;
    
    private AppwidgetListAdapter bubbleListAdapter;
    
    private LinearLayout bgLinearLayout;
    
    private ListView clList;
    
    /**
     * Image inside the bubble. Its tag holds the tone id whose picture it shows, so needChangeImg
     * can skip reloading the same picture.
     */
    ImageView bubbleView;
    
    private TextView firstTitle;
    
    private TextView firstTimeTitle;
    
    private ImageButton cancelFloatViewButton;
    
    private ImageView changeImg;
    
    private ImageView setImg;
    
    // 铃声布局
    private LinearLayout toneMaintLayout;
    
    // 加载
    private TextView toneLoadingText;
    
    /**
     * Scene picture in the panel. It is tagged with its tone id in the same way as bubbleView.
     */
    private ImageView scenToneMainInfo;
    
    private View scenToneMainLayout;
    
    private TextView toneMainInfo;
    
    private TextView singer;
    
    /**
     * Loading view inside the panel. It stays null until initViewInfo binds a panel, and until
     * then showLoadingDialog and closeLoadingDialog do nothing.
     */
    private LinearLayout loadingDialog;
    
    /**
     * Counts down the remaining scene time. Each creation path first calls clearCountDownTime or
     * checks for null, so at most one timer is kept.
     */
    MiguCountDownTimer countDownTimer;
    
    /**
     * Remaining scene time in seconds as a decimal string. "0" means unlimited and starts no
     * timer; any other value is parsed with Long.parseLong and multiplied by 1000 for the timer.
     */
    public String countdownInsecond;
    
    // 定时对话框
    public View timeShowView;
    
    private ImageButton cancelTimeDialogButton;
    
    /**
     * Labels for the time dialog, matched by index with listTimeArray and loaded from resources
     * only once.
     */
    public String listTextArray[];
    
    /**
     * Minute values for the time dialog. getCount uses this array's length, so listTextArray needs
     * at least as many entries.
     */
    public int listTimeArray[];
    
    public SetTimeListAdapter setTimeListAdapter;
    
    public Drawable defaultDrawable;
    
    public Drawable bubbleDefaultDrawable;
    
    /**
     * Entries of the last result that are in the play list. Null means no data or logged out, and
     * index 0 is treated as the current tone everywhere.
     */
    public ArrayList<ColorRingModel> toneList;
    
    /**
     * Entries of the last result that are not in the play list. Time dialog positions count from 1
     * into this list, and position 0 stands for toneList's first entry.
     */
    public ArrayList<ColorRingModel> kongxianList;
    
    /**
     * Full result list passed on in bundles as resultList; after a scene change it is rebuilt as
     * toneList followed by kongxianList.
     */
    private ArrayList<ColorRingModel> ringList;
    
    /**
     * Text for failure toasts. Failure paths fill it with a default load-failure string when it is
     * empty.
     */
    public String errorInfo;
    
    /**
     * FIFO of toast views currently added to the window; each delayed dismiss message removes the
     * head.
     */
    private ConcurrentLinkedQueue<View> toastViewList;
    
    /**
     * Each async task receives this handler, and onStart posts its actions here too, so results
     * and actions are handled on the main thread in the order their messages arrive.
     */
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            if (msg.what == 2000) {
                // Periodic check: it runs doWhenServiceGetMessage and re-posts itself 4000 ms
                // later, so it repeats until onDestroy removes message 2000.
                doWhenServiceGetMessage();
                handler.sendEmptyMessageDelayed(2000, 4 * 1000);
            }
            else if (msg.what == 19) {
                // Codes 19 and 58 are handled the same way: clear the query guard, re-read login,
                // then apply the bundle as a tone result or fall back to the logged-out view.
                Bundle bundle = msg.getData();
                isGetTonesRunning = false;
                getUserInfo();
                if (isLogin) {
                    doWorkQueryMyToneResult(bundle);
                }
                else {
                    doWorkNotLogin();
                }
            }
            else if (msg.what == 58) {
                Bundle bundle = msg.getData();
                isGetTonesRunning = false;
                getUserInfo();
                if (isLogin) {
                    doWorkQueryMyToneResult(bundle);
                }
                else {
                    doWorkNotLogin();
                }
            }
            else if (msg.what == 51) {
                // Code 51 is the result of a loop-type change and is applied only while logged in.
                Bundle bundle = msg.getData();
                getUserInfo();
                if (isLogin) {
                    doWorkSetLoopTypeResult(bundle);
                }
                else {
                    doWorkNotLogin();
                }
            }
            else if (msg.what == 26) {
                // Code 26 is the result of a scene time change and is applied only while logged
                // in.
                Bundle bundle = msg.getData();
                getUserInfo();
                if (isLogin) {
                    doWorkScenChangeTimeResult(bundle);
                }
                else {
                    doWorkNotLogin();
                }
            }
            else if (msg.what == 62) {
                //点击气泡
                closeBubbleFloatView();
                // Code 62 closes both overlays and opens MainTabActivity, which also stops the
                // service.
                cancelFloatView();
                toMainTabActivity(); 
            }
            else if (msg.what == 63) {
                // Code 63 refreshes the data by a new query when logged in.
                getUserInfo();
                if (isLogin) {
                    startThreadToGetMyTones();
                }
                else {
                    doWorkNotLogin();
                }
            }
            else if (msg.what == 64) {
                // Code 64 applies a bundle from the update-data action. Unlike codes 19 and 58, it
                // neither shows the bubble nor refreshes the panel, and it does not check login.
                Bundle bundle = msg.getData();
                setMyTonesInfo(bundle);
                doWorkToDownloadImg();
                //设置彩铃的状态
                initColorRingState();
            }
            else if (msg.what == 65) {
                // Code 65 remembers the list position so that initScenList can move that entry
                // into the play list after a successful change, then opens the time dialog for it.
                int position = msg.getData().getInt("list_position");
                newScenListPosition = position;
                showScenTimeDialog(position);
            }
            else if (msg.what == TOAST_DISMISS_TIME_DELAY_WHAT) {
                if (toastViewList != null) {
                    // Removes the oldest toast; an error from removing a view that is no longer
                    // attached is swallowed.
                    View removeView = toastViewList.poll();
                    if (removeView != null) {
                        try {
                            wm.removeView(removeView);
                        }
                        catch (Throwable e) {
                        }
                    }
                }
            }
            else if (msg.what == 1981) {
                //取消下载气泡图片
                if (bubbleImageDownloadAsyncTask != null) {
                    // Code 1981 cancels the image download and clears the reference, which is the
                    // only thing that lets startThreadToDownloadImg start another.
                    bubbleImageDownloadAsyncTask.cancel(true);
                    bubbleImageDownloadAsyncTask = null;
                }
            }
            else if (msg.what == 1982) {
                //气泡图片下载成功
                Bundle bundle = (Bundle)msg.obj;
                // Code 1982 carries its bundle in msg.obj rather than in msg.getData().
                doWorkDownImgSucc(bundle);
            }
            else if (msg.what == 256) {
                Bundle bundle = msg.getData();
                // Codes 256, 1 and 2 all report failures: a default message is set if none exists,
                // and doWorkErrorInfo decides whether to show it.
                if (MiguRingUtils.isEmpty(errorInfo)) {
                    errorInfo = getString(R.string.tip_load_data_fail_refresh);
                }
                doWorkErrorInfo(bundle);
            }
            else if (msg.what == 1) {
                Bundle bundle = msg.getData();
                if (MiguRingUtils.isEmpty(errorInfo)) {
                    errorInfo = getString(R.string.tip_load_data_fail_refresh);
                }
                doWorkErrorInfo(bundle);
            }
            else if (msg.what == 2) {
                Bundle bundle = msg.getData();
                if (MiguRingUtils.isEmpty(errorInfo)) {
                    errorInfo = getString(R.string.tip_load_data_fail_refresh);
                }
                doWorkErrorInfo(bundle);
            }
            else{
                // Any other code only hides the loading view.
                closeLoadingDialog();
            }
        }
        
    };
    
    private void doWorkErrorInfo(Bundle bundle) {
        // Only a failed scene time change (key 26) is reported and ends the loading view. Any
        // failure allows a later tone query to start.
        isGetTonesRunning = false;
        // A missing asytaskKey reads as 0 through Bundle.getInt, so it is not reported.
        int error = bundle.getInt("asytaskKey");
        if (26 == error) {
            showWmToast(errorInfo);
            closeLoadingDialog();
        }
    }
    
    /**
     * 判断是否需要显示气泡
     * @return boolean
     */
    public boolean needShowBubble() {
        // Returns true only when the top task belongs to a home app, a non-empty
        // sceneToneList-type list is loaded and the bubble_floatview_show preference is on
        // (default true). Each call queries the package manager and the running tasks.
        boolean show = false;
        boolean isHome = isHome();
        if (isHome) {
            LMSharedPreferences lp = new LMSharedPreferences(this);
            if (toneList != null && !toneList.isEmpty() && "sceneToneList".equals(myRingType)) {
                boolean isShowBubbleView = lp.getBooleanSettings("bubble_floatview_show", true);
                if (isShowBubbleView && isHome) {
                    show = true;
                }
            }
        }
        return show;
    }
    
    public void onCreate() {
        super.onCreate();
        isLogin = false;
        // The WindowManager is taken once here, so overlays can be added before any panel exists.
        wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Starts the check loop; the first check runs 4000 ms after creation.
        handler.sendEmptyMessageDelayed(2000, 4 * 1000);
        isExit = false;
    }
    
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Each recognised action is posted to the handler rather than done here. Any non-null
        // action other than stop clears isExit, including an unrecognised one.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (ACTION_BUBBLE_TO_MAINTAB.equals(action)) {
                    handler.sendEmptyMessage(62);
                }
                else if (ACTION_BUBBLE_UPDATE_BY_NET.equals(action)) {
                    handler.sendEmptyMessage(63);
                }
                else if (ACTION_BUBBLE_UPDATE_DATA.equals(action)) {
                    // The bundle is null if the extra is missing; setMyTonesInfo then sets state 5
                    // and clears toneList.
                    Bundle bundle = intent.getBundleExtra(BUBBLE_BUNDLE_NAME);
                    Message msg = new Message();
                    msg.what = 64;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
                else if (ACTION_BUBBLE_CHANGE_QJCL.equals(action)) {
                    // 列表位置
                    int position = intent.getIntExtra("list_position", -1);
                    Message msg = new Message();
                    msg.what = 65;
                    Bundle bundle = new Bundle();
                    bundle.putInt("list_position", position);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
                else if (ACTION_BUBBLE_STOP_SERVICE.equals(action)) {
                    isExit = true;
                    stopSelf();
                    return ;
                }
                isExit = false;
            }
        }
    }
    
    private void doWhenServiceGetMessage() {
        // While not exiting, either shows the bubble with login-dependent content or removes it
        // once needShowBubble fails, for example after the user leaves the home screen.
        if (!isExit) {
            if (needShowBubble()) {
                getUserInfo();
                if (isLogin) {
                    doWorkLogin();
                }
                else {
                    doWorkNotLogin();
                }
            }
            else {
                closeBubbleFloatView();
            }
        }
    }
    
    private void doWorkDownImgSucc(Bundle bundle) {
        // Unpacks the downloaded bitmap together with its tone id and whether it is meant for the
        // bubble (true) or the panel (false).
        String toneId = bundle.getString("bundleKeyBubbleToneId");
        boolean isHome = bundle.getBoolean("bundleKeyBubbleIsHome");
        Bitmap bmp = (Bitmap) bundle.getParcelable("bundleKeyBubbleBitmap");
        changeImg(toneId, isHome, bmp);
    }
    
    private void changeImg(String toneId, boolean isHome, Bitmap bmp) {
        // A bitmap is applied only if it belongs to the current first tone, and the tag records
        // the id so the image is not reloaded. For a panel picture of any other tone, the open
        // panel's list adapter is rebound to kongxianList and notified instead.
        if (toneList != null && !toneList.isEmpty() && !MiguRingUtils.isEmpty(toneList.get(0).getCrbtId())
                && toneList.get(0).getCrbtId().equals(toneId)) {
            if (isHome) {
                if (bubbleView != null) {
                    bubbleView.setImageBitmap(bmp);
                    bubbleView.setTag(toneId);
                }
            }
            else if (floatView != null && scenToneMainInfo != null) {
                scenToneMainInfo.setImageBitmap(bmp);
                scenToneMainInfo.setTag(toneId);
            }
        }
        else if (!isHome) {
            if (floatView != null && bubbleListAdapter != null) {
                bubbleListAdapter.setScenRingList(kongxianList);
                bubbleListAdapter.notifyDataSetChanged();
            }
        }
    }
    
    private void doWorkQueryMyToneResult(Bundle bundle) {
        // Order matters: the lists must be split before images are chosen and state is derived,
        // and state must be set before the broadcast and the panel refresh read it. States 2, 3
        // and 4 are broadcast to the app, while 5 is not.
        isGetTonesRunning = false;
        setMyTonesInfo(bundle);
        //下载气泡图片
        doWorkToDownloadImg();
        //设置彩铃的状态
        initColorRingState();
        if (3 == state || 2 == state || 4 == state) {
            sendBroadcastToApp();
        }
        if (needShowBubble()) {
            showBubbleFloatView();
        }
        if (floatView != null) {
            initAppwidgetDialog();
        }
    }
    
    private void doWorkSetLoopTypeResult(Bundle bundle) {
        // On the success status, the local loopType is flipped to match the value requested in
        // onSetCrbtTimeClick, saved to the user model, and an open panel is refreshed. Any other
        // status only sets state 1.
        String setLoopStatus = bundle.getString("status");
        if ("5320000".equals(setLoopStatus)) {
            loopType = loopType == 0 ? 1 : 0;
            UserProfile.getInstance().getUserModel().setLoopType(loopType);
            MiguRingUtils.saveUserModel(this, null);
            state = 2;
            if (floatView != null) {
                initAppwidgetDialog();
            }
        }
        else {
            state = 1;
        }
    }
    
    private void doWorkScenChangeTimeResult(Bundle bundle) {
        // On success, the chosen entry moves into the play list and the new time replaces
        // countdownInsecond, restarting the timer; for example 30 minutes gives "1800" and a
        // 1,800,000 ms timer. A second status code marks the user as failed and sets state 1. A
        // non-empty desc is toasted in every case, and the loading view always closes.
        String changeTimeStatus = bundle.getString("status");
        String desc = bundle.getString("desc");
        if ("1300000".equals(changeTimeStatus)) {
            initScenList();
            countdownInsecond = newcountdownInsecond;
            state = 3;
            clearCountDownTime();
            if (!"0".equals(countdownInsecond)) {
                countDownTimer = new MiguCountDownTimer(this, firstTimeTitle, Long.parseLong(countdownInsecond) * 1000,
                        1000);
                countDownTimer.start();
            }
            sendBroadcastToApp();
            if (floatView != null) {
                initAppwidgetDialog();
                showBubbleFloatView();
            }
        }
        else if ("1100001".equals(changeTimeStatus)) {
            state = 1;
            errorInfo = getString(R.string.widget_login_failure);
            UserProfile.getInstance().getUserModel().setUserFailure(true);
        }
        if (!MiguRingUtils.isEmpty(desc)) {
            showWmToast(desc);
        }
        closeLoadingDialog();
    }
    
    private void doWorkToDownloadImg() {
        // Starts a download only when at least one tone lacks a local picture.
        ArrayList<ColorRingModel> needDownloadList = findNeedDownImgList();
        if (needDownloadList.size() > 0) {
            startThreadToDownloadImg(needDownloadList);
        }
    }
    
    /**
     * 0 means the current first tone; a value n greater than 0 means kongxianList entry n-1.
     */
    private int newScenListPosition;
    
    /**
     * Seconds chosen in the time dialog, held until the change result confirms them.
     */
    public String newcountdownInsecond;
    
    public void initScenList() {
        // The chosen kongxianList entry becomes the only toneList entry, and the old first tone is
        // appended to kongxianList. For example, position 2 moves kongxianList[1] into the play
        // list. Position 0 leaves every list unchanged.
        if (newScenListPosition != 0) {
            ColorRingModel model = toneList.get(0);
            toneList.clear();
            ColorRingModel toneModel = kongxianList.get(newScenListPosition - 1);
            toneModel.setInPlayList(true);
            toneList.add(toneModel);
            kongxianList.remove(newScenListPosition - 1);
            model.setInPlayList(false);
            kongxianList.add(model);
            if (ringList == null) {
                ringList = new ArrayList<ColorRingModel>();
            }
            else {
                ringList.clear();
            }
            // ringList is rebuilt with the play list first, matching the order of positions used
            // by the time dialog.
            ringList.addAll(toneList);
            ringList.addAll(kongxianList);
        }
    }
    
    private void clearCountDownTime() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    
    private void doWorkLogin() {
        // Queries tones only when none are loaded; otherwise it recomputes state from the cached
        // lists. The bubble is refreshed either way.
        if (toneList == null) {
            startThreadToGetMyTones();
        }
        else {
            // 设置彩铃的状态
            initColorRingState();
        }
        showBubbleFloatView();
    }
    
    private void initColorRingState() {
        // A non-empty list whose type is neither toneList nor sceneToneList leaves state
        // unchanged.
        if (toneList == null) {
            state = 5;
        }
        else if (toneList.isEmpty()) {
            state = 4;
        }
        else if ("toneList".equals(myRingType)) {
            state = 2;
        }
        else if ("sceneToneList".equals(myRingType)) {
            state = 3;
        }
    }
    
    /**
     * 未登录的操作
     */
    private void doWorkNotLogin() {
        // Dropping toneList makes needShowBubble false and makes an open panel hand over to
        // MainTabActivity through state 5.
        state = 5;
        toneList = null;
        if (needShowBubble()) {
            showBubbleFloatView();
        }
        if (floatView != null) {
            initAppwidgetDialog();
        }
    }
    
    /**
     * 用户移除悬浮窗
     */
    private void closeBubbleFloatView() {
        // Saves the bubble's screen position before removing it so that showBubbleFloatView can
        // place it there next time.
        if (bubbleFloatView != null) {
            int[] location = new int[2];
            bubbleFloatView.getLocationOnScreen(location);
            LMSharedPreferences lp = new LMSharedPreferences(this);
            lp.putInt("bubble_location_x", location[0]);
            lp.putInt("bubble_location_y", location[1]);
            try {
                wm.removeView(bubbleFloatView);
            }
            catch (Throwable e) {
            }
            bubbleFloatView = null;
        }
    }
    
    private BubbleFloatView bubbleFloatView;
    
    /**
     * 定义浮动窗口布局
     */
    private void showBubbleFloatView() {
        // The bubble is inflated and added only once; later calls only refresh its image and click
        // listener. The method reads toneList.get(0), so callers need a non-empty toneList.
        boolean show = false;
        if (bubbleFloatView == null) {
            bubbleFloatView = (BubbleFloatView) LayoutInflater.from(this).inflate(R.layout.bubble_float_view, null);
            show = true;
        }
        
        bubbleView = (ImageView) bubbleFloatView.findViewById(R.id.bubble_img);
        // The tag check avoids reloading the picture every 4 seconds. When only the default image
        // is shown the tag stays unset, so the local lookup is retried on each call.
        if (needChangeImg(bubbleView, toneList.get(0).getCrbtId())) {
            Drawable dw = MiguRingUtils.getAppwidgetDrawable(this, toneList.get(0).getCrbtId(), true);
            if (dw == null) {
                bubbleDefaultDrawable = this.getResources().getDrawable(R.drawable.bubble_tone);
                bubbleView.setImageDrawable(bubbleDefaultDrawable);
            }
            else {
                bubbleView.setImageDrawable(dw);
                bubbleView.setTag(toneList.get(0).getCrbtId());
            }
        }
        //设置详细的布局点击
        bubbleFloatView.setFloatViewOnClickListener(new BubbleFloatView.FloatViewOnClickListener() {
            public void onClick(View v) {
                // A tap recomputes state first: with no data (5) it opens the app, otherwise it
                // shows the panel.
                initColorRingState();
                if (state == 5) {
                    toMainTabActivity();
                }
                else {
                    initAppwidgetDialog();
                }
            }
        });
        
        // New bubbles are anchored top-left at the saved position, defaulting to (0, 300) before
        // any position has been saved.
        if (show) {
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
            wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams.windowAnimations = android.R.style.Animation_Dialog;
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            
            // 设置悬浮窗口位置和长宽数据
            LMSharedPreferences lp = new LMSharedPreferences(this);
            wmParams.x = lp.getInt("bubble_location_x", 0);
            wmParams.y = lp.getInt("bubble_location_y", 300);
            
            wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wm.addView(bubbleFloatView, wmParams);
        }
    }
    
    /**
     * 方法描述：根据ID是否改变判断是否更新图片
     * @param view  图片控件
     * @param id   彩铃ID
     * @return boolean
     */
    public boolean needChangeImg(View view ,String id) {
        // True when the view has no tag or a tag different from the id, so an untagged view is
        // always reloaded.
        return view.getTag() == null || !view.getTag().equals(id);
    }
    
    /**
     * 气泡业务-跳转到音乐主界面
     */
    public void toMainTabActivity() {
        AspLog.i("toMainActivity", "toMainActivity");
        // Opens tab 3 of the main activity with the current data, then stops this service;
        // onDestroy removes the overlays.
        Intent toApplicationIntent = new Intent(this, MainTabActivity.class);
        Bundle bundle = getBundleToMainTabActivity();
        toApplicationIntent.putExtra(BUBBLE_BUNDLE_NAME, bundle);
        toApplicationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(toApplicationIntent);
        stopSelf();
    }
    
    /**
     * 将当前彩铃数据广播给应用
     */
    public void sendBroadcastToApp(){
        // Broadcasts the same bundle that MainTabActivity would receive, under a fixed action
        // string.
        Intent toAppBroadcast = new Intent();
        Bundle bundle = getBundleToMainTabActivity();
        toAppBroadcast.putExtras(bundle);
        toAppBroadcast.setAction("android.intent.action.bubble_to_main");
        this.sendBroadcast(toAppBroadcast);
    }
    
    /**
     * 跳转到情景彩铃设置界面
     */
    public void toQJCLActivity() {
        // Re-reads the saved user model first. A user with a valid id and the VIP type goes to
        // scene settings; everyone else goes to the feature introduction.
        MiguRingUtils.readUserModel(this);
        if (!MiguRingUtils.isEmpty(UserProfile.getInstance().getUserModel().getValidId())
                && "VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())) {
            Intent toScenIntent = new Intent(this, ScenceSetActivity.class);
            toScenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(toScenIntent);
        }
        else {
            Intent toScenInfo = new Intent(this, ExtraFunctionIntroduceActivity.class);
            toScenInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(toScenInfo);
        }
    }
    
    public Bundle getBundleToMainTabActivity() {
        // Re-reads login and loopType first. countDownInSecond is added only in state 3: the
        // timer's last seconds value, or "0" when no timer runs.
        getUserInfo();
        Bundle bundle = new Bundle();
        bundle.putInt("TabIndex", 3);
        bundle.putBoolean("appwidget_login", isLogin);
        bundle.putInt("loopType", loopType);
        bundle.putString("myring_type", myRingType);
        if (state == 3) {
            if (countDownTimer != null) {
                bundle.putString("countDownInSecond", countDownTimer.getNowTime());
            }
            else {
                bundle.putString("countDownInSecond", "0");
            }
        }
        bundle.putParcelableArrayList("resultList", ringList);
        bundle.putString("likedByUserCount", likedByUserCount);
        return bundle;
    }
    
    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // A NullPointerException during the read leaves isLogin and loopType at their previous
        // values.
        try {
            MiguRingUtils.readUserModel(this);
            isLogin = UserProfile.getInstance().isLogin();
            loopType = UserProfile.getInstance().getUserModel().getLoopType();
        }
        catch (NullPointerException e) {
        }
    }
    
    /**
     * 取得所有桌面应用的包名
     */
    private List<String> getHomes() {
        // Collects the package of every activity that answers the home intent, so more than one
        // launcher is recognised.
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }
    
    /**
     * 判断当前界面是否是桌面
     */
    public boolean isHome() {
        homePackageNames = getHomes();
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        // Compares the top activity of the most recent running task against the home packages.
        return homePackageNames.contains(rti.get(0).topActivity.getPackageName());
    }
    
    /**
     * 多线程获取彩铃设置
     */
    private void startThreadToGetMyTones() {
        // Setting state 0 makes an open panel show the loading view. Any previous task is stopped
        // and cancelled before the new one is created.
        if (!isGetTonesRunning) {
            state = 0;
            isGetTonesRunning = true;
            if (queryMyTonesAsyncTask != null) {
                queryMyTonesAsyncTask.stopTask();
                queryMyTonesAsyncTask.cancel(true);
                queryMyTonesAsyncTask = null;
            }
            queryMyTonesAsyncTask = new QueryMyTonesAsyncTask(this, handler);
            queryMyTonesAsyncTask.execute();
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    public String likedByUserCount;

    private void setMyTonesInfo(Bundle bundle) {
        // Splits resultList by isInPlayList into toneList and kongxianList, reusing both lists.
        // For scene lists, the timer restarts from countDownInSecond. State is set here only for
        // missing data; the other callers follow up with initColorRingState.
        if (bundle == null) {
            state = 5;
            toneList = null;
        }
        else {
            ringList = bundle.getParcelableArrayList("resultList");
            if (ringList != null) {
                myRingType = bundle.getString("myring_type");
                if (toneList == null) {
                    toneList = new ArrayList<ColorRingModel>();
                } else {
                    toneList.clear();
                }
                if(kongxianList == null) {
                    kongxianList = new ArrayList<ColorRingModel>();
                } else {
                    kongxianList.clear();
                }
                for (ColorRingModel ring : ringList) {
                    if(ring.isInPlayList()) {
                        toneList.add(ring);
                    } else {
                        kongxianList.add(ring);
                    }
                }
                countdownInsecond = bundle.getString("countDownInSecond");
                likedByUserCount = bundle.getString("likedByUserCount");
                if ("sceneToneList".equals(myRingType)) {
                    clearCountDownTime();
                    if (!"0".equals(countdownInsecond)) {
                        countDownTimer = new MiguCountDownTimer(this, firstTimeTitle, Long.parseLong(countdownInsecond) * 1000,
                                1000);
                        countDownTimer.start();
                    }
                }
            } else {
                state = 5;
                toneList = null;
            }
        }
    }
    
    private void initAppwidgetDialog() {
        boolean show = false;
        // Binds the panel's widgets, sets its click actions and then acts on state; the window is
        // added only when the view was just inflated. A tap on the outer overlay closes both
        // overlays, while the inner layout sends code 62 to open the app.
        if (floatView == null) {
            floatView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.appwidget_dialog, null);
            show = true;
        }
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBubbleFloatView();
                cancelFloatView();
            }
        });
        
        floatView.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        
        // Switches the shared wm to the application context's WindowManager before the panel is
        // added.
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        
        initViewInfo(floatView);
        LinearLayout ll = (LinearLayout) floatView.findViewById(R.id.appwidget_dilaog_linearlayout);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(62);
                //气泡界面点击空白处跳转
                MiguRingUtils.writeActionLog(MiguBubbleService.this, R.string.mobstat_bubble_inter, null);
            }
        });
        loadingDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLoadingDialog();
                cancelFloatView();
                closeBubbleFloatView();
            }
        });
        // The loading view is hidden first so that only state 0 leaves it visible.
        closeLoadingDialog();
        if (state == 0) {
            showLoadingDialog();
        }
        else if (state == 4) {
            // States 4, 2 and 5 do not show the panel: it is removed and the app is opened, which
            // stops the service.
            cancelFloatView();
            toMainTabActivity();
            clearCountDownTime();
        }
        else if (state == 2) {
            cancelFloatView();
            toMainTabActivity();
            clearCountDownTime();
        }
        else if (state == 3) {
            initScenToneInfo(toneList, kongxianList, countdownInsecond);
        }
        else if (state == 5) {
            cancelFloatView();
            toMainTabActivity();
            clearCountDownTime();
        }
        else if (state == 1) {
            // State 1 keeps the panel and only toasts the error text, using a default when it is
            // empty.
            if (MiguRingUtils.isEmpty(errorInfo)) {
                errorInfo = getString(R.string.tip_load_data_fail_refresh);
            }
            showWmToast(errorInfo);
        }
        if (show && floatView != null) {
            
            
          // The params object comes from BubbleWidgetProvider and is modified in place before use.
          WindowManager.LayoutParams wmParams = BubbleWidgetProvider.getMywmParams();
            // 设置好悬浮窗的参数
          wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
          wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
          wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
          wmParams.windowAnimations = android.R.style.Animation_Dialog;
          wmParams.width = WindowManager.LayoutParams.FILL_PARENT;
          wmParams.height = WindowManager.LayoutParams.FILL_PARENT;
          
          if (floatView != null) {
              floatView.requestFocus();
              floatView.setOnKeyListener(new View.OnKeyListener() {
                  
                  @Override
                  public boolean onKey(View v, int keyCode, KeyEvent event) {
                     return false;
                  }
              });
          }
          
          wm.addView(floatView, wmParams);
        }
    }
    
    private void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.setVisibility(View.VISIBLE);
        }
    }
    
    private void closeLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.setVisibility(View.GONE);
        }
    }
    
    private void cancelFloatView() {
        // Nulling floatView marks the panel as gone, which other paths check before refreshing it.
        if (floatView != null) {
            try {
                wm.removeView(floatView);
            }
            catch (Throwable e) {
            }
            floatView = null;
        }
    }
    
    private void initViewInfo(View floatView) {
        // Rebinds every panel widget field to the given view; these fields point into the last
        // inflated panel.
        bgLinearLayout = (LinearLayout) floatView.findViewById(R.id.appwidget_layout_bg_color);
        clList = (ListView) floatView.findViewById(R.id.appwidget_cl_list);
        firstTitle = (TextView) floatView.findViewById(R.id.appwidget_qjclOrwdcl_first);
        firstTimeTitle = (TextView) floatView.findViewById(R.id.appwidget_qjcltime_first);
        toneMaintLayout = (LinearLayout) floatView.findViewById(R.id.appwidget_layout_tone);
        toneLoadingText = (TextView) floatView.findViewById(R.id.appwidget_layout_tone_main_info_loading);
        scenToneMainLayout = floatView.findViewById(R.id.appwidget_layout_scentone);
        toneMainInfo = (TextView) floatView.findViewById(R.id.appwidget_layout_tone_main_info);
        scenToneMainInfo = (ImageView) floatView.findViewById(R.id.appwidget_layout_scentone_main_info);
        singer = (TextView) floatView.findViewById(R.id.appwidget_layout_singer);
        setImg = (ImageView) floatView.findViewById(R.id.appwidget_title_right_setting);
        changeImg = (ImageView) floatView.findViewById(R.id.change_model);
        loadingDialog = (LinearLayout) floatView.findViewById(R.id.bubble_loading_view);
        cancelFloatViewButton = (ImageButton) floatView.findViewById(R.id.myring_scene_cancel_btn);
    }
    
    private void initScenToneInfo(List<ColorRingModel> toneList, List<ColorRingModel> kongxianList,
            String countdownInsecond) {
        // Shows the first tone's details and rebuilds the list adapter from kongxianList on each
        // call.
        initScenToneFirstInfo(toneList.get(0), countdownInsecond);
        bubbleListAdapter = new AppwidgetListAdapter(this, kongxianList, "sceneToneList");
        clList.setAdapter(bubbleListAdapter);
    }
    
    private ArrayList<ColorRingModel> findNeedDownImgList() {
        // Collects every tone that lacks its bubble (true) or its panel (false) picture locally,
        // play-list entries first. kongxianList is read whenever toneList is non-null.
        ArrayList<ColorRingModel> needDownImgList = new ArrayList<ColorRingModel>();
        if (toneList != null ) {
            for (ColorRingModel model : toneList) {
                if (!MiguRingUtils.isInLocalForBubbleDrawable(model.getCrbtId(), true) || !MiguRingUtils.isInLocalForBubbleDrawable(model.getCrbtId(), false)) {
                    needDownImgList.add(model);
                }
            }
            for (ColorRingModel model : kongxianList) {
                if (!MiguRingUtils.isInLocalForBubbleDrawable(model.getCrbtId(), true) || !MiguRingUtils.isInLocalForBubbleDrawable(model.getCrbtId(), false)) {
                    needDownImgList.add(model);
                }
            }
            return needDownImgList;
        }
        return needDownImgList;
    }
    
    private void initScenToneFirstInfo(ColorRingModel ringModel, String countdownInsecond) {
        
        // Shows the scene layout for the first tone: background colour from toneList's first
        // entry, picture, remaining time and the buttons for setting the time and leaving scene
        // mode.
        scenToneMainLayout.setVisibility(View.VISIBLE);
        toneMaintLayout.setVisibility(View.GONE);
        toneMainInfo.setVisibility(View.VISIBLE);
        toneLoadingText.setVisibility(View.GONE);
        clList.setVisibility(View.VISIBLE);
        setImg.setVisibility(View.VISIBLE);
        changeImg.setVisibility(View.VISIBLE);
        singer.setVisibility(View.VISIBLE);
        
        firstTitle.setVisibility(View.GONE);
        firstTimeTitle.setVisibility(View.VISIBLE);
        bgLinearLayout.setBackgroundColor(MiguRingUtils.stringParseToColor(toneList.get(0).getColor()));
        
        cancelFloatViewButton.setVisibility(View.VISIBLE);
        cancelFloatViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLoadingDialog();
                closeBubbleFloatView();
                cancelFloatView();
            }
        });
        
        if (needChangeImg(scenToneMainInfo, ringModel.getCrbtId())) {
            Drawable dw = MiguRingUtils.getAppwidgetDrawable(this, ringModel.getCrbtId(), false);
            if (dw == null) {
                defaultDrawable = this.getResources().getDrawable(R.drawable.appwidget_qjcl_default);
                scenToneMainInfo.setImageDrawable(defaultDrawable);
            }
            else {
                scenToneMainInfo.setImageDrawable(dw);
                scenToneMainInfo.setTag(ringModel.getCrbtId());
            }
        }
        // A timer is created here only when none exists. An existing one is kept and pointed at
        // the newly bound text view so that its ticks update the current panel.
        if (countDownTimer == null) {
            if ("0".equals(countdownInsecond)) {
                firstTimeTitle.setText(getString(R.string.unlimited));
            }
            else {
                countDownTimer = new MiguCountDownTimer(this, firstTimeTitle, Long.parseLong(countdownInsecond) * 1000,
                        1000);
                countDownTimer.start();
            }
        }
        if (!"0".equals(countdownInsecond)) {
            countDownTimer.setView(firstTimeTitle);
        }
        
        singer.setText(ringModel.getToneName());
        setImg.setImageResource(R.drawable.appwidget_settime);
        changeImg.setClickable(true);
        setImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 makes the chosen time apply to the current first tone.
                newScenListPosition = 0;
                showScenTimeDialog(0);
                MiguRingUtils.writeActionLog(MiguBubbleService.this, R.string.mobstat_bubble_settime, null);
            }
        });
        
        changeImg.setImageResource(R.drawable.appwidget_change_qjcl);
        changeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmChangeNotification();
            }
        });
    }
    
    /**
     * 恢复通用铃声对话框
     */
    public void confirmChangeNotification() {
        // Replaces any open dialog. Confirm starts the restore request, sets isExit so the
        // periodic check stops redrawing the bubble, and removes the bubble; cancel only toasts
        // and closes the dialog.
        if (timeShowView != null) {
            try {
                wm.removeView(timeShowView);
            }
            catch (Throwable e) {
            }
            timeShowView = null;
        }
        timeShowView = LayoutInflater.from(this).inflate(R.layout.bubble_scene_confirmchange, null);
        timeShowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeShowView != null) {
                    try {
                        wm.removeView(timeShowView);
                    }
                    catch (Throwable e) {
                    }
                    timeShowView = null;
                }
            }
        });
        
        ((TextView) timeShowView.findViewById(R.id.bubble_scene_changewarn_tv_title)).setText(R.string.tip_title);
        ((TextView) timeShowView.findViewById(R.id.bubble_scene_changewarn_tv_content))
                .setText(R.string.tip_exit_scene_changewarn);
        
        Button confirmBtn = (Button) timeShowView.findViewById(R.id.confirmBtn);
        confirmBtn.setText(R.string.btn_continue);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startThreadRestoreRing();
                MiguRingUtils.writeActionLog(MiguBubbleService.this, R.string.mobstat_bubble_restore, null);
                if (timeShowView != null) {
                    try {
                        wm.removeView(timeShowView);
                    }
                    catch (Throwable e) {
                    }
                    timeShowView = null;
                }
                isExit = true;
                closeBubbleFloatView();
            }
        });
        
        Button cancelBtn = (Button) timeShowView.findViewById(R.id.cancel);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MiguBubbleService.this, R.string.tip_scene_not_change, Toast.LENGTH_SHORT).show();
                if (timeShowView != null) {
                    try {
                        wm.removeView(timeShowView);
                    }
                    catch (Throwable e) {
                    }
                    timeShowView = null;
                }
            }
        });
        
        windowFunction();
    }
    
    /**
     * 将布局添加到window
     */
    public void windowFunction() {
        // Adds timeShowView full-screen and centred, so callers must inflate timeShowView first.
        if (wm == null) {
            wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
        wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        wmParams.gravity = Gravity.CENTER;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.windowAnimations = android.R.style.Animation_Dialog;
        wmParams.width = WindowManager.LayoutParams.FILL_PARENT;
        wmParams.height = WindowManager.LayoutParams.FILL_PARENT;
        wm.addView(timeShowView, wmParams);
    }
    
    /**
     * 弹出定时对话框
     */
    public void showScenTimeDialog(int position) {
        
        // Position 0 targets the current first tone, and n greater than 0 targets kongxianList
        // entry n-1.
        initSetTimeDialog(position);
    }
    private void startThreadToDownloadImg(ArrayList<ColorRingModel> needDownloadList) {
        // Does nothing while a download task is referenced, since the reference is cleared only by
        // message 1981.
        if (bubbleImageDownloadAsyncTask == null) {
            bubbleImageDownloadAsyncTask = new BubbleImageDownloadAsyncTask(this, handler, needDownloadList);
            bubbleImageDownloadAsyncTask.execute();
        }
    }
    
    /**
     * 根据铃声ID设置彩铃
     */
    private void startThreadToOrderTone(ColorRingModel model, int minutes, int position) {
        // Shows the loading view, then stops a previous order only if it is still running. The
        // request receives the tone id, type, an empty string, tone and singer names, the minutes
        // and the dialog row, all as strings.
        state = 0;
        initAppwidgetDialog();
        if (orderToneAsyncTask != null && orderToneAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            orderToneAsyncTask.stopTask();
            orderToneAsyncTask.cancel(true);
            orderToneAsyncTask = null;
        }
        orderToneAsyncTask = new OrderToneAsyncTask(handler, this);
        orderToneAsyncTask.setMenuName(getString(R.string.tab_name_my_crbt), getString(R.string.tab_name_my_crbt));
        orderToneAsyncTask.execute(
                model.getCrbtId(), model.getToneType(), "",
                model.getToneName(), model.getSingerName(), String.valueOf(minutes), String.valueOf(position));
    }
    
    /**
     * 切换彩铃循环方式
     */
    public void onSetCrbtTimeClick() {
        // Shows the loading view and requests the opposite of the current loopType; for example, 0
        // asks for 1.
        state = 0;
        initAppwidgetDialog();
        if (modifyUserSettingLoopTypeAsyncTask != null) {
            modifyUserSettingLoopTypeAsyncTask.stopTask();
            modifyUserSettingLoopTypeAsyncTask.cancel(true);
            modifyUserSettingLoopTypeAsyncTask = null;
        }
        modifyUserSettingLoopTypeAsyncTask = new ModifyUserSettingLoopTypeAsyncTask(handler, this);
        modifyUserSettingLoopTypeAsyncTask.setLoopType(loopType == 0 ? 1 : 0);
        modifyUserSettingLoopTypeAsyncTask.execute();
    }
    
    /**
     * 通过多线程请求恢复通用铃声
     */
    private void startThreadRestoreRing() {
        // Shows the loading view and replaces any earlier restore task with a new one.
        state = 0;
        initAppwidgetDialog();
        if (restoreToGeneralToneAsyncTask != null) {
            restoreToGeneralToneAsyncTask.stopTask();
            restoreToGeneralToneAsyncTask.cancel(true);
            restoreToGeneralToneAsyncTask = null;
        }
        restoreToGeneralToneAsyncTask = new RestoreToGeneralToneAsyncTask(this, handler);
        restoreToGeneralToneAsyncTask.execute();
    }
    
    /**
     * 初始化定时对话框
     */
    private void initSetTimeDialog(int position) {
        // ringPosition tells the adapter which tone the chosen time applies to. The dialog closes
        // on its close button or on a tap on its background.
        if (timeShowView != null) {
            try {
                wm.removeView(timeShowView);
            }
            catch (Throwable e) {
            }
            timeShowView = null;
        }
        timeShowView = LayoutInflater.from(this).inflate(R.layout.bubble_scene_time_set_dialog_layout, null);
        cancelTimeDialogButton = (ImageButton) timeShowView.findViewById(R.id.time_scene_cancel_btn);
        cancelTimeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeShowView != null) {
                    try {
                        wm.removeView(timeShowView);
                    }
                    catch (Throwable e) {
                    }
                    timeShowView = null;
                }
            }
        });
        timeShowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeShowView != null) {
                    try {
                        wm.removeView(timeShowView);
                    }
                    catch (Throwable e) {
                    }
                    timeShowView = null;
                }
            }
        });
        TextView titleTv = (TextView) timeShowView.findViewById(R.id.lineTitleTextView);
        float titleTextsize = getResources().getDimension(R.dimen.dialog_title_textsize);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextsize);
        String title = getString(R.string.scene_time_dialog_titlename);
        titleTv.setText(title);
        ListView listView = (ListView) timeShowView.findViewById(R.id.listViewDialog);
        // The resource arrays and the adapter are created once and reused by later dialogs.
        if (listTextArray == null) {
            listTextArray = getResources().getStringArray(R.array.scene_time_dialog_content);
        }
        if (listTimeArray == null) {
            listTimeArray = getResources().getIntArray(R.array.scene_time_array);
        }
        if (setTimeListAdapter == null) {
            setTimeListAdapter = new SetTimeListAdapter(this, listTextArray, listTimeArray);
        }
        setTimeListAdapter.setRingPosition(position);
        listView.setAdapter(setTimeListAdapter);
        
        windowFunction();
        
    }
    
    public void onDestroy() {
        super.onDestroy();
        // Removes the loop message first so that no check re-adds the bubble, then stops the timer
        // and removes the bubble, the panel and the dialog. Toasts are left to their queued
        // dismiss messages.
        handler.removeMessages(2000);
        clearCountDownTime();
        closeBubbleFloatView();
        cancelFloatView();
        if (timeShowView != null) {
            try {
                wm.removeView(timeShowView);
            }
            catch (Throwable e) {
            }
            timeShowView = null;
        }
    }
    
    /**
     * 自定义toast
     */
    private void showWmToast(String toastContent) {
        
        // Each toast is its own full-width overlay anchored at the bottom. A dismiss message sent
        // 1500 ms later removes the oldest one, so toasts disappear in the order they were shown.
        View wmToastView = LayoutInflater.from(this).inflate(R.layout.wm_toast_layout, null);
        TextView tvToastContent = (TextView) wmToastView.findViewById(R.id.tvWmToast);
        tvToastContent.setText(toastContent);
        
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
        wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.windowAnimations = android.R.style.Animation_Dialog;
        wmParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        wmParams.width = WindowManager.LayoutParams.FILL_PARENT;
        wmParams.height = WindowManager.LayoutParams.FILL_PARENT;
        wm.addView(wmToastView, wmParams);
        
        if (toastViewList == null) {
            toastViewList = new ConcurrentLinkedQueue<View>();
        }
        
        toastViewList.add(wmToastView);
        
        handler.sendEmptyMessageDelayed(TOAST_DISMISS_TIME_DELAY_WHAT, TOAST_SHOW_TIME);
    }
    
    /**
     * Ticks once per second. currenttime holds the remaining whole seconds as a string and starts
     * at the full length; for example, 1,800,000 ms gives "1800". When the timer finishes, a new
     * tone query refreshes the data.
     */
    class MiguCountDownTimer extends CountDownTimer {
        private TextView view;
        
        private String currenttime;
        
        /**
         * This constructor leaves view and currenttime null until a tick occurs.
         */
        public MiguCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        public MiguCountDownTimer(Context context, TextView view, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.view = view;
            this.currenttime = millisInFuture / 1000 + "";
        }
        
        public void setView(TextView view) {
            this.view = view;
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
            if (view != null) {
                // The shown text is formatted by MiguRingUtils from the remaining whole seconds.
                view.setText(MiguRingUtils.updateCountdownTime(millisUntilFinished / 1000));
            }
            
            currenttime = millisUntilFinished / 1000 + "";
            
        }
        
        public String getNowTime() {
            return currenttime;
        }
        
        @Override
        public void onFinish() {
            startThreadToGetMyTones();
        }
        
    }
    
    // listView适配器
    class SetTimeListAdapter extends BaseAdapter {
        private String[] timeContents;
        
        private Context context;
        
        private int times[];
        
        private int ringPosition;
        
        /**
         * Labels and minute values are matched by index; row count follows the minutes array.
         */
        public SetTimeListAdapter(Context context, String[] timeContents, int[] times) {
            this.timeContents = timeContents;
            this.context = context;
            this.times = times;
        }
        
        public void setRingPosition(int ringPosition) {
            this.ringPosition = ringPosition;
        }
        
        @Override
        public int getCount() {
            return times.length;
        }
        
        @Override
        public Object getItem(int position) {
            return times[position];
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.settime_listview_item, null);
            
            TextView v = (TextView) ll.findViewById(R.id.settime_listview_item_text);
            v.setText(timeContents[position]);
            ll.setTag(times[position]);
            
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timeShowView != null) {
                        try {
                            wm.removeView(timeShowView);
                        }
                        catch (Throwable e) {
                        }
                        timeShowView = null;
                    }
                    // The tag holds minutes from scene_time_array; for example, 30 gives "1800"
                    // seconds, which doWorkScenChangeTimeResult applies on success.
                    newcountdownInsecond = ((Integer) v.getTag()) * 60 + "";
                    ColorRingModel model = null;
                    // Position 0 maps to toneList's first tone and a positive position n to
                    // kongxianList entry n-1; any other value leaves model null.
                    if (ringPosition == 0) {
                        model = toneList.get(0);
                    } else if (ringPosition > 0 && ringPosition < toneList.size() + kongxianList.size()) {
                        model = kongxianList.get(ringPosition - 1);
                    }
                    startThreadToOrderTone(model, (Integer) v.getTag(), position);
                }
            });
            return ll;
        }
    }
}
