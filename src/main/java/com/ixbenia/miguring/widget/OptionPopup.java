/*
 * Single-choice dropdown shown under an anchor view: a PopupWindow wrapping a ListView of fixed
 * string options. The popup is built on first show and then reused. The adapter marks the selected
 * row, and a row tap closes the popup and reports the index only when it changed.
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
import com.ixbenia.miguring.adapter.OptionPopupAdapter;

/**
 * 弹出窗口
 */
public final class OptionPopup implements AdapterView.OnItemClickListener {
    private PopupWindow popup;
    private Context context;
    private OptionPopupAdapter adapter;
    private String[] items;
    private OnOptionSelectedListener listener;
    private int selectedIndex;
    private float popupWidth;

    public OptionPopup(Context context, String[] items, float popupWidth) {
        this.context = context;
        this.items = items;
        this.popupWidth = popupWidth;
    }

    public final void showPopup(int defaultIndex, View anchorView) {
        selectedIndex = defaultIndex;
        if (popup == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_option_popupwindow_layout, null);
            ListView listView = (ListView) view.findViewById(R.id.lvItemPopupWindow);
            adapter = new OptionPopupAdapter(context, items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            // Width is the constructor's float truncated to whole pixels; the height wraps the
            // rows, and true makes the window focusable.
            popup = new PopupWindow(view, (int) popupWidth, LayoutParams.WRAP_CONTENT, true);
            popup.setOutsideTouchable(false);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setFocusable(true);
        }
        // Runs on every show, so the highlighted row follows defaultIndex even when the popup is
        // reused.
        adapter.setSelectedIndex(selectedIndex);
        popup.showAsDropDown(anchorView);
    }

    public final void setOptionListener(OnOptionSelectedListener l) {
        this.listener = l;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        popup.dismiss();
        // Tapping the row already selected only closes the popup; e.g. with row 2 selected,
        // tapping 2 sends nothing and tapping 0 reports 0.
        if (selectedIndex != position) {
            selectedIndex = position;
            adapter.setSelectedIndex(selectedIndex);
            if (listener != null) {
                listener.onOptionSelected(position);
            }
        }
    }
}
