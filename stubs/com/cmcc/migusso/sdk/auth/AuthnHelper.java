// Stand-in for the CMCC MIGU pass sign-in SDK (not served by any registry): signs nobody in; every token request answers without a token.
package com.cmcc.migusso.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {

	public void getAccessToken(String appId, String appKey, String userName, String loginType, TokenListener listener) {
		answerNoToken(listener);
	}

	public void getAccessTokenByCondition(String appId, String appKey, int loginType, String userName,
			String password, TokenListener listener) {
		answerNoToken(listener);
	}

	public void resetPassword(String appId, String appKey, String userName, String phone, String password,
			TokenListener listener) {
		answerNoToken(listener);
	}

	public void showUpgradeDialog(String phoneNumber) {
	}

	public void cleanSSO(TokenListener listener) {
		if (listener != null) {
			listener.onGetTokenComplete(new JSONObject());
		}
	}

	private void answerNoToken(TokenListener listener) {
		if (listener == null) {
			return;
		}
		JSONObject result = new JSONObject();
		try {
			result.put("resultCode", -1);
		} catch (JSONException e) {
		}
		listener.onGetTokenComplete(result);
	}
}
