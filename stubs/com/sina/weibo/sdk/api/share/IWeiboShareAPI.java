// Stand-in for the Sina Weibo share SDK (not served by any registry): the share API.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

	boolean registerApp();

	boolean isWeiboAppInstalled();

	int getWeiboAppSupportAPI();

	boolean sendRequest(BaseRequest request);
}
