// Stand-in for the WeChat open SDK (not served by any registry): an answer from WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public int errCode;
	public String errStr;
	public String transaction;
}
