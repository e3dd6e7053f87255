/*
 * Builds a WeChat web-page share from the inherited ShareInfo fields (targetUrl, title, summary
 * and bm) and sends it through the IWXAPI it is given.
 */
package com.ixbenia.miguring.share.bean.wx;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.ixbenia.miguring.share.bean.qq.ShareInfo;

/**
 * 微信分享信息，isTimelineCb为1时分享到朋友圈，否则分享给好友
 */
public class WxShareInfo extends ShareInfo {
	private static final long serialVersionUID = 1L;

	public int isTimelineCb;

	public WxShareInfo(String targetUrl, String title) {
		super(targetUrl, title);
	}

	/**
	 * 以网页形式发送到微信
	 */
	public void toShare(IWXAPI api) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = this.targetUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = this.title;
		msg.description = this.summary;
		if (bm != null) {
			// The optional bitmap becomes the thumbnail; passing false keeps the bitmap from being
			// recycled after conversion.
			msg.thumbData = Util.bmpToByteArray(bm, false);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Tags the request with a time-based transaction id so the reply can be matched to it.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Any value other than 1, including the default 0, sends the share to a chat session.
		req.scene = isTimelineCb == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
