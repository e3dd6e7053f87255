/*
 * Deletes the file whose path is the download task's model order id, if that file exists.
 * DownloadTask runs it on a new thread after a failed download.
 */
package com.ixbenia.miguring.task;

import java.io.File;

final class DownloadCleanupTask implements Runnable {
    private DownloadTask task;

    DownloadCleanupTask(DownloadTask task) {
        this.task = task;
    }


    public final void run() {
        File file = new File(task.model.getOrderId());
        if (file.exists()) {
            file.delete();
        }
    }


}
