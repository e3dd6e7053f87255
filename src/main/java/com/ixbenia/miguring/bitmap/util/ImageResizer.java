/*
 * Decodes an image from a file descriptor in two passes: the first reads only its size to choose a
 * power-of-two sample rate, and the second decodes the shrunk bitmap.
 */
package com.ixbenia.miguring.bitmap.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

/**
 * 按要求的尺寸采样解码图片
 */
public class ImageResizer {

	/**
	 * 先只读尺寸，算出不小于要求宽高的最大2的幂采样率，再解码。cache 不用于位图复用，可为null。
	 */
	public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth,
			int reqHeight, ImageCache cache) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		// The bounds from the first pass set the sample rate, and the second pass must turn
		// inJustDecodeBounds off, or it returns no pixels.
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// Doubles the rate while half the size at the current rate still exceeds the request
			// in both directions; for example, 4000x3000 asking 500x500 stops at 4 and gives
			// 1000x750.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
