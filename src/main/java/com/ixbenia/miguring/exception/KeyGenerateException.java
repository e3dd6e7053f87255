/*
 * Checked exception for failed key generation, with a message and an optional cause but no error
 * code.
 */
package com.ixbenia.miguring.exception;

/**
 * 密钥生成失败
 */
public class KeyGenerateException extends Exception {

	private static final long serialVersionUID = 1L;

	public KeyGenerateException(String msg) {
		super(msg);
	}

	public KeyGenerateException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
