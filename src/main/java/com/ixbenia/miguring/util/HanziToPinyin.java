/*
 * Converts text one character at a time. Only Han characters go through a shared ICU
 * Transliterator, built on first use; every other character is copied unchanged. null input
 * returns null.
 */
package com.ixbenia.miguring.util;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音，用于联系人和文件按拼音排序。每个汉字转成不带声调的小写拼音，其它字符原样保留，
 * 例如"张三abc"得到"zhangsanabc"。
 */
public final class HanziToPinyin {

	private static Transliterator transliterator;

	public static synchronized String convertPinyin(String input) {
		if (input == null) {
			return null;
		}
		// The instance is kept for later calls, and the synchronized method means only one thread
		// builds or uses it at a time.
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// The test is per char, so Han characters outside the Basic Multilingual Plane arrive
			// as surrogate halves and are copied unchanged.
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				// trim drops any spaces around the transliterated syllable, so syllables join
				// without separators.
				sb.append(transliterator.transliterate(String.valueOf(c)).trim());
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
