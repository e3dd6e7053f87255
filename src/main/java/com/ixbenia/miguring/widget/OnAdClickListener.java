/*
 * Callback AdBanner calls with the tapped page index, or -1.
 */
package com.ixbenia.miguring.widget;

/**
 * 广告轮播点击接口回调
 */
public interface OnAdClickListener {
    void onAdClick(int position);
}
