/*
 * One-method callback interface, taking no arguments, for a click on a carousel item.
 */
package com.ixbenia.miguring.widget.loopview;

/**
 * 自动轮播图片Item点击回调接口
 */
public interface AdViewItemClickListener {

    void adItemOnClick();
}
