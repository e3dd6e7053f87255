/*
 * Runs tone queries for the bubble home-screen widget and passes the results on to it. An intent
 * with the query action starts a QueryMyTonesAsyncTask, which reports back through mHandler. The
 * handler splits the returned list into in-playlist and other tones, works out a numeric widget
 * state, and broadcasts everything to BubbleWidgetProvider. The lists, ring type, state and
 * countdown are fields that each result overwrites.
 */
package com.ixbenia.miguring.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ixbenia.miguring.asyncTask.QueryMyTonesAsyncTask;
import com.ixbenia.miguring.asyncTask.RestoreToGeneralToneAsyncTask;
import com.ixbenia.miguring.broadcastReceiver.BubbleWidgetProvider;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.model.ColorRingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description     : 彩铃气泡后台service
 */
public class AppwidgetService extends Service {

    /**
     * Created on the thread that builds the service, which is the main thread, so results posted
     * by the async tasks are handled there. The data is classified before the broadcast because
     * the broadcast reads the fields that classification fills.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            setMyTonesInfo(bundle);
            sendBroadCastToAppwidget();
        }
    };
    public static final String WIDGET_BUNDLE = "widgetBundle";
    public static final String ACTION_QUERY = "query";

    private QueryMyTonesAsyncTask queryMyTonesAsyncTask;
    private RestoreToGeneralToneAsyncTask restoreToGeneralToneAsyncTask;
    private List<ColorRingModel> ringList;
    private String myRingType;
    public ArrayList<ColorRingModel> toneList;
    public ArrayList<ColorRingModel> kongxianList;
    public  String countdownInsecond;
    private boolean isClickedResult;/*区分是手动触发的查询(从界面触发且点击打开结果界面)，还是自动触发的查询*/
    /**
     * Widget state sent as widgetState: 1 when there is no bundle or no result list, 2 for a
     * toneList result, 3 for sceneToneList, and 4 whenever the in-playlist list comes out empty,
     * which overrides 2 or 3.
     */
    private int state;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Returns early on a null intent, which the system may pass when it restarts the service.
        if(intent==null)return;
        String action = intent.getAction();
        if(action!=null){
            if(action.equals(ACTION_COUNTDOWN_FINISH)){
                System.out.println("xyz + countDownFInish");
            }else if(action.equals(ACTION_QUERY)){
                startThreadToGetMyTones(intent);
            }
        }
    }
    /**开启线程查询彩铃信息*/
    private void startThreadToGetMyTones(Intent intent) {
        LMSharedPreferences mLmSharedPreferences=new LMSharedPreferences(this);
        // Set to true in preferences on every query request.
        mLmSharedPreferences.saveBooleanSettings("appwidget_service_isalive", true);
        isClickedResult=intent.getBooleanExtra("isClickedResult", false);
        // Any earlier query is stopped and cancelled before the new one starts, so two queries do
        // not run side by side.
        if (queryMyTonesAsyncTask != null) {
            queryMyTonesAsyncTask.stopTask();
            queryMyTonesAsyncTask.cancel(true);
            queryMyTonesAsyncTask=null;
        }
        queryMyTonesAsyncTask = new QueryMyTonesAsyncTask(this, mHandler);
        queryMyTonesAsyncTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setMyTonesInfo(Bundle bundle) {
        if(bundle==null){
            state=1;
            return;
        }
        ringList = bundle.getParcelableArrayList("resultList");
        myRingType = bundle.getString("myring_type");
        // The lists are reused and cleared rather than replaced, so entries from an earlier result
        // do not carry over.
        if (toneList == null) {
            toneList = new ArrayList<ColorRingModel>();
        } else {
            toneList.clear();
        }

        if (kongxianList == null) {
            kongxianList = new ArrayList<ColorRingModel>();
        } else {
            kongxianList.clear();
        }
        if(ringList!=null){
        // Example: three models whose isInPlayList values are true, false, true give toneList two
        // entries and kongxianList one.
        for (ColorRingModel model : ringList) {

            if (model.isInPlayList()) {
                toneList.add(model);
            } else {
                kongxianList.add(model);
            }

        }

        /** 彩铃，音乐盒铃音列表*/
        if (myRingType.equals("toneList")) {
            state=2;
        } else if (myRingType.equals("sceneToneList")) {
            state=3;
            // countdownInsecond is only assigned for scene results, so other result types leave
            // the previous value in the field and in the broadcast.
            countdownInsecond=bundle.getString("countDownInSecond");
        }

        if (toneList.isEmpty()) {
            state=4;
        }
        }else{
            state=1;
        }
    }

    private void sendBroadCastToAppwidget() {
        Intent intent = new Intent(this, BubbleWidgetProvider.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("toneList", toneList);
        bundle.putParcelableArrayList("freeToneList", kongxianList);
        bundle.putString("ringType", myRingType);
        bundle.putInt("widgetState", state);
        bundle.putBoolean("isClickedResult", isClickedResult);
        bundle.putString("countdown_in_second", countdownInsecond);
        intent.putExtra(AppwidgetService.WIDGET_BUNDLE, bundle);
        // Sent explicitly to BubbleWidgetProvider under a custom action string. The bundle keys
        // here are the ones the receiver has to read.
        intent.setAction("android.appwidget.action.SERVICE_RESULT");
        sendBroadcast(intent);
    }


    /**
     * Uses the same stop-and-replace pattern as the query, and its results also go to mHandler.
     */
    private void startThreadRestoreRing() {
        if (restoreToGeneralToneAsyncTask != null) {
            restoreToGeneralToneAsyncTask.stopTask();
            restoreToGeneralToneAsyncTask.cancel(true);
            restoreToGeneralToneAsyncTask=null;
        }
        restoreToGeneralToneAsyncTask = new RestoreToGeneralToneAsyncTask(this, mHandler);
        restoreToGeneralToneAsyncTask.execute();
    }

    public static final String ACTION_COUNTDOWN_FINISH = "countdown_finish";

}
