/*
 * Callback interface for a countdown's start, its per-tick updates with a time value, and its
 * stop.
 */
package com.ixbenia.miguring.asyncTask;

/**
 * 倒计时监听
 * 
 */
public interface TimeCountdownListener {

	void countdownStart(long time);

	void countdownUpdate(long time);

	void countdownStop();
}
