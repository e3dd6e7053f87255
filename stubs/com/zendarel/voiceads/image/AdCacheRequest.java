// Stand-in for the MIGU voice-ads SDK (not served by any registry): an ad image request.
package com.zendarel.voiceads.image;

public class AdCacheRequest {

	public enum CacheType {
		INTERNAL_CACHE
	}

	private String url;
	private CacheType cacheType;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCacheType(CacheType cacheType) {
		this.cacheType = cacheType;
	}
}
