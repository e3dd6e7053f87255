/*
 * Runs on the banner's thread and handles two messages. 0x1111 ticks from AutoScrollRunnable
 * advance the page in a bouncing order. 10000 messages carry a downloaded bitmap for one URL. Both
 * work directly on AdBanner's package-private fields.
 */
package com.ixbenia.miguring.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.ixbenia.miguring.util.RingtoneUtil;

final class AdImageHandler extends Handler {
    private AdBanner banner;

    AdImageHandler(AdBanner banner) {
        this.banner = banner;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Ticks are dropped once the banner is stopped.
        if (msg.what == 0x1111 && !banner.stopped) {
            if (banner.userScrolling) {
                // 用户正在滑动中，放弃此次操作！
            } else if (banner.imageViews.size() == 1) {
                // A single page has nowhere to turn to.
            } else {
                int p = banner.currentPage;
                // Bounce order: with 3 pages, starting forward at 0, the pages go 1, 2, then 1, 0,
                // then 1 again, flipping direction at each end.
                if (!banner.scrollingBackward) {
                    // 当前正向翻动
                    if (p != banner.imageViews.size() - 1) {
                        // 当前页不是最后一页，往后翻动
                        p++;
                    } else {
                        // 当前页已经是最后一页，从后往前翻动
                        banner.scrollingBackward = true;
                        p--;
                    }
                } else {
                    // 当前进行的是逆向翻动
                    if (p == 0) {
                        // 当前页已经是第一页，从前往后翻动
                        banner.scrollingBackward = false;
                        p++;
                    } else {
                        p--;
                    }
                }
                // Before moving, a target page still on its placeholder retries the cache, but
                // only while external storage is mounted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ImageView iv = (ImageView) banner.imageViews.get(p);
                    // Tag 1 means a real image is already shown, so no lookup is needed.
                    if (!(iv.getTag() != null && (Integer) iv.getTag() == 1)
                            && banner.imageUrls != null && banner.imageUrls.get(p) != null) {
                        Drawable drawable = RingtoneUtil.loadCachedDrawable((String) banner.imageUrls.get(p));
                        if (drawable != null) {
                            iv.setTag(1);
                            iv.setImageDrawable(drawable);
                        }
                    }
                }
                banner.viewPager.setCurrentItem(p, true);
            }
        } else if (msg.what == 10000) {
            // The Bundle must hold the URL under "imgUrl" and the image under "Bitmap".
            Bundle data = (Bundle) msg.obj;
            String url = data.getString("imgUrl");
            Bitmap bitmap = (Bitmap) data.getParcelable("Bitmap");
            int index = banner.imageUrls.indexOf(url);
            // Skips URLs no longer in the list (index -1) and indices with no page view; a null
            // bitmap leaves the placeholder in place.
            if (index >= 0 && index < banner.imageViews.size()) {
                ImageView iv = (ImageView) banner.imageViews.get(index);
                if (bitmap != null) {
                    iv.setTag(1);
                    iv.setImageDrawable(new BitmapDrawable(bitmap));
                }
            }
        }
    }
}
