// Stand-in for the CMCC MIGU pass sign-in SDK (not served by any registry): token result listener.
package com.cmcc.migusso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {

	void onGetTokenComplete(JSONObject result);
}
