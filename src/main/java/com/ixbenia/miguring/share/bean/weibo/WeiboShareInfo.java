/*
 * Adds Weibo sending to the shared share data and sends only through the IWeiboShareAPI passed in.
 * toShare wraps title, summary and target URL in a single webpage message. toShareMulti builds a
 * multi-message with text, an optional image and a webpage object. The same object receives the
 * result through onResponse, which only logs it.
 */
package com.ixbenia.miguring.share.bean.weibo;

import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.ixbenia.miguring.share.bean.qq.ShareInfo;

public class WeiboShareInfo extends ShareInfo implements IWeiboHandler.Response {

	public WeiboShareInfo(String targetUrl, String title) {
		super(targetUrl, title);
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	public void toShare(IWeiboShareAPI mWeiboShareAPI) {

		// With no API instance nothing is sent, and the null case is only logged.
		if (mWeiboShareAPI == null) {
			Log.d("share_to_weibo", "api is null");
		} else {
			// 初始化微博的分享消息
			WebpageObject mediaObject = new WebpageObject();
			// A fresh GUID on each call gives every webpage object its own identifier.
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = this.title;
			mediaObject.description = this.summary;

			mediaObject.actionUrl = this.targetUrl;
			mediaObject.defaultText = "示例分享";

			// The summary also fills the schema field, so it appears both as the description and
			// as the schema.
			mediaObject.schema = summary;

			WeiboMessage weiboMessage = new WeiboMessage();
			weiboMessage.mediaObject = mediaObject;
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weiboMessage;
			mWeiboShareAPI.sendRequest(request);
		}
	}

	/**
	 * 第三方应用发送多条消息到微博，唤起微博分享界面。
	 */
	public void toShareMulti(IWeiboShareAPI mWeiboShareAPI) {
		if (mWeiboShareAPI == null) {
			Log.d("share_to_weibo", "api is null");
		} else {
			// 1. 初始化微博的分享消息
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

			// 2. 文本消息
			TextObject textObject = new TextObject();
			// The summary is reused as the plain text part as well.
			textObject.text = summary;
			weiboMessage.textObject = textObject;

			// 3. 图片消息
			if (bm != null) {
				// Reached only when bm was set; otherwise the multi-message carries just the text
				// and webpage parts, and the webpage gets no thumbnail either.
				ImageObject imageObject = new ImageObject();
				imageObject.setImageObject(bm);
				weiboMessage.imageObject = imageObject;
			}
			
			// 网页消息
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = this.title;
			mediaObject.description = this.summary;
			if (bm != null) {
				mediaObject.setThumbImage(bm);
			}

			mediaObject.actionUrl = this.targetUrl;
			mediaObject.defaultText = "示例分享";

			mediaObject.schema = summary;

			weiboMessage.mediaObject = mediaObject;

			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;

			// 4. 发送请求消息到微博，唤起微博分享界面
			mWeiboShareAPI.sendRequest(request);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Error code 0 logs success, and 2 logs failure together with the message; any other code
		// returns without logging.
		switch (baseResp.errCode) {
		case 0: // 成功
			Log.d("onResponse", "ok");
			break;
		case 2: // 失败
			Log.d("onResponse", "fail " + baseResp.errMsg);
			break;
		default:
			break;
		}
	}

}
