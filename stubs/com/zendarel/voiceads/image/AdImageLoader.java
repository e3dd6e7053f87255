// Stand-in for the MIGU voice-ads SDK (not served by any registry): loads no image, reports failure.
package com.zendarel.voiceads.image;

import android.content.Context;
import android.graphics.Bitmap;

public class AdImageLoader {

	public interface ImageCallback {
		void onLoaded(Bitmap image, String url);

		void onFailed(String error, AdCacheRequest request);
	}

	private AdCacheRequest request;

	public AdImageLoader(Context context, AdCacheRequest request) {
		this.request = request;
	}

	public void load(ImageCallback callback) {
		callback.onFailed("no ad image", request);
	}
}
