/*
 * Base for cache entries that hold a string key; subclasses define how the shared value field is
 * read and written.
 */
package com.ixbenia.miguring.cache;

/**
 * 缓存对象封装：一个键和它的值，子类决定值的类型
 */
public abstract class CacheObject {

	protected String key;
	protected Object value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public abstract Object getValue();

	public abstract void setValue(Object value);
}
