/*
 * Holds the icon and label views of one popup option row, plus the OptionPopupAdapter that created
 * it.
 */
package com.ixbenia.miguring.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 选项弹出视图容器
 *
 */
final class OptionViewHolder {

    /**
     * 选择图标
     */
    public ImageView icon;

    /**
     * 选择项标题
     */
    public TextView label;

    /**
     * 外层包装类
     */
    private OptionPopupAdapter owner;

    /**
     * 构造方法
     * @param adapter 选项弹出适配器
     */
    OptionViewHolder(OptionPopupAdapter adapter) {
        this.owner = adapter;
    }
    
}
