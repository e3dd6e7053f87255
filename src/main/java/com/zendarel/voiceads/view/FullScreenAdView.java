/*
 * Full-screen ad view that spans the screen width and a given fraction of the screen height inside
 * a container it attaches to the activity content. onAttach runs from the base constructor and
 * again from layoutAd. A show_time_fullscreen value of -1 adds a close button; any other value is
 * sent as a display duration event.
 */
package com.zendarel.voiceads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendarel.voiceads.MIGUAdSize;
import com.zendarel.voiceads.image.AdCacheRequest;
import com.zendarel.voiceads.image.AdImageLoader;
import com.zendarel.voiceads.callback.CloseCallback;
import com.zendarel.voiceads.data.DeviceUtil;
import com.zendarel.voiceads.common.AdEnums;
import com.zendarel.voiceads.common.AdLog;

/**
 * 开屏广告view
 */
public class FullScreenAdView extends AdView {

	/**
	 * Assigned only after the base constructor returns, so it is unset during that constructor's
	 * onAttach call; it is used by layoutAd.
	 */
	private float heightRatio;
	private String classTag = "FullScreenAdView";

	public FullScreenAdView(Context context, RelativeLayout adContainer,
							String adUnit, CloseCallback callback, float heightRatio) {

		super(context, adContainer, adUnit, AdEnums.AdType.FULLSCREEN,
				callback);
		this.heightRatio = heightRatio;
	}

	@Override
	public void layoutAd() {

		adContainer.setGravity(Gravity.TOP);

		int heightPixels = DeviceUtil.getScreenHeight(adContext);
		int widthPixels = DeviceUtil.getScreenWidth(adContext);

		// For example, a 1920-pixel screen with ratio 0.8 gives height 1536.
		int height = (int) (heightPixels * heightRatio);
		int width = widthPixels;

		setAdLayout(width, height);
		onAttach();

	}

	@Override
	public boolean isValidSize(MIGUAdSize adSize) {
		return adSize.isSizeValid(MIGUAdSize.FULLSCREEN);
	}

	public void dismiss() {
		closeCallback.onClose();
	}

	/**
	 * attachToActivity
	 */
	@Override
	protected void onAttach() {
		try {
			// The parent check stops the repeated onAttach calls from adding the container twice.
			if (adContainer.getParent() == null) {
				activity.addContentView(adContainer, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			}

		} catch (Exception e) {
			AdLog.notice("Ad_Android_SDK", "FullScreenAdView attachToActivity:" + e.toString());
		}
	}

	/**
	 * 加载关闭按钮icon
	 */
	private void loadCloseIcon(final ImageView closeView) {

		AdCacheRequest imgrequest = new AdCacheRequest();
		imgrequest.setUrl(adInfo.closeIconUrl);
		imgrequest.setCacheType(AdCacheRequest.CacheType.INTERNAL_CACHE);

		AdImageLoader imgLoader = new AdImageLoader(adContext, imgrequest);
		imgLoader.load(new AdImageLoader.ImageCallback() {

			@Override
			public void onLoaded(final Bitmap image, String url) {
				// 在主线程设置关闭按钮图片
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						closeView.setImageBitmap(image);
					}
				});
			}

			@Override
			public void onFailed(String error, AdCacheRequest request) {
				AdLog.error("Ad_Android_SDK", "load image failed :" + error);
			}
		});
	}

	@Override
	public void onPrepare() {

		// Only -1 adds a close button, and a sibling tagged close_widget prevents a duplicate.
		String time = adParams.getParameter("show_time_fullscreen");

		if (time.equals("-1")) {

			ViewGroup contentView = (ViewGroup) getParent();
			for (int i = 0; i < contentView.getChildCount(); i++) {
				if ("close_widget".equals(contentView.getChildAt(i).getTag())) {
					return;
				}
			}

			DisplayMetrics displayMetrics = getResources()
					.getDisplayMetrics();
			float density = displayMetrics.density;
			int minSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
			// The button is a 25 dp square inset by half its size from the top and from the right
			// edge of the shorter screen side. At density 2 with min side 1080, size is 50, offset
			// 25 and leftMargin 1005.
			int right = (int) (25 * density);
			int offset = (int) (right * 0.5);

			ImageView closeImage = new ImageView(adContext);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(right, right);
			params.topMargin = offset;
			params.leftMargin = minSize - right - offset;
			closeImage.setTag("close_widget");
			contentView.addView(closeImage, params);
			loadCloseIcon(closeImage);

			closeImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					close();
				}
			});
		}
	}

	@Override
	public void onLoadComplete() {

		String time = adParams.getParameter("show_time_fullscreen");

		// A non-numeric value leaves 0, which falls outside the range and becomes 5000.
		int date = 0;
		try {
			date = Integer.parseInt(time);
		} catch (NumberFormatException e) {
			AdLog.error("Ad_Android_SDK", "Invalid setting of fullscreen show time!");
			e.printStackTrace();
		}

		if (date != -1) {

			// Durations outside 5000 to 10000 are clamped to 5000; for example, 7000 stays 7000
			// and 3000 becomes 5000. A value of -1 sends no event and reports nothing.
			if (date < 5000 || date > 10000) {

				adCallbackManager.sendEvent(4, 5000);

			} else {

				adCallbackManager.sendEvent(4, date);
			}

			statisticsReporter.reportEvent(0, adInfo.adId, adParams.getAdUnitId());
		}

	}

}
