/*
 * Shows an array of strings as centred text rows built in code. Positions in the disabled set are
 * drawn grey and reported as not enabled, and all other positions are white. Colour, size and
 * padding are applied when a row view is created, while the text is set on every bind.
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

/**
 * 描述：文字ListView的adapter
 */
public final class TextItemAdapter extends BaseAdapter {

    /** 上下文环境变量 **/
    private Context context;

    /** 文字ListView的数据 **/
    private String[] items;

    /** 不可用的 **/
    private HashSet disabledPositions;

    /**
     * @param ctx 上下文
     * @param its  选项
     * @param disabledPositions 不可用排位
     */
    public TextItemAdapter(Context ctx, String[] its, HashSet disabledPositions) {
        super();
        this.context = ctx;
        this.items = its;
        // The set is checked against autoboxed Integer positions, so it only has an effect if it
        // holds Integer values.
        this.disabledPositions = disabledPositions;
    }

    @Override
    public int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null && items.length >= position && position >= 0 ? items[position]
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        if (convertView == null) {
            view = new TextView(context);
            // With no set, every row is white and every position is enabled.
            if (disabledPositions != null) {
                if (disabledPositions.contains(position)) {
                    view.setTextColor(context.getResources().getColor(
                            R.color.gray_color));
                } else {
                    view.setTextColor(context.getResources().getColor(
                            R.color.white_color));
                }
            } else {
                view.setTextColor(context.getResources().getColor(
                        R.color.white_color));
            }

            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            // Converts 8 dp to pixels using the screen density; a density of 2.0 gives 16 px on
            // each side.
            int top = (int) (context.getResources().getDisplayMetrics().density * 8);
            view.setPadding(top, top, top, top);
            view.setGravity(Gravity.CENTER);

        } else {
            view = (TextView) convertView;
        }

        // A null entry leaves the view's current text in place.
        if (items != null && items.length >= position && position >= 0
                && items[position] != null) {
            view.setText(items[position]);
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false makes the list treat the row as not clickable or selectable.
        if (disabledPositions != null && disabledPositions.contains(position)) {
            return false;
        }
        return true;
    }
}
