// Stand-in for the MIGU voice-ads SDK (not served by any registry): sends nothing.
package com.zendarel.voiceads.common;

public class DataSender {

	public static void send(byte[] data) {
	}
}
