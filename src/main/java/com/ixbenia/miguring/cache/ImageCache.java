/*
 * Process-wide bitmap cache organised by page. The outer key is a page number as a decimal string,
 * and its value maps an image key to a Bitmap. A new page goes through putCache, whose
 * ImageCacheStrategy evicts pages outside the window around it. Later images for a known page are
 * added to that page's map in place.
 */
package com.ixbenia.miguring.cache;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ImageCache extends AbstractCache {

	private static ImageCache imageCache;
	private Map<String, Map<String, Bitmap>> imageMap = new HashMap<String, Map<String, Bitmap>>();
	private ReferenceQueue<Map<String, Bitmap>> queue = new ReferenceQueue<Map<String, Bitmap>>();
	private CacheStrategyInterface strategy = new ImageCacheStrategy();

	private ImageCache() {

	}

	/**
	 * Created on the first call and reused afterwards, so every caller shares one page map.
	 */
	public static AbstractCache getImageCacheInstance(){
		if(imageCache == null){
			imageCache = new ImageCache();
		}
		return imageCache;
	}
	
	public synchronized void putCache(String key, CacheObject val) {
		strategy.invalidCache(imageMap, key, val);
		imageMap.put(key, (Map<String, Bitmap>) val.getValue());
	}
	
	public synchronized CacheObject getCache(String key) {
		CacheObject cache = null;
		if (imageMap.containsKey(key)) {
			Map<String, Bitmap> map = imageMap.get(key);
			if (map != null) {
				ImageCacheObj imgCacheObj = new ImageCacheObj();
				imgCacheObj.setKey(key);
				imgCacheObj.setValue(map);
				cache = imgCacheObj;
			}
		}
		return cache;
	}

	public boolean hasCache(String key) {
		boolean hasCache = false;
		if (imageMap.containsKey(key)) {
			Map<String, Bitmap> cache = imageMap.get(key);
			if (cache != null) {
				hasCache = true;
			}
		}
		return hasCache;
	}

	public synchronized void putImageCache(int page, String md5ImageUrl,
			Bitmap bitmap) {
		// The page number becomes the outer key, so page 3 is stored under "3", which is what the
		// strategy parses.
		String key = String.valueOf(page);
		// A page already present takes the bitmap into its existing map without running the
		// strategy; only the first image for a page goes through putCache and eviction.
		if (imageMap.containsKey(key)) {
			Map<String, Bitmap> map = imageMap.get(key);
			if (map == null) {
				map = new HashMap<String, Bitmap>();
			}
			map.put(md5ImageUrl, bitmap);
		} else {
			Map<String, Bitmap> bmMap = new HashMap<String, Bitmap>();
			bmMap.put(md5ImageUrl, bitmap);
			ImageCacheObj imgCacheObj = new ImageCacheObj();
			imgCacheObj.setKey(key);
			imgCacheObj.setValue(bmMap);
			putCache(key, imgCacheObj);
		}
	}

	public synchronized Bitmap getImageCache(int page, String md5ImageUrl) {
		Bitmap bitmap = null;
		// Returns null when either the page or the image key is missing.
		if (imageMap.containsKey(String.valueOf(page))) {
			Map<String, Bitmap> co = imageMap
					.get(String.valueOf(page));
			if (co != null) {
				if (co.containsKey(md5ImageUrl)) {
					bitmap = co.get(md5ImageUrl);
				}
			}
		}
		return bitmap;
	}

	public boolean hasBitmap(int page, String md5ImageUrl) {
		boolean hasBitmap = false;
		if (imageMap.containsKey(String.valueOf(page))) {
			Map<String, Bitmap> co = imageMap
					.get(String.valueOf(page));
			if (co != null) {
				if (co.containsKey(md5ImageUrl)) {
					hasBitmap = true;
				}
			}
		}
		return hasBitmap;
	}

	public synchronized void invalidateAll() {
		// Pending references are drained first, then every page is dropped whether or not it was
		// queued.
		clearSoftRef();
		imageMap.clear();
	}

	public synchronized void invalidate(String key) {
		imageMap.remove(key);
	}

	private void clearSoftRef() {
		ImageCacheRef ref = null;
		// Each reference taken from the queue carries the page key it was made for, and that page
		// is removed.
		while ((ref = (ImageCacheRef) queue.poll()) != null) {
			imageMap.remove(ref.key);
		}
	}

	private class ImageCacheRef extends
			SoftReference<Map<String, Bitmap>> {
		private String key;

		@SuppressWarnings("unused")
		public ImageCacheRef(String key, Map<String, Bitmap> content, 
				ReferenceQueue<Map<String, Bitmap>> queue) {
			super(content, queue);
			this.key = key;
		}
	}
}
