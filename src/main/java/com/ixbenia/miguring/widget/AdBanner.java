/*
 * Drives an auto-rotating image carousel built on a ViewPager found in a supplied layout, with one
 * indicator dot per page. Pages come from a URL list, a drawable list, or a single default
 * drawable, tried in that order by refresh, which the setters call. Images missing from the cache
 * are fetched by a BitmapLoadTask whose results arrive through the shared handler. startAutoScroll
 * launches a background thread running AutoScrollRunnable, which posts ticks to that same handler.
 * AdImageHandler and the runnable read and write the package-private fields below, so page changes
 * happen on the thread that built the banner.
 */
package com.ixbenia.miguring.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.ViewPagerAdapter;
import com.ixbenia.miguring.task.BitmapLoadTask;
import com.ixbenia.miguring.util.RingtoneUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AdBanner implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private LinearLayout dotContainer;
    private List drawables;
    /**
     * Package-private so AdImageHandler can map a loaded URL back to its page index and retry
     * cache lookups.
     */
    List imageUrls;
    private ViewPagerAdapter pagerAdapter;
    List imageViews;
    private List dotViews;
    ViewPager viewPager;
    private Drawable defaultDrawable;
    /**
     * True while auto-scroll is walking toward page 0; it flips at either end, so rotation bounces
     * instead of wrapping.
     */
    boolean scrollingBackward;
    int currentPage;
    private Context context;
    /**
     * Loop condition for AutoScrollRunnable; the thread keeps running until this becomes true.
     */
    boolean stopped;
    /**
     * Set when the pager reports dragging or settling; both the runnable and the handler skip a
     * tick while it is set.
     */
    boolean userScrolling;
    private OnAdClickListener onAdClickListener;
    /**
     * Created in the field initializer, so it binds to the Looper of the thread constructing the
     * banner.
     */
    Handler handler = new AdImageHandler(this);
    private BitmapLoadTask loadTask;
    private Runnable scrollRunnable = new AutoScrollRunnable(this);
    private View view;

    public AdBanner(Context context, View view) {
        this.context = context;
        this.view = view;
        scrollingBackward = false;
        currentPage = 0;
        dotContainer = (LinearLayout) view.findViewById(R.id.layoutPointContainer);
        viewPager = (ViewPager) view.findViewById(R.id.viewPagerAd);
        // imageViews is still null here; refresh later hands the adapter the real list through
        // setItems.
        pagerAdapter = new ViewPagerAdapter(imageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setOnClickListener(this);
    }

    /**
     * Rebuilds pages and dots from the first non-empty source. With URLs, existing ImageViews are
     * reused by position and only the extras are created or trimmed. With drawables, every view is
     * rebuilt. With neither, one page shows the default drawable and no dots are added.
     */
    private void refresh() {
        if (imageUrls != null && !imageUrls.isEmpty() || drawables != null && !drawables.isEmpty()) {
            if (dotViews == null) {
                dotViews = new ArrayList();
            }
            // Old dots are detached from the container before the list is emptied, so dots never
            // pile up across refreshes.
            for (int j = 0; j < dotViews.size(); j++) {
                dotContainer.removeView((View) dotViews.get(j));
            }
            dotViews.clear();
            if (imageUrls != null && !imageUrls.isEmpty()) {
                int size;
                if (imageViews != null) {
                    size = imageViews.size();
                } else {
                    size = 0;
                    imageViews = new ArrayList();
                }
                List list = new ArrayList();
                int i = 0;
                while (i < imageUrls.size()) {
                    String url = (String) imageUrls.get(i);
                    ImageView imageView;
                    // Views beyond the old count are created; e.g. 3 existing views and 5 URLs
                    // reuse indices 0 to 2 and create 3 and 4.
                    if (i < size) {
                        imageView = (ImageView) imageViews.get(i);
                    } else {
                        imageView = createImageView();
                        imageViews.add(imageView);
                    }
                    imageView.setOnClickListener(this);
                    Drawable drawable = RingtoneUtil.loadCachedDrawable(url);
                    if (drawable == null) {
                        list.add(url);
                        imageView.setImageDrawable(defaultDrawable);
                        // Tag 0 marks a placeholder still waiting for its image, and tag 1 marks a
                        // real image; AdImageHandler reads this tag to decide whether to retry the
                        // cache.
                        imageView.setTag(0);
                    } else {
                        imageView.setTag(1);
                        imageView.setImageDrawable(drawable);
                    }
                    ImageView dotView = createDotView();
                    dotContainer.addView(dotView);
                    dotViews.add(dotView);
                    i++;
                }
                // Drops surplus views when the URL list shrank; e.g. 5 views and 3 URLs remove
                // index 4, then index 3.
                while (imageViews.size() > imageUrls.size()) {
                    imageViews.remove(imageViews.size() - 1);
                }
                pagerAdapter.setItems(imageViews);
                pagerAdapter.notifyDataSetChanged();
                if (!list.isEmpty()) {
                    // Any earlier load is cancelled before a new task starts for this batch of
                    // uncached URLs.
                    if (loadTask != null) {
                        loadTask.cancel(true);
                        loadTask = null;
                    }
                    loadTask = new BitmapLoadTask(handler);
                    loadTask.execute(new List[]{list});
                }
            } else if (drawables != null && !drawables.isEmpty()) {
                if (imageViews != null) {
                    imageViews.clear();
                } else {
                    imageViews = new ArrayList();
                }
                Iterator iterator = drawables.iterator();
                while (iterator.hasNext()) {
                    Drawable drawable = (Drawable) iterator.next();
                    ImageView imageView = createImageView();
                    imageView.setImageDrawable(drawable);
                    imageView.setOnClickListener(this);
                    imageViews.add(imageView);
                    ImageView dotView = createDotView();
                    dotContainer.addView(dotView);
                    dotViews.add(dotView);
                }
                pagerAdapter.setItems(imageViews);
                pagerAdapter.notifyDataSetChanged();
            }
            // Highlights the dot for currentPage; only the two list branches reach this call.
            updateDots();
        } else if (defaultDrawable != null) {
            if (imageViews != null) {
                imageViews.clear();
            } else {
                imageViews = new ArrayList();
            }
            ImageView image = createImageView();
            image.setImageDrawable(defaultDrawable);
            imageViews.add(image);
            pagerAdapter.setItems(imageViews);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the dot at index currentPage gets the selected image; if currentPage is past the last
     * dot, none is highlighted.
     */
    private void updateDots() {
        for (int i = 0; i < dotViews.size(); i++) {
            if (i == currentPage) {
                ((ImageView) dotViews.get(i)).setImageResource(R.drawable.viewpager_select_page_point);
            } else {
                ((ImageView) dotViews.get(i)).setImageResource(R.drawable.viewpager_default_page_point);
            }
        }
    }

    /**
     * Returns null without a context; -1 is MATCH_PARENT, so each page fills the pager and is
     * stretched by FIT_XY.
     */
    private ImageView createImageView() {
        if (context != null) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        } else {
            return null;
        }
    }

    /**
     * -2 is WRAP_CONTENT, and the 2-pixel side padding spaces the dots apart; returns null without
     * a context.
     */
    private ImageView createDotView() {
        if (context != null) {
            ImageView dotView = new ImageView(context);
            dotView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            dotView.setPadding(2, 0, 2, 0);
            dotView.setScaleType(ImageView.ScaleType.FIT_XY);
            return dotView;
        } else {
            return null;
        }
    }

    /**
     * Does nothing for zero or one page, since there is nowhere to rotate to; otherwise resets
     * both flags and starts the tick thread.
     */
    public final void startAutoScroll() {
        if (imageViews != null && imageViews.size() > 1) {
            stopped = false;
            userScrolling = false;
            new Thread(scrollRunnable).start();
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // Direction follows the last page change; e.g. moving from 3 to 2 sets backward, and
        // reselecting the same page leaves it unchanged.
        if (position < currentPage) {
            scrollingBackward = true;
        } else if (position > currentPage) {
            scrollingBackward = false;
        }
        currentPage = position;
        updateDots();
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    /**
     * Re-runs refresh, so setting this with no URLs or drawables shows a single default page.
     */
    public final void setDefaultDrawable(Drawable drawable) {
        defaultDrawable = drawable;
        refresh();
    }

    public final void setOnAdClickListener(OnAdClickListener listener) {
        onAdClickListener = listener;
    }

    /**
     * Drawables are discarded so that an empty or null URL list falls back to the default drawable
     * rather than stale drawables.
     */
    public final void setImageUrls(List imageUrls) {
        this.imageUrls = imageUrls;
        if (drawables != null) {
            drawables.clear();
            drawables = null;
        }
        refresh();
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
        // ViewPager reports 1 for dragging and 2 for settling; either counts as scrolling until
        // the runnable clears the flag on its next tick.
        if (i == 1 || i == 2) {
            userScrolling = true;
        }
    }

    @Override
    public final void onClick(View view) {
        // The position is the view's index among the pages; a click on the pager itself, which is
        // not in the list, reports -1.
        int currentPosition = imageViews.indexOf(view);
        if (onAdClickListener != null) {
            onAdClickListener.onAdClick(currentPosition);
        }
    }
}
