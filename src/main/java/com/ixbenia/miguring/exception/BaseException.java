/*
 * Checked exception that carries an int error code alongside the usual message and cause; every
 * constructor takes the code first.
 */
package com.ixbenia.miguring.exception;

/**
 * 异常基类：带错误码
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Final, so the code cannot change after construction.
	 */
	private final int code;

	public BaseException(int id) {
		super();
		this.code = id;
	}

	public BaseException(int id, String msg) {
		super(msg);
		this.code = id;
	}

	public BaseException(int id, String msg, Throwable cause) {
		super(msg, cause);
		this.code = id;
	}

	public BaseException(int id, Throwable cause) {
		super(cause);
		this.code = id;
	}

	public int getCode() {
		return code;
	}
}
