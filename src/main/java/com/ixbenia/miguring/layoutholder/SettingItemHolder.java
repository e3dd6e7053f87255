/*
 * Wraps an already-inflated setting row view and hands out its logo, title, trailing image and
 * bottom divider, each looked up by id on first request and cached in a field so later calls skip
 * the view-tree search.
 */
package com.ixbenia.miguring.layoutholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public class SettingItemHolder {

	/**
	 * Row view passed in by the caller; every getter searches beneath it, so it must already
	 * contain the setting item ids.
	 */
	private View mContentView;

	private ImageView ivSettingLogo;

	private ImageView ivSettingEnd;

	private TextView tvSettingTitle;

	private View bottomLine;

	public SettingItemHolder(View cv) {
		mContentView = cv;
	}

	public View getContentView() {
		return mContentView;
	}

	public ImageView getIvSettingLogo() {
		if (ivSettingLogo == null) {
			ivSettingLogo = (ImageView) getContentView().findViewById(
					R.id.ivSettingItemLogo);
		}
		return ivSettingLogo;
	}

	public TextView getTvSettingTitle() {
		if (tvSettingTitle == null) {
			tvSettingTitle = (TextView) getContentView().findViewById(
					R.id.tvSettingItemTitle);
		}
		return tvSettingTitle;
	}

	public ImageView getIvSettingEnd() {
		if (ivSettingEnd == null) {
			ivSettingEnd = (ImageView) getContentView().findViewById(
					R.id.ivSettingItemEnd);
		}
		return ivSettingEnd;
	}

	public View getBottomLine() {
		if (bottomLine == null) {
			bottomLine = getContentView().findViewById(R.id.settingBottomLine);
		}
		return bottomLine;
	}

}
