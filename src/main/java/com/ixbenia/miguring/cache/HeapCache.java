/*
 * Lazily created singleton cache that maps a string key to a nested map of HeapCacheObj entries.
 * Each putCache first lets ImageCacheStrategy evict pages around the key, then stores the value's
 * map. getCache and hasCache report only keys mapped to a non-null map.
 */
package com.ixbenia.miguring.cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class HeapCache extends AbstractCache {

	private static HeapCache heapCache;
	private Map<String, Map<String, HeapCacheObj>> cacheMap = new HashMap<String, Map<String, HeapCacheObj>>();
	private ReferenceQueue<Map<String, HeapCacheObj>> queue = 
		new ReferenceQueue<Map<String, HeapCacheObj>>();
	/**
	 * ImageCacheStrategy parses the key with Integer.parseInt, so keys stored here must be decimal
	 * integers or putCache throws NumberFormatException.
	 */
	private CacheStrategyInterface strategy = new ImageCacheStrategy();

	private HeapCache() {

	}

	public static AbstractCache getImageCacheInstance(){
		if(heapCache == null){
			heapCache = new HeapCache();
		}
		return heapCache;
	}
	
	public void putCache(String key, CacheObject val) {
		strategy.invalidCache(cacheMap, key, val);
		cacheMap.put(key, (Map<String, HeapCacheObj>) val.getValue());
	}
	
	/**
	 * Each call wraps the stored map in a new HeapCacheObj; null means the key is absent or mapped
	 * to null.
	 */
	public CacheObject getCache(String key) {
		CacheObject cache = null;
		if(cacheMap.containsKey(key)){
			Map<String, HeapCacheObj> map = cacheMap.get(key);
			if(map!=null){
				HeapCacheObj heapCacheObj = new HeapCacheObj();
				heapCacheObj.setKey(key);
				heapCacheObj.setValue(map);
				cache = heapCacheObj;
			}
		}
		return cache;
	}

	public boolean hasCache(String key) {
		boolean hasCache = false;
		if(cacheMap.containsKey(key)){
			Map<String, HeapCacheObj> cache = cacheMap.get(key);
			if(cache!=null){
				hasCache = true;
			}
		}
		return hasCache;
	}

	private class HeapCacheRef extends SoftReference<Map<String, HeapCacheObj>>{
		private String key;

		@SuppressWarnings("unused")
		public HeapCacheRef(String key, Map<String, HeapCacheObj> content,
				ReferenceQueue<Map<String, HeapCacheObj>> queue) {
			super(content, queue);
			this.key = key;
		}
	}
}
