/*
 * Invisible share step: it reads the share text and link from intent extras and creates and
 * registers the Weibo share API on the application object if it is not there yet. It then hands
 * the client a share info carrying the app logo and always finishes itself.
 */
package com.ixbenia.miguring.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.ixbenia.miguring.MiguRingApplication;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.share.bean.weibo.WeiboConstants;
import com.ixbenia.miguring.share.bean.weibo.WeiboShareInfo;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 分享到新浪微博: initialText 为分享内容, hidenText 为点击打开的链接
 */
public class ShareSinaActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String initialText = getIntent().getStringExtra("initialText");
		String hidenText = getIntent().getStringExtra("hidenText");

		MiguRingApplication app = (MiguRingApplication) getApplication();
		// The API object lives on the application, so later launches reuse it while the field
		// stays set.
		if (app.mWeiboShareAPI == null) {
			app.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WeiboConstants.APP_KEY);
			app.mWeiboShareAPI.registerApp();
		}
		IWeiboShareAPI mWeiboShareAPI = app.mWeiboShareAPI;
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			Toast.makeText(this, "您未安装该分享软件！", Toast.LENGTH_SHORT).show();
		} else {
			WeiboShareInfo wbinfo = new WeiboShareInfo(hidenText, initialText);
			wbinfo.summary = initialText;
			wbinfo.bm = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
			// Clients reporting support level 10351 or higher take the multi-message share; lower
			// levels take the single-message path.
			if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
				wbinfo.toShareMulti(mWeiboShareAPI);
			} else {
				wbinfo.toShare(mWeiboShareAPI);
			}
		}
		// Reached on both branches, so the activity never stays on screen, even when the client is
		// missing.
		finish();
	}
}
