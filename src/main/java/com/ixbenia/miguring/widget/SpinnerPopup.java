/*
 * Dropdown list in a PopupWindow, filled from a string-array resource or a given array, with an
 * optional set of checked items for multi-choice rows. The window, adapter, background color and
 * click listener are all fixed when show first builds it. dismiss discards the window, so the next
 * show rebuilds it with the current settings.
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
import com.ixbenia.miguring.adapter.TextItemAdapter;

import java.util.HashSet;

/**
 * 下拉列表对话框
 */
public final class SpinnerPopup {
    private Context context;
    private PopupWindow popup;
    private TextItemAdapter adapter;
    private String[] items;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * 动画样式
     */
    private int animStyle;
    /**
     * 多选时，选中的选项
     */
    private HashSet checkedItems;
    /**
     * Applied only after setBackgroundColor was called, as tracked by hasBackground; otherwise the
     * layout's own background stays.
     */
    private int backgroundColor = -1;
    private boolean hasBackground;

    public SpinnerPopup(Context context, int resId, int selectedIndex) {
        this.context = context;
        this.items = context.getResources().getStringArray(resId);
        this.animStyle = R.style.spinnerWindowAnim;
    }

    /**
     * 多选构造函数
     */
    public SpinnerPopup(Context context, String[] data, int style, HashSet checked) {
        this.context = context;
        this.items = data;
        this.animStyle = style;
        // The set is handed to the adapter when the popup is built.
        checkedItems = checked;
    }

    public final void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // Nulled even when the popup is not showing, which forces a rebuild on the next show.
        popup = null;
    }

    /**
     * Takes effect at the next build; an already built popup keeps its old color until dismiss.
     */
    public final void setBackgroundColor(int color) {
        this.backgroundColor = color;
        hasBackground = true;
    }

    public final void show(View anchorView) {
        if (popup == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.spinner_window_layout, null);
            ListView listView = (ListView) view.findViewById(R.id.spinner_listView);
            adapter = new TextItemAdapter(context, items, checkedItems);
            if (hasBackground) {
                listView.setBackgroundColor(backgroundColor);
            }
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            // The width comes from a dimension resource in pixels, not from the anchor.
            int scWidth = context.getResources().getDimensionPixelSize(R.dimen.crbt_settime_popwindow_width);
            popup = new PopupWindow(view, scWidth, LayoutParams.WRAP_CONTENT, true);
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setFocusable(true);
            popup.setAnimationStyle(animStyle);
        }

        // Shifts the list 2 pixels up, so it overlaps the anchor's bottom edge.
        popup.showAsDropDown(anchorView, 0, -2);
        popup.update();
    }

    /**
     * Must be set before the popup is built, because show passes the listener to the ListView only
     * at that point.
     */
    public final void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }
}
