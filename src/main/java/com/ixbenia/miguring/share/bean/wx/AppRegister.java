/*
 * Broadcast receiver that, for every broadcast it receives, creates a WeChat API object for the
 * given context and registers the app ID with it.
 */
package com.ixbenia.miguring.share.bean.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");
	}
}
