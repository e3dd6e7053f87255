package com.ixbenia.miguring.activity;

import android.view.View;

import com.ixbenia.miguring.MiguRingApplication;
import com.ixbenia.miguring.task.DownloadTask;

final class ToneDetailClickListener implements View.OnClickListener {

    /**
     * Package-visible so FileDeleteTask can reach the activity's colorRingModel.
     */
    final ToneDetailActivity activity;

    ToneDetailClickListener(ToneDetailActivity x) {
        activity = x;
    }

    // Cancels the running download, hides its progress and deletes the partial file.
    @Override
    public final void onClick(View v) {
        DownloadTask task = (DownloadTask) ((MiguRingApplication) activity.getApplication())
                .getDownloadTasks().get(activity.colorRingModel.getRingName());
        // Calls both cancelDownload() and AsyncTask.cancel(true). With no task, the progress is
        // still hidden and the file still deleted.
        if (task != null) {
            if (!task.isCancelled()) {
                task.cancelDownload();
                task.cancel(true);
            }
        }

        activity.downloadDetail.setVisibility(View.GONE);
        // The deletion runs on a new thread, off the UI thread.
        new Thread(new FileDeleteTask(this)).start();
    }

}
