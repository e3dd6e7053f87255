// Stand-in for the Sina Weibo share SDK (not served by any registry): an answer from Weibo.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {

	public int errCode;
	public String errMsg;
}
