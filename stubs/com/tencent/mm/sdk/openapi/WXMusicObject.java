// Stand-in for the WeChat open SDK (not served by any registry): a music link.
package com.tencent.mm.sdk.openapi;

public class WXMusicObject implements WXMediaMessage.IMediaObject {

	public String musicUrl;
	public String musicLowBandUrl;
}
