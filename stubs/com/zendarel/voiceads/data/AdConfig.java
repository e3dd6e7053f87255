// Stand-in for the MIGU voice-ads SDK (not served by any registry): the ad platform address (none here).
package com.zendarel.voiceads.data;

public class AdConfig {

	public static final String BASE_URL = "http://localhost/";
}
