/*
 * Watches its own size changes and posts 153 to the Handler given through setUiHandler whenever it
 * becomes shorter. Nothing is sent before a Handler is set.
 */
package com.ixbenia.miguring.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 根布局：高度变小（软键盘弹出）时向界面Handler发送153，让界面把表单滚到底部。
 */
public class ResizeLayout extends LinearLayout {

	private Handler uiHandler;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh of 0 is the first layout, which is not reported. Width changes and growth in height
		// send nothing.
		if (uiHandler != null && oldh != 0 && h < oldh) {
			uiHandler.sendEmptyMessage(153);
		}
	}
}
