/*
 * Passes initKey and seed to KeyDeriver.deriveKey and returns its result; a SimpleException
 * becomes a KeyGenerateException.
 */
package com.ixbenia.miguring.util;

import com.ixbenia.miguring.error.SimpleException;
import com.ixbenia.miguring.exception.KeyGenerateException;

/**
 * 由初始key和seed生成DES密钥，做法见KeyDeriver
 */
public final class KeyGeneratorUtils {

	public static String generateKeyByInitKeyAndSeed(String initKey, String seed) throws KeyGenerateException {
		try {
			return KeyDeriver.deriveKey(initKey, seed);
		} catch (SimpleException e) {
			// Only the message is carried over to the new exception.
			throw new KeyGenerateException(e.getMessage());
		}
	}
}
