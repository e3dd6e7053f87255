/*
 * URL-encodes in UTF-8 with URLEncoder, which writes spaces as + rather than %20.
 */
package com.ixbenia.miguring.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StringUtil {

	/**
	 * 按UTF-8做URL编码，编码失败时原样返回
	 */
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
