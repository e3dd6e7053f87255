/*
 * Inflates a tab indicator at construction and lazily caches its text and icon views so callers
 * can set the label and image.
 */
package com.ixbenia.miguring.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public final class TabIndicatorHolder {

    private View rootView;
    private TextView tabText;
    private ImageView tabIcon;

    /**
     * The context is used only here and is not kept, unlike the list holders.
     */
    public TabIndicatorHolder(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.tab_indicator, null);
    }

    public final TextView getTabText() {
        if (tabText == null) {
            tabText = (TextView) rootView.findViewById(R.id.tvTab);
        }
        return tabText;
    }

    public final ImageView getTabIcon() {
        if (tabIcon == null) {
            tabIcon = (ImageView) rootView.findViewById(R.id.ivTab);
        }
        return tabIcon;
    }

    /**
     * Set once by the constructor; the same view is returned on each call.
     */
    public final View getRootView() {
        return rootView;
    }
}
