// Stand-in for the WeChat open SDK (not served by any registry): a video link.
package com.tencent.mm.sdk.openapi;

public class WXVideoObject implements WXMediaMessage.IMediaObject {

	public String videoUrl;
}
