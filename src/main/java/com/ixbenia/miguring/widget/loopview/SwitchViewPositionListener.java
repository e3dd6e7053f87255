package com.ixbenia.miguring.widget.loopview;

/**
 * 图片轮播位置回调接口
 */
public interface SwitchViewPositionListener {

	/**
	 * 轮播图位置回调函数
	 * @param position 轮播中图片对应的位置
	 */
	void callBackViewPosition(int position);
}
