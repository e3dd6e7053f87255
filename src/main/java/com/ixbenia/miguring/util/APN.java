/*
 * Plain holder for one carrier row's id, name and type strings, with package-level fields and no
 * behavior.
 */
package com.ixbenia.miguring.util;

/**
 * telephony/carriers 中的一行：ID、接入点名和类型
 */
class APN {
	String id;
	String apn;
	String type;
}
