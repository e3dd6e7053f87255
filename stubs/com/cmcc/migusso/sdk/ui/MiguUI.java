// Stand-in for the CMCC MIGU pass sign-in SDK's UI entry (not served by any registry): gives the stand-in AuthnHelper.
package com.cmcc.migusso.sdk.ui;

import com.cmcc.migusso.sdk.auth.AuthnHelper;

public class MiguUI {

	private static MiguUI instance;
	private AuthnHelper authnHelper = new AuthnHelper();

	public static synchronized MiguUI getInstance() {
		if (instance == null) {
			instance = new MiguUI();
		}
		return instance;
	}

	public AuthnHelper getAuthnHelper() {
		return authnHelper;
	}
}
