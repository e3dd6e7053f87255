// Stand-in for the WeChat open SDK (not served by any registry): a text.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
