/*
 * Downloads one tone file while keeping a notification progress bar and a handler up to date.
 * onPreExecute builds the progress notification. doInBackground checks the HTTP response, then
 * starts a DownloadThread and polls it every 500 ms, publishing its byte count. onProgressUpdate
 * turns that count into megabytes and a percentage and posts 6011. onPostExecute either scans the
 * file, shows a done notification and posts 6014, or posts 6013, removes the notification and
 * deletes the partial file. Cancellation posts 6012.
 */
package com.ixbenia.miguring.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.AlertToneListActivity;
import com.ixbenia.miguring.activity.ToneDetailActivity;
import com.ixbenia.miguring.model.ColorRingModel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载彩铃任务类（AsyncTask）--下载通知栏状态更新
 */
@SuppressWarnings("rawtypes")
public final class DownloadTask extends AsyncTask {

    private Handler handler;
    private Context context;

    /**
     * Package-private so that DownloadCleanupTask can read the file path from it.
     */
    ColorRingModel model;
    private DownloadThread downloader;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Set by cancelDownload. The polling loop checks it before each half-second wait.
     */
    private boolean cancelled = false;

    /**
     * Used as the notification tag, so each tone's notification is kept separate.
     */
    private String alertToneId;

    /**
     * Starts from the model's stored value and is replaced by the content length once the server
     * answers.
     */
    private long fileLength = 0;

    public DownloadTask(ColorRingModel model, Context context, Handler handler) {
        this.model = model;
        this.context = context;
        this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    private boolean downloadFile(String path, long from) {

        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();

            int code = conn.getResponseCode();
            // Only 200 and 206 go on. Any other status, or an IOException while connecting,
            // returns false without starting the thread.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {

                // getContentLength returns -1 when the server sends no length.
                fileLength = conn.getContentLength();

                System.out.println("fileLength:-->" + fileLength);

                // The length is written back into the model's timestamp field.
                this.model.setTimestamp(fileLength);

                downloader = new DownloadThread(model.getOrderId(), model.getDescription(), 0, fileLength);
                downloader.setReadCount(0);
                downloader.start();

                // 查询下载比例
                for (; ; ) {
                    if (cancelled) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    if (downloader.isFinished()) {
                        break;
                    } else {
                        publishProgress(downloader.getReadCount());
                    }
                }

                // Success depends on the thread's own failure flag, not on why the loop ended.
                if (downloader != null && downloader.isFailed()) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }

        } catch (IOException e) {
            return false;
        }
    }

    protected Object doInBackground(Object[] params) {

        Bundle bundle = new Bundle();

        this.alertToneId = model.getRingName();

        String downloadPath = model.getDescription();

        // Seeds fileLength from the model. downloadFile overwrites it once the server replies.
        fileLength = model.getTimestamp();

        boolean result = downloadFile(downloadPath, 0);

        bundle.putBoolean("download_result", result);
        return bundle;
    }

    // 下载比例
    protected void onProgressUpdate(Object[] result) {
        super.onProgressUpdate(result);

        // The published value is the Integer read count taken from DownloadThread.
        float readSize = ((Integer) result[0]).intValue();

        float fs = fileLength;

        Bundle bundle = new Bundle();
        bundle.putFloat("DOWNLOAD_SIZE", readSize / (1024 * 1024f));
        bundle.putFloat("FILE_LENGTH", fileLength / (1024 * 1024f));
        Message msg = handler.obtainMessage();
        msg.what = 6011;

        // For example, 524288 of 2097152 bytes gives DOWNLOAD_SIZE 0.5, FILE_LENGTH 2.0 and a
        // percentage of 25. The int cast truncates, so 99.9 shows as 99.
        int stat = ((int) ((readSize / fs) * 100));

        bundle.putInt("DOWNLOAD_PERCENTAGE", stat);
        msg.setData(bundle);

        notification.contentView.setProgressBar(R.id.pb, 100, stat, false);
        notification.contentView.setTextViewText(R.id.musicName, model.getAlbum());

        // The remote view changes even after cancellation, but the notification is re-posted and
        // the message sent only while not cancelled.
        if (!this.isCancelled()) {
            // The tag and the fixed id together identify this download's notification, so each
            // update replaces it; cancel uses the same pair.
            notificationManager.notify(alertToneId, 275089456, notification);
            msg.sendToTarget();
        }

    }

    /**
     * Only stops the worker thread and the polling loop. Unless the caller also calls
     * AsyncTask.cancel, onPostExecute runs rather than onCancelled.
     */
    public void cancelDownload() {
        if (downloader != null) {
            downloader.cancel();
        }
        cancelled = true;
    }

    /**
     * Later messages, including the final result, go to the new handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Reports 6012 and removes the progress notification under the same tag and id.
     */
    protected void onCancelled() {
        super.onCancelled();
        Message msg = handler.obtainMessage();
        msg.what = 6012;
        msg.sendToTarget();
        notificationManager.cancel(alertToneId, 275089456);
    }

    /**
     * 线程执行完毕
     */
    protected void onPostExecute(Object result) {

        Bundle bundle = ((Bundle) result);
        super.onPostExecute(bundle);
        Message msg = handler.obtainMessage();
        if (bundle != null) {
            boolean r = bundle.getBoolean("download_result");
            if (r) {

                //下载扫描文件
                Uri data = Uri.parse("file://" + model.getOrderId());
                // Asks the media scanner to index the new file so that it appears in the media
                // store.
                context.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));

                // Swaps in the done layout on the same notification object. Posting it under the
                // same tag and id replaces the progress view.
                notification.contentView = new RemoteViews(context.getPackageName(),
                        R.layout.download_done_notification);

                notification.contentView.setTextViewText(R.id.musicName, model.getAlbum());

                notification.contentView.setTextViewText(R.id.downloadDone, "下载完成");

                Intent notificationIntent = new Intent(context, AlertToneListActivity.class);

                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                notificationIntent.putExtra("download", true);

                // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent
                // keeps its identity but takes these extras.
                PendingIntent intent = PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                notification.contentIntent = intent;

                notificationManager.notify(alertToneId, 275089456, notification);

                // 6014 carries result true, 100 percent and the tag, so the receiver can match it
                // to this download.
                Bundle data2 = new Bundle();
                data2.putBoolean("DOWNLOAD_RESULT", true);
                data2.putInt("DOWNLOAD_PERCENTAGE", 100);
                data2.putString("ALERT_TONE_ID", alertToneId);

                msg.what = 6014;
                msg.setData(data2);
                msg.sendToTarget();

                // Broadcasts the saved file path under "refreshCursor" to any registered
                // receivers.
                Intent intent2 = new Intent("refreshCursor");
                intent2.putExtra("path", model.getOrderId());
                context.sendBroadcast(intent2);
            } else {
                // Failure path: reports 6013, removes the notification, then deletes the partial
                // file on a separate thread.
                msg.what = 6013;
                msg.sendToTarget();
                notificationManager.cancel(alertToneId, 275089456);
                // 清除下载缓存
                new Thread(new DownloadCleanupTask(this)).start();
            }
        }
    }

    /**
     * 开始执行线程（初始化）
     */
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. onProgressUpdate, onPostExecute and
        // onCancelled use the manager and notification built here without null checks, so this
        // must run first.
        super.onPreExecute();

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.download_notify, model.getAlbum(), System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_notification);

        notification.contentView.setTextViewText(R.id.musicName, model.getAlbum());

        notification.contentView.setProgressBar(R.id.pb, 100, 0, false);

        // Tapping during the download opens ToneDetailActivity with source key 4, the notification
        // tag and the model.
        Intent notificationIntent = new Intent(context, ToneDetailActivity.class);
        Bundle data = new Bundle();
        data.putInt("intentKeyToneFrom", 4);
        data.putString("download_notification_tag", model.getRingName());
        data.putParcelable("color_ring_model", model);
        notificationIntent.putExtras(data);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = intent;
    }

}
