/*
 * Hook that putCache runs before storing, so it can evict entries from the map.
 */
package com.ixbenia.miguring.cache;

import java.util.Map;

/**
 * 
 * 自定义缓存策略接口
 *
 */
public interface CacheStrategyInterface {
	public void invalidCache(Map map, String key, CacheObject val);
}
