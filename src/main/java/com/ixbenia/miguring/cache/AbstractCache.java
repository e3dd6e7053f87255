package com.ixbenia.miguring.cache;

/**
 * 缓存抽象类
 * 
 * 
 */
public abstract class AbstractCache {

	/**
	 * 将对象放入缓存
	 * @param key
	 * @param o
	 */
	public abstract void putCache(String key, CacheObject o);
	
	/**
	 * 取出缓存对象封装对象
	 * @param key
	 * @return
	 */
	public abstract CacheObject getCache(String key);
	
	/**
	 * 缓存中是否存在数据
	 * @param key
	 * @return
	 */
	public abstract boolean hasCache(String key);
}
