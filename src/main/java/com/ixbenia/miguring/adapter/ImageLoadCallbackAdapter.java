/*
 * Image-load callback that applies a drawable only when the view is an ImageView whose tag still
 * equals the requested URL, so a recycled view skips an image meant for another row, and then asks
 * the chart list adapter to redraw.
 */
package com.ixbenia.miguring.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.ixbenia.miguring.task.ImageCallback;

/**
 * 图片加载异步回调
 */
final class ImageLoadCallbackAdapter implements ImageCallback {

    /** adapter */
    private ChartListAdapter adapter;

    /** 构造函数 */
    ImageLoadCallbackAdapter(ChartListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onImageLoaded(View view, Drawable imageDrawable, String imageUrl) {

        if (imageDrawable != null && view instanceof ImageView
                && imageUrl.equals(((ImageView) view).getTag())) {
            ((ImageView) view).setImageDrawable(imageDrawable);
            adapter.notifyDataSetChanged();
        }
    }
}
