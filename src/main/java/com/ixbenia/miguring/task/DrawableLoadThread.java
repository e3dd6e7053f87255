/*
 * Loads one drawable on its own thread through the static ImageLoader.loadDrawable. It posts the
 * result to the given Handler with what 0 and the Drawable as obj.
 */
package com.ixbenia.miguring.task;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class DrawableLoadThread extends Thread {

    private ImageLoader loader;
    private String      path;
    private Handler handler;

    DrawableLoadThread(ImageLoader loader, String path, Handler handler) {
        this.loader = loader;
        this.path = path;
        this.handler = handler;
    }

    public final void run() {
        Drawable d = ImageLoader.loadDrawable(path);
        Message msg = handler.obtainMessage(0, d);
        handler.sendMessage(msg);
    }
}
