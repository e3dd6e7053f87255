/*
 * Lists time-based color ring settings, one CRBTSettingsModel per row shown through a
 * SetTimeItemHolder. Each row shows the setting's time, its ring albums formatted with a string
 * resource and joined by commas, and a menu button whose tag is the row position. All menu buttons
 * share one SetTimeMenuClickListener built with this adapter, and each row gets a style value by
 * its place in the list.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.holder.SetTimeItemHolder;
import com.ixbenia.miguring.model.CRBTSettingsModel;
import com.ixbenia.miguring.model.ColorRingModel;

import java.util.Iterator;
import java.util.List;

/**
 * 描述：设置彩铃列表适配器
 */
public final class RingToneListAdapter extends BaseAdapter {

    /** 上下文环境变量 **/
    Context context;

    /** 数据 **/
    private List models;

    /** 时间菜单点击监听 **/
    private android.view.View.OnClickListener clickListener;

    /** 铃音名称格式 **/
    private String nameFormat;

    /**
     * @param ctx
     *            上下文
     * @param models
     *            铃音数据
     */
    public RingToneListAdapter(Context ctx, List models) {
        super();
        this.context = ctx;
        this.models = models;
        this.clickListener = new SetTimeMenuClickListener(this);
        // The format is read once here and applied to each album name whenever rows are bound.
        this.nameFormat = ctx.getString(R.string.ring_tone_name_format);
    }

    @Override
    public int getCount() {
        return models != null ? models.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position < getCount() ? (CRBTSettingsModel) models
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SetTimeItemHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SetTimeItemHolder(this.context);
            convertView = viewHolder.getItemView();
            convertView.setTag(viewHolder);
        }
        viewHolder = (SetTimeItemHolder) convertView.getTag();

        CRBTSettingsModel setting = position < getCount() ? (CRBTSettingsModel) models
                .get(position) : null;

        if (setting != null) {
            viewHolder.getTimeView().setText(setting.getTime()); // 出现时间

            TextView tone = viewHolder.getNameView(); // 彩铃名称
            List ringtones = setting.getRings();

            // Fallback text for a setting whose ring list is null or empty.
            String title = "未设置彩铃";
            if (ringtones != null && !ringtones.isEmpty()) {
                StringBuilder buffer = new StringBuilder();
                // Each album is formatted and followed by a comma, and the trailing comma is then
                // deleted; rings with albums X and Y give format(X) + "," + format(Y). The
                // non-empty check above guarantees there is a comma to delete.
                for (Iterator it = ringtones.iterator(); it.hasNext();) {
                    ColorRingModel ring = (ColorRingModel) it.next();
                    buffer.append(String.format(nameFormat, ring.getAlbum()));
                    buffer.append(",");
                }
                buffer.deleteCharAt(buffer.length() - 1);
                title = buffer.toString();
            }

            tone.setText(title);

            // The position tag lets the shared listener find which setting's menu was pressed.
            viewHolder.getMenuButton().setTag(position); // 更多按钮
            viewHolder.getMenuButton().setOnClickListener(clickListener); // 按钮
        }

        // Style values: a single row gets 19, the first of several 16, the last 18 and all others
        // 17.
        if (this.getCount() == 1) {
            viewHolder.setPosition(19);
        } else if (position == 0) {
            viewHolder.setPosition(16);
        } else if (position == getCount() - 1) {
            viewHolder.setPosition(18);
        } else {
            viewHolder.setPosition(17);
        }

        return convertView;
    }

}
