// Stand-in for the Sina Weibo share SDK (not served by any registry): a request to Weibo.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

	public String transaction;
}
