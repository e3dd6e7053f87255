/*
 * Flat list adapter that renders WindVaneModel items into WindVaneItemHolder rows. The title shows
 * the model's name, the description fills descFormat with its icon and description values, and the
 * update-time view shows its url. A row counts as playing only when AppConfig.currentFilePath
 * matches the model's remark and AppConfig.currentTone matches its name.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.holder.WindVaneItemHolder;
import com.ixbenia.miguring.model.WindVaneModel;

import java.util.List;

/**
 * wind vane adapter
 */
public final class WindVaneListAdapter extends BaseAdapter {

    /** 上下文 */
    private Context context;

    /** 铃音数据容器 */
    private List items;

    /** 按钮点击事件 */
    private View.OnClickListener clickListener;

    /**
     * Two-argument format string, loaded once from resources in the constructor.
     */
    private String descFormat;

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     * @param items
     *            数据容器
     */
    public WindVaneListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        descFormat = context.getString(R.string.wind_vane_desc_format);
    }

    public final WindVaneModel getModel(int position) {
        // Positions at or past the end give null, and so does every position when the list is
        // null.
        return position < getCount() ? (WindVaneModel) items.get(position) : null;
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
        // Replacing the list does not refresh the view, so notifyDataSetChanged must follow.
        this.items = items;
    }

    @Override
    public final int getCount() {

        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {

        return position < getCount() ? (WindVaneModel) items.get(position) : null;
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
        WindVaneItemHolder itemHolder;
        if (convertView == null) {
            itemHolder = new WindVaneItemHolder(context);
            convertView = itemHolder.getItemView();
            convertView.setTag(itemHolder);
        }

        // The holder is read back from the tag on every call, covering both new and recycled
        // views.
        itemHolder = (WindVaneItemHolder) convertView.getTag();

        WindVaneModel model = null;

        if (position < getCount()) {
            model = (WindVaneModel) items.get(position);
        }

        if (model != null) {
            itemHolder.getTitleView().setText(model.getName());
            // getIcon() fills the first format argument and getDescription() the second.
            itemHolder.getDescView().setText(
                    String.format(descFormat, model.getIcon(), model.getDescription()));
            itemHolder.getUpdateTimeView().setText(model.getUrl());
        }

        // A single row gets style 19; otherwise the first gets 16, the last 18 and the middle 17,
        // so five rows get 16, 17, 17, 17 and 18.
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
        // The icon tag is the row position as an Integer, which getModel can turn back into the
        // item.
        itemHolder.getRingtoneIcon().setTag(position);

        // A matching remark is not enough on its own: a tone with the same path but a different
        // currentTone name shows state 3, not 2.
        if (AppConfig.currentFilePath != null
                && AppConfig.currentFilePath.equals(model.getRemark())
                && AppConfig.currentTone != null && AppConfig.currentTone.equals(model.getName())) {
            itemHolder.setPlayState(2);
        } else {
            // State 3 marks a non-empty remark and state 4 a null or empty one.
            if (model.getRemark() != null && !"".equals(model.getRemark())) {
                itemHolder.setPlayState(3);
            } else {
                itemHolder.setPlayState(4);
            }

        }

        return convertView;
    }

}
