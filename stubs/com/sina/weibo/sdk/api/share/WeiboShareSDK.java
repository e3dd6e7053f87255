// Stand-in for the Sina Weibo share SDK (not served by any registry): gives an API for which Weibo is not installed, so a share reaches nobody.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		// Reports no Weibo app whatever is installed, unlike the real SDK.
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return false;
			}

			public boolean isWeiboAppInstalled() {
				return false;
			}

			public int getWeiboAppSupportAPI() {
				return 0;
			}

			public boolean sendRequest(BaseRequest request) {
				return false;
			}
		};
	}
}
