/*
 * Eviction strategy whose invalidCache is empty, so it never removes entries.
 */
package com.ixbenia.miguring.cache;

import java.util.Map;

/**
 * 
 * 堆缓存管理策略
 *
 */
public class HeapCacheStrategy implements CacheStrategyInterface {

	public void invalidCache(Map map, String key, CacheObject val) {
	}
}
