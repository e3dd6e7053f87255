/*
 * Encodes only characters above 255, each as its UTF-8 bytes in %XX form; null returns null.
 */
package com.ixbenia.miguring.util;

import java.io.UnsupportedEncodingException;

/**
 * 把字符串中的非ASCII字符转成UTF-8的%XX形式，ASCII字符保持不变
 */
public final class UTF8toURL {

	public static String toUtf8String(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Everything up to 255 passes through, which includes Latin-1 letters such as é and
			// also spaces and reserved characters.
			if (c >= 0 && c <= 255) {
				sb.append(c);
			} else {
				byte[] b;
				try {
					b = String.valueOf(c).getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					b = new byte[0];
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j] & 0xff;
					// Each byte becomes uppercase hex: 中 gives %E4%B8%AD. No zero padding is
					// needed because every UTF-8 byte of such a character is 0x80 or above.
					sb.append("%" + Integer.toHexString(k).toUpperCase());
				}
			}
		}
		return sb.toString();
	}
}
