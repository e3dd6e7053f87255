/*
 * Shows an array of strings as centred 18dp text rows, for example in a drop-down list. Positions
 * listed in the given set are drawn gray and reported as disabled, so the list ignores taps on
 * them; all other rows are drawn white.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbenia.miguring.R;

import java.util.HashSet;

public class SpinnerWindowAdapter extends BaseAdapter {
	private Context context;
	private String[] data;
	/**
	 * Positions that can't be picked; null means every row is enabled.
	 */
	private HashSet<Integer> cantClickSet;

	public SpinnerWindowAdapter(Context context, String[] data, HashSet<Integer> set) {
		this.context = context;
		this.data = data;
		cantClickSet = set;
	}

	@Override
	public int getCount() {
		return data != null ? data.length : 0;
	}

	@Override
	public String getItem(int position) {
		return (data != null && data.length > position && position >= 0) ? data[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Color, size, padding and gravity are set only here, when a new TextView is made; a
		// recycled view goes straight on to the text step below.
		if (convertView == null) {
			convertView = new TextView(context);
			if (cantClickSet != null) {
				if (cantClickSet.contains(position))
					 ((TextView) convertView).setTextColor(context.getResources().getColor(R.color.gray_color));
				else
					 ((TextView) convertView).setTextColor(context.getResources().getColor(R.color.white_color));
			}else
				 ((TextView) convertView).setTextColor(context.getResources().getColor(R.color.white_color));
			((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			float scale = context.getResources().getDisplayMetrics().density;
			// Converts 8dp to pixels and truncates the result: a density of 1.5 gives 12 px, and
			// 2.0 gives 16 px.
			int padding = (int)(8 * scale);
			((TextView) convertView).setPadding(padding, padding, padding, padding);
			((TextView) convertView).setGravity(Gravity.CENTER);
		}
		// A null array or an out-of-range position gives a null item, and the text is then left as
		// it was.
		if (getItem(position) != null) {
			((TextView) convertView).setText(getItem(position));
		}
		return convertView;
	}

	/**
	 * Replaces the array without calling notifyDataSetChanged, so the caller has to notify the
	 * list.
	 */
	public void setData(String[] data) {
		this.data = data;
	}

	@Override
	public boolean isEnabled(int position) {
		if (cantClickSet != null && cantClickSet.contains(position))
			return false;
		return true;
	}
}
