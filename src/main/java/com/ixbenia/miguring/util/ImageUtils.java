/*
 * Loads a cached bitmap by joining the image cache path with a file name and decoding it with
 * BitmapFactory.
 */
package com.ixbenia.miguring.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public final class ImageUtils {

	/**
	 * 读取图片缓存目录（MiguRingUtils.getImagePath()）下的文件，不存在或无法解码时返回null
	 */
	public static Bitmap readBitmapFromDisk(String fileName) {
		// The path and name are joined by plain concatenation, so the cache path must already end
		// with a separator.
		File file = new File(MiguRingUtils.getImagePath() + fileName);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}
}
