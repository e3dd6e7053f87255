/*
 * Object exposed to page script. Each clickOnAndroid call copies its two strings into a Bundle and
 * posts it to the Handler given at construction.
 */
package com.ixbenia.miguring.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

/**
 * 网页通过 miguclick / miguringclick 调用：把点击类型（confirm、back、close、view、login）
 * 和参数作为消息54交给页面的Handler
 */
public class JSClickInterface {

	private Handler handler;

	public JSClickInterface(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The annotation makes the method callable from page script. Such calls arrive on a WebView
	 * background thread, and posting to the Handler moves the work to the Handler's thread.
	 */
	@JavascriptInterface
	public void clickOnAndroid(String type, String arg) {
		Message msg = handler.obtainMessage(54);
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("arg", arg);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
