/*
 * Callback through which an implementer receives a current position together with a download
 * progress value.
 */
package com.ixbenia.miguring.layoutholder;

/**
 * audio状态的回调接口
 */
public interface PositionCallBack {
	public void ongoingPosition(int currPosition, int downProgress);
}
