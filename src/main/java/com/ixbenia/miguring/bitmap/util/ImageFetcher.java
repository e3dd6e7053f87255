/*
 * Turns off HTTP keep-alive for the whole process, so each later HttpURLConnection request opens
 * its own connection.
 */
package com.ixbenia.miguring.bitmap.util;

/**
 * 从网络取图片时的连接设置
 */
public class ImageFetcher {

	/**
	 * 关闭HTTP连接复用（旧版本HttpURLConnection复用连接有缺陷）
	 */
	public static void disableConnectionReuseIfNecessary() {
		System.setProperty("http.keepAlive", "false");
	}
}
