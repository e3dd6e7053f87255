/*
 * Exception for network failures identified by a numeric code: callers pass one of the negative
 * constants below as id, optionally with a message and cause, and every constructor forwards them
 * unchanged to BaseException.
 */
package com.ixbenia.miguring.exception;

public class NetException extends BaseException {

	private static final long serialVersionUID = -8369957547965644918L;
	
	public static final int UNKNOWN_ERROR=-20000;
	public static final int INVALID_RESPONSE=-20001;
	public static final int NETWORK_ERROR=-20002;
	public static final int URL_ERROR=-20003;
	public static final int CONNECT_TIMEOUT=-20004;
	public static final int PARSER_XML_ERROR=-20005;
	
	public NetException(int id) {
		super(id);
	}

	public NetException(int id, String msg) {
		super(id,msg);
	}

	public NetException(int id, String msg, Throwable cause) {
		super(id,msg, cause);
	}

	public NetException(int id, Throwable cause) {
		super(id,cause);
	}
	

}
