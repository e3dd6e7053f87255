/*
 * One-method callback that LoopSwitchView calls when a touch ends as a short tap inside its click
 * area.
 */
package com.ixbenia.miguring.widget.loopview;

/**
 * 自动轮播图片Item点击回调接口
 */
public interface LoopViewItemClickListener {

	void itemOnClick();
}
