/*
 * Forwards to DES with the same text, key and charset, so results and exceptions are exactly those
 * of DES.
 */
package com.ixbenia.miguring.util;

/**
 * 请求与记住的密码的加解密，与DES相同的算法
 */
public final class CipherUtils {

	public static String encrypt(String text, String key, String charset) throws Exception {
		return DES.encryptDES(text, key, charset);
	}

	public static String decrypt(String text, String key, String charset) throws Exception {
		return DES.decryptDES(text, key, charset);
	}
}
