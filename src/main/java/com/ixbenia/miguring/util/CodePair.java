/*
 * Holds an int code together with its text, both set once by the constructor.
 */
package com.ixbenia.miguring.util;

final class CodePair {
	int code;
	String text;

	CodePair(int code, String text) {
		this.code = code;
		this.text = text;
	}
}
