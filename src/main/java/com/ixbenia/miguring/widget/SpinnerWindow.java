/*
 * Shows a list of strings in a drop-down PopupWindow anchored under a view, and reports taps
 * through an AdapterView item click listener. The popup and its adapter are built lazily on the
 * first showSpinnerWindow call and reused until dismiss drops the popup. The listener and
 * background color are read only while building, so set them before the first show or after a
 * dismiss. Item positions in the optional set are handed to the adapter as not clickable.
 */
package com.ixbenia.miguring.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.SpinnerWindowAdapter;

import java.util.HashSet;

public class SpinnerWindow {
	private Context mActivity;
	private PopupWindow popupWindow;
	private AdapterView.OnItemClickListener itemClickListener;

	private String[] listData;
	private int styleId;
	private SpinnerWindowAdapter adapter;
	/**
	 * Only applied when useCustomColor is true, so the -1 default is never used as a color on its
	 * own.
	 */
	private int itemBackColor = -1;
	private boolean useCustomColor;
	private HashSet<Integer> cantClickSet;

	public SpinnerWindow(Context mActivity, int StringsId, int styleId) {
		this.mActivity = mActivity;
		listData = mActivity.getResources().getStringArray(StringsId);
		this.styleId = styleId;
	}

	public SpinnerWindow(Context mActivity, String[] data, int styleId,
			HashSet<Integer> set) {
		this.mActivity = mActivity;
		this.listData = data;
		this.styleId = styleId;
		this.cantClickSet = set;
	}

	/**
	 * Width comes from a dimension resource while height wraps the list; the popup is focusable so
	 * it takes key and touch input first.
	 */
	private PopupWindow createSpinnerWindow() {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.spinner_window_layout, null);
		ListView lv = (ListView) view.findViewById(R.id.spinner_listView);

		adapter = new SpinnerWindowAdapter(mActivity, listData, cantClickSet);
		if (useCustomColor) {
			lv.setBackgroundColor(itemBackColor);
		}
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(itemClickListener);
		int popWindoWidth = mActivity.getResources().getDimensionPixelSize(
				R.dimen.crbt_settime_popwindow_width);
		PopupWindow popupWindow = new PopupWindow(view, popWindoWidth,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);

		// A background drawable is set together with outside-touchable so taps outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(styleId);
		return popupWindow;
	}

	public void showSpinnerWindow(View focusView) {
		if (popupWindow == null)
			popupWindow = createSpinnerWindow();
		// Places the popup 2 pixels above the anchor's bottom edge.
		popupWindow.showAsDropDown(focusView, 0, -2);
		popupWindow.update();
	}

	/**
	 * Needs the adapter created by a prior showSpinnerWindow call; dismiss does not clear the
	 * adapter field, so this still reaches the last built list.
	 */
	public void setStringList(String[] strings) {
		listData = strings;
		adapter.setData(listData);
		adapter.notifyDataSetChanged();
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
		popupWindow = null;
	}

	public AdapterView.OnItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(
			AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setItemBackColor(int color) {
		itemBackColor = color;
		useCustomColor = true;
	}
}
