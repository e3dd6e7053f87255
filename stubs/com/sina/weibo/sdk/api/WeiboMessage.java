// Stand-in for the Sina Weibo share SDK (not served by any registry): a single-object message.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

	public BaseMediaObject mediaObject;
}
