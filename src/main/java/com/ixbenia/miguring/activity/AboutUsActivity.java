/*
 * Shows the about screen: a title bar with a back button, a clickable website link in light blue,
 * and a version line whose number is cut out of AppConfig.userAgent.
 */
package com.ixbenia.miguring.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;

public class AboutUsActivity extends BasicActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		setTitleStyle(1);
		enableBackButton(true);
		setTitleRes(R.string.aboutus);
		TextView aboutWebsiteTv=(TextView)findViewById(R.id.about_us_websiteTv);
		
		// The text is parsed twice: the first pass turns escaped markup such as &lt;a&gt; into
		// literal tags, and the second turns those tags into links that LinkMovementMethod makes
		// clickable.
		aboutWebsiteTv.setText(Html.fromHtml(Html.fromHtml(getString(R.string.about_website)).toString()));
		aboutWebsiteTv.setMovementMethod(LinkMovementMethod.getInstance());
		aboutWebsiteTv.setLinkTextColor(getResources().getColor(R.color.light_blue_color));
		
		TextView aboutVersionTv=(TextView)findViewById(R.id.about_us_versionTv);
		
		Resources r=getResources();
		// Keeps the text after the last hyphen, so "x-y-2.1" gives "2.1"; with no hyphen the start
		// index is 0 and the whole string is used.
		String version=AppConfig.userAgent.substring(AppConfig.userAgent.lastIndexOf("-")+1);
		aboutVersionTv.setText(Html.fromHtml(Html.fromHtml(String.format(r.getString(R.string.about_version), version)).toString()));
	}

}
