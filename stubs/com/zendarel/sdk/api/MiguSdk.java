// Stand-in for the MiguSdk billing SDK (not served by any registry): every purchase answers unpaid.
package com.zendarel.sdk.api;

import android.content.Context;

public class MiguSdk {

	/** 支付结果：1 成功，2 失败，3 取消 */
	public interface IPayCallback {
		void onResult(int resultCode, String statusCode, String message, String itemId, Object extra);
	}

	public static void pay(Context context, String payType, PayInfo payInfo, String extra, IPayCallback callback) {
		// No payment channel here: the order is not paid.
		if (callback != null) {
			callback.onResult(2, "", "未支付", "", null);
		}
	}
}
