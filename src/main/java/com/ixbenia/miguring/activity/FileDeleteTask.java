/*
 * Runs on its own thread, started from ToneDetailClickListener, and deletes the file whose path is
 * the detail activity's colorRingModel order id, if that file exists.
 */
package com.ixbenia.miguring.activity;

import java.io.File;

final class FileDeleteTask implements Runnable {

    private ToneDetailClickListener clickListener;

    FileDeleteTask(ToneDetailClickListener listener) {
        clickListener = listener;
    }

    @Override
    public final void run() {
        File file = new File(clickListener.activity.colorRingModel.getOrderId());
        if (file.exists()) {
            file.delete();
        }
    }
}
