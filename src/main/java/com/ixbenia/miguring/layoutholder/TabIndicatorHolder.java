/*
 * Inflates the tab indicator layout once at construction and exposes its label, icon and red image
 * views, each found on first access and then cached; getmView returns the root for the caller to
 * attach.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public class TabIndicatorHolder {
	private View mView;

	private TextView tvTabLabel;

	private ImageView ivTabIcon;

	private ImageView ivRed;

	public TabIndicatorHolder(Context context) {
		// No parent is given, so the inflated view stays unattached until the caller adds it to a
		// hierarchy.
		mView = LayoutInflater.from(context).inflate(R.layout.tab_indicator,
				null);

	}

	public TextView getTvTabLabel() {
		if (tvTabLabel == null) {
			tvTabLabel = (TextView) mView.findViewById(R.id.tvTab);
		}
		return tvTabLabel;
	}

	public ImageView getIvTabIcon() {
		if (ivTabIcon == null) {
			ivTabIcon = (ImageView) mView.findViewById(R.id.ivTab);
		}
		return ivTabIcon;
	}

	public ImageView getIvRed() {
		if (ivRed == null) {
			ivRed = (ImageView) mView.findViewById(R.id.ivRed_tab);
		}
		return ivRed;
	}

	public View getmView() {
		return mView;
	}

}
