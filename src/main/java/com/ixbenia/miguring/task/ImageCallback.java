/*
 * Receives a loaded drawable together with its target view and image URL.
 */
package com.ixbenia.miguring.task;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ImageCallback {
    public void onImageLoaded(View object, Drawable drawable, String imageUrl);
}
