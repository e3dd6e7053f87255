// Stand-in for the MIGU voice-ads SDK (not served by any registry): an ad error by code.
package com.zendarel.voiceads;

public class AdError extends Exception {

	private int errorCode;

	public AdError(int errorCode) {
		super(String.valueOf(errorCode));
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return "ad error " + errorCode;
	}
}
