/*
 * Flat list adapter that renders a list of ColorRingModel items into RingtoneItemHolder rows,
 * using holder style 2 or 1 according to the twoLine flag. Each row's title is the album text
 * passed through nameFormat and its description is the cover URL. Its play state comes from
 * comparing the model's share URL with AppConfig.currentFilePath. The list and the click listener
 * can be swapped after construction.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.holder.RingtoneItemHolder;
import com.ixbenia.miguring.model.ColorRingModel;

import java.util.List;

/**
 * 铃音列表adapter
 */
public final class ColorRingListAdapter extends BaseAdapter {
    /** Context */
    private Context context;

    /**
     * Read only when no convertView is available, to pick holder style 2 when true and style 1
     * when false.
     */
    private boolean twoLine;

    /** 铃音项名称Format */
    private String nameFormat;

    /** 铃音数据容器 */
    private List items;

    /** 按钮点击事件 */
    private View.OnClickListener clickListener;

    /** 构造函数 */
    public ColorRingListAdapter(Context context, List items, boolean twoLine) {
        this.context = context;
        this.items = items;
        this.twoLine = twoLine;
        nameFormat = context.getString(R.string.ring_tone_name_format);
    }

    public final ColorRingModel getModel(int position) {
        // Positions at or past getCount() give null instead of reaching the list, and a null list
        // makes every call give null.
        return position < getCount() ? (ColorRingModel) items.get(position) : null;
    }

    /**
     * 设置点击事件
     * 
     * @param clickListener
     *            点击事件
     */
    public final void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置铃音列表项数据
     * 
     * @param items
     *            铃音数据容器
     */
    public final void setItems(List items) {
        // Does not notify the list; notifyDataSetChanged must follow a replacement.
        this.items = items;
    }

    @Override
    public final int getCount() {

        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {

        return position < getCount() ? (ColorRingModel) items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {

        return position;
    }

    /**
     * 获得项视图
     * 
     * @param position
     *            下标
     * @param convertView
     *            View
     * @param parent
     *            ViewGroup
     * @return 项View
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RingtoneItemHolder itemHolder;
        if (convertView == null) {
            if (twoLine) {
                itemHolder = new RingtoneItemHolder(context, 2);
            } else {
                itemHolder = new RingtoneItemHolder(context, 1);
            }
            convertView = itemHolder.getItemView();
            convertView.setTag(itemHolder);
        }

        // The holder is always read back from the tag, whether the view was just built or
        // recycled.
        itemHolder = (RingtoneItemHolder) convertView.getTag();

        ColorRingModel model = null;

        if (position < getCount()) {
            model = (ColorRingModel) items.get(position);
        }

        if (model != null) {
            itemHolder.getTitleView().setText(String.format(nameFormat, model.getAlbum()));
            itemHolder.getDescView().setText(model.getCoverUrl());
        }

        // A single row gets style 19; otherwise the first gets 16, the last 18 and the others 17.
        if (getCount() == 1) {
            itemHolder.setItemPosition(19);
        } else if (position == 0) {
            itemHolder.setItemPosition(16);
        } else if (position == getCount() - 1) {
            itemHolder.setItemPosition(18);
        } else {
            itemHolder.setItemPosition(17);
        }
        itemHolder.getRingtoneIcon().setOnClickListener(clickListener);
        // The icon tag is the row position as an Integer, from which getModel can recover the
        // item.
        itemHolder.getRingtoneIcon().setTag(position);

        // State 2 when the share URL matches currentFilePath, 3 when it is another non-empty URL,
        // and 4 when it is empty or null.
        if (AppConfig.currentFilePath != null && model.getShareUrl() != null
                && model.getShareUrl().equals(AppConfig.currentFilePath)) {
            itemHolder.setPlayState(2);
        } else {
            if (model.getShareUrl() != null && !"".equals(model.getShareUrl())) {
                itemHolder.setPlayState(3);
            } else {
                itemHolder.setPlayState(4);
            }

        }

        return convertView;
    }

}
