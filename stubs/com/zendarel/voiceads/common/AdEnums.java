// Stand-in for the MIGU voice-ads SDK (not served by any registry): ad types and states.
package com.zendarel.voiceads.common;

public class AdEnums {

	public enum AdType {
		BANNER, INTERSTITIAL, FULLSCREEN
	}

	public enum RequestStatus {
		init, request, end, exit
	}

	public enum AdState {
		init, start, success
	}
}
