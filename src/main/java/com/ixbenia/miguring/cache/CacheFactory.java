/*
 * Returns a cache for a type code. Only CACHE_TYPE_IMAGE is matched, giving the shared ImageCache
 * instance, and every other code, including the DB, local and heap codes, returns null.
 */
package com.ixbenia.miguring.cache;

/**
 * 
 * 缓存构建工厂类
 *
 */
public class CacheFactory {
	/**
	 * 图片缓存
	 */
	public final static int CACHE_TYPE_IMAGE = 0x00000001;
	/**
	 * 数据库缓存
	 */
	public final static int CACHE_TYPE_DB = 0x00000002;
	/**
	 * 本地缓存,FILE 缓存
	 */
	public final static int CACHE_TYPE_LOCAL = 0x00000003;
	/**
	 * 堆缓存
	 */
	public final static int CACHE_TYPE_HEAP = 0x00000004;
	/**
	 * 缓存构建工厂
	 * @param cacheType - 缓存类型
	 * @return
	 */
	public static AbstractCache createAbstractCache(int cacheType){
		AbstractCache cache = null;
		switch (cacheType){
			case CACHE_TYPE_IMAGE:
				cache = ImageCache.getImageCacheInstance();
		}
		return cache;
	}
}
