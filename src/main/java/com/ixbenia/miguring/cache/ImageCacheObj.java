/*
 * Cache entry holding a map from image key to Bitmap; its casts are unchecked, so types are not
 * enforced at run time.
 */
package com.ixbenia.miguring.cache;

import android.graphics.Bitmap;

import java.util.Map;

public class ImageCacheObj extends CacheObject{

	@SuppressWarnings("unchecked")
	public Object getValue() {
		return (Map<String, Bitmap>) this.value;
	}

	@SuppressWarnings("unchecked")
	public void setValue(Object value) {
		this.value = (Map<String, Bitmap>) value;
	}
}
