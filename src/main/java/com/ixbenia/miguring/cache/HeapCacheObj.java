/*
 * Cache entry holding a string-keyed map of HeapCacheObj; its casts are unchecked, so types are
 * not enforced at run time.
 */
package com.ixbenia.miguring.cache;

import java.util.Map;

public class HeapCacheObj extends CacheObject{

	@SuppressWarnings("unchecked")
	public Object getValue() {
		return (Map<String, HeapCacheObj>) this.value;
	}

	@SuppressWarnings("unchecked")
	public void setValue(Object value) {
		this.value = (Map<String, HeapCacheObj>) value;
	}
}
