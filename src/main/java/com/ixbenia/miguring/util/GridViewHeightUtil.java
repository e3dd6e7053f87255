/*
 * Sets a list's or grid's layout height to the total of its measured items so it shows all of them
 * inside a scrolling parent. Both methods take views from the adapter, measure them without
 * constraints, and write the sum into the existing layout params. A missing adapter leaves the
 * height as it was.
 */
package com.ixbenia.miguring.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 嵌在ScrollView中的列表和网格按全部子项的高度撑开
 */
public final class GridViewHeightUtil {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each item reports its
			// natural height regardless of the list's width.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between items: 3 items of 50 with a divider of 2 give 150 + 2 × 2 =
		// 154.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		// A non-positive column count falls back to one, so every item is then measured as its own
		// row.
		int columns = gridView.getNumColumns() > 0 ? gridView.getNumColumns() : 1;
		int totalHeight = 0;
		// Only the first item of each row is measured, stepping by the column count. 7 items in 3
		// columns measure items 0, 3 and 6, giving three rows.
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, gridView);
			item.measure(0, 0);
			// Spacing is added once per row, including the last, so 3 rows of 100 with spacing 10
			// give 330.
			totalHeight += item.getMeasuredHeight() + gridView.getVerticalSpacing();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		gridView.setLayoutParams(params);
	}
}
