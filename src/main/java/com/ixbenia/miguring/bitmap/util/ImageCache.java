/*
 * Static helpers for a disk image cache: choosing the cache directory, turning a key such as a URL
 * into a file name, and reporting free space on a path.
 */
package com.ixbenia.miguring.bitmap.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片磁盘缓存的目录与文件名规则
 */
public class ImageCache {

	/**
	 * 缓存目录下名为uniqueName的子目录：有外部存储时用应用的外部缓存目录，否则用内部缓存目录
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// Falls back to the internal cache directory when storage is not mounted or
		// getExternalCacheDir returns null.
		File external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? context.getExternalCacheDir() : null;
		String cachePath = external != null ? external.getPath() : context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * 以URL的MD5（小写十六进制）作为磁盘缓存的文件名
	 */
	public static String hashKeyForDisk(String key) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(key.getBytes());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < md.length; i++) {
				String hex = Integer.toHexString(0xFF & md[i]);
				// Pads one-digit bytes so each byte takes two characters, for example 0x0a becomes
				// 0a, giving a 32-character name.
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback name is the decimal String.hashCode, which can be negative.
			return String.valueOf(key.hashCode());
		}
	}

	/**
	 * 路径所在分区的可用字节数
	 */
	public static long getUsableSpace(File path) {
		return path.getUsableSpace();
	}
}
