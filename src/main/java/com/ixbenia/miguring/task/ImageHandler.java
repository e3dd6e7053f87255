/*
 * Handles the message posted by DrawableLoadThread. It casts msg.obj to Drawable and passes it to
 * the callback along with ImageLoader's view field and the stored image path.
 */
package com.ixbenia.miguring.task;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class ImageHandler extends Handler {

    private ImageLoader loader;

    private ImageCallback callback;

    private String imagePath;

    ImageHandler(ImageLoader loader, ImageCallback callback, String imagePath) {
        this.loader = loader;
        this.callback = callback;
        this.imagePath = imagePath;
    }

    @Override
    public final void handleMessage(Message msg) {
        callback.onImageLoaded(loader.view, (Drawable) msg.obj, imagePath);
    }
}
