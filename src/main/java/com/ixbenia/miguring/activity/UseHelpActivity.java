/*
 * Help screen that renders the help text and a website link from HTML string resources, and shows
 * the client version taken from Constants.CLIENT_VERSION.
 */
package com.ixbenia.miguring.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;

/**
 * 使用帮助
 */

public class UseHelpActivity extends BasicActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_help_activity);
		
		setActivityTitleType(1);
		
		setShowBackButton(true);
		
		setTitleName(R.string.useHelp);
		
		TextView tv = (TextView)findViewById(R.id.use_help_tv);
		// fromHtml runs twice: the inner call turns the resource's escaped markup into literal
		// tags, and the outer call parses those tags into styled text.
		tv.setText(Html.fromHtml(Html.fromHtml(getString(R.string.use_help_content)).toString()));
		
		initWeidght();
		
	}
	
	
	private void initWeidght(){
		TextView websiteTv = (TextView) findViewById(R.id.about_us_websiteTv);
		websiteTv.setText(Html.fromHtml(Html.fromHtml(getString(R.string.about_website)).toString()));
		// LinkMovementMethod makes the links in the website text clickable.
		websiteTv.setMovementMethod(LinkMovementMethod.getInstance());
		websiteTv.setLinkTextColor(getResources().getColor(R.color.light_blue_color));
		
		TextView versionTv = (TextView) findViewById(R.id.about_us_versionTv);
		
		// Keeps only the text after the last '-'. For "abc-1.2" this gives "1.2". With no '-',
		// lastIndexOf returns -1, so the whole string is kept.
		String version = Constants.CLIENT_VERSION.substring(Constants.CLIENT_VERSION.lastIndexOf("-")+1);
		String versins = String.format(getResources().getString(R.string.about_version), version);
		versionTv.setText(Html.fromHtml(Html.fromHtml(versins).toString()));
	}
}
