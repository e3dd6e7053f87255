/*
 * Matches a path's extension, ignoring case, against a fixed table; isMusicFile is true whenever
 * getCodePair finds a row.
 */
package com.ixbenia.miguring.util;

import java.util.Locale;

/**
 * 按扩展名识别音乐文件和它的MIME类型
 */
public final class FileUtils {

	private static final String[][] MUSIC_TYPES = { { "mp3", "audio/mpeg" }, { "m4a", "audio/mp4" },
			{ "aac", "audio/aac" }, { "wav", "audio/x-wav" }, { "amr", "audio/amr" }, { "ogg", "application/ogg" },
			{ "mid", "audio/midi" }, { "midi", "audio/midi" }, { "wma", "audio/x-ms-wma" } };

	/**
	 * code为类型序号（从1起，不认识的扩展名为0），text为MIME类型
	 */
	static CodePair getCodePair(String path) {
		// The extension is everything after the last dot. "x.MP3" gives "mp3" and code 1,
		// "a.b/song" gives "b/song" and no match, and null or no dot gives code 0.
		int dot = path == null ? -1 : path.lastIndexOf('.');
		if (dot >= 0) {
			String ext = path.substring(dot + 1).toLowerCase(Locale.US);
			for (int i = 0; i < MUSIC_TYPES.length; i++) {
				if (MUSIC_TYPES[i][0].equals(ext)) {
					// Codes follow table order: mp3 is 1, wav 4, mid 7, midi 8, wma 9. Reordering
					// or inserting rows changes these codes.
					return new CodePair(i + 1, MUSIC_TYPES[i][1]);
				}
			}
		}
		return new CodePair(0, null);
	}

	public static boolean isMusicFile(String path) {
		return getCodePair(path).code > 0;
	}
}
