/*
 * Runs one scan of media files when started with the mediaServiceAction intent, passing the path
 * from SDUtil to ScanMediaFileAsyncTask. The static isScanning flag blocks a second scan while one
 * is running. When the task sends message 87 to mHandler, the handler stores the finish time in
 * preferences, clears the flag, broadcasts MEDIA_TABLE_CHANGE with isScan set to true, and stops
 * the service.
 */
package com.ixbenia.miguring.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ixbenia.miguring.asyncTask.ScanMediaFileAsyncTask;
import com.ixbenia.miguring.db.LMSharedPreferences;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.SDUtil;

public class MediaService extends Service {

    public static String ACTIVITY_TAG = "MediaService";

    /**
     * Static so any instance sees it; set only when external storage is mounted and cleared only
     * by message 87, so with no mounted storage no scan starts and the flag stays false.
     */
    public static boolean isScanning = false;

    private void startReadMusic() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            isScanning = true;
            ScanMediaFileAsyncTask task = new ScanMediaFileAsyncTask(this, mHandler);
            SDUtil sd = new SDUtil(this);
            task.execute(sd.getpath_reflect());
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 87: media scan finished
            if (msg.what == 87) {
                LMSharedPreferences lmsp = new LMSharedPreferences(MediaService.this);
                // Finish time in epoch milliseconds, stored under scan_media_time.
                lmsp.putLong("scan_media_time", System.currentTimeMillis());
                isScanning = false;
                Intent intent = new Intent("android.intent.action.MEDIA_TABLE_CHANGE");
                intent.putExtra("isScan", true);
                sendBroadcast(intent);
                stopSelf();
            }
        };
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Both conditions must hold: the intent has the scan action and no scan is running.
        if ((intent != null)
                && ("com.ixbenia.miguring.service.mediaServiceAction".equals(intent.getAction()) && !isScanning)) {
            startReadMusic();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MiguRingUtils.print(ACTIVITY_TAG + " onDestroy");

    }
}
