/*
 * Forwards adapter change notifications to an AutoSwitchView: each onChanged rebuilds its pages
 * through changeViewData, and invalidation does nothing extra.
 */
package com.ixbenia.miguring.widget.loopview;

import android.database.DataSetObserver;

public class SwitchAdapterObserver extends DataSetObserver {

	public static String ACTIVITY_TAG = "DataSetObserverE";
	private AutoSwitchView mAutoSwitchView = null;

	public SwitchAdapterObserver(AutoSwitchView switchView) {
		this.mAutoSwitchView = switchView;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		mAutoSwitchView.changeViewData();
	}

	@Override
	public final void onInvalidated() {
		super.onInvalidated();
	}
}
