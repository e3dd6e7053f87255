// Stand-in for the Sina Weibo share SDK (not served by any registry): an image.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject extends BaseMediaObject {

	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
		imageData = output.toByteArray();
	}
}
