/*
 * Callback OptionPopup calls with a new row index, only on change.
 */
package com.ixbenia.miguring.widget;

/**
 * 下拉列表选中接口
 */
public interface OnOptionSelectedListener {
    void onOptionSelected(int selectedIndex);
}
