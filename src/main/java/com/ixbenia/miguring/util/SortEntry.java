/*
 * Plain mutable holder with getters and setters for a key, a start letter and an int order; it
 * does no sorting itself.
 */
package com.ixbenia.miguring.util;

/**
 * 排序条目：拼音键、首字母和在原游标中的行号
 */
public class SortEntry {
	private String key;
	private String startLetter;
	private int order;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getStartLetter() {
		return startLetter;
	}

	public void setStartLetter(String startLetter) {
		this.startLetter = startLetter;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
