// Stand-in for the MIGU voice-ads SDK (not served by any registry): sends nothing, answers "no content" (204).
package com.zendarel.voiceads.request;

public class AdRequest {

	public interface RequestCallback {
		void onResponse(int statecode, byte[] bytes);
	}

	private int method;
	private String url;
	private byte[] body;

	public void setMethod(int method) {
		this.method = method;
	}

	public void setRequest(String url, String headers, byte[] body) {
		this.url = url;
		this.body = body;
	}

	public void start(RequestCallback callback) {
		callback.onResponse(204, null);
	}
}
