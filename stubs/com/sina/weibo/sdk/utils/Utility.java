// Stand-in for the Sina Weibo share SDK (not served by any registry): its helper for a unique id.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
