/*
 * Computes lowercase hex MD5 for byte arrays and adds the logged-in user's phone number to a URL
 * using UserProfile. A null URL or a user who is not logged in leaves the URL as it was.
 */
package com.ixbenia.miguring.util;

import android.content.Context;

import com.ixbenia.miguring.model.UserProfile;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Utils {

	/**
	 * 字节数组的MD5摘要，小写十六进制，用作缓存文件名和媒体ID
	 */
	public static String md5(byte[] bytes) {
		try {
			// 16 digest bytes become 32 lowercase characters, each byte padded to two digits.
			byte[] md = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < md.length; i++) {
				int v = md[i] & 0xff;
				if (v < 16) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * 免费铃声的链接带上登录用户的手机号，未登录时链接不变
	 */
	public static String addChainUrl(Context context, String url) {
		if (url == null || !UserProfile.getInstance().isLogin()) {
			return url;
		}
		String phone = UserProfile.getInstance().getUserModel().getPhoneNumber();
		// Appends with & when the URL already has a query and with ? otherwise: "a?x=1" becomes
		// "a?x=1&phoneNumber=" followed by the number.
		return url + (url.contains("?") ? "&phoneNumber=" : "?phoneNumber=") + phone;
	}
}
