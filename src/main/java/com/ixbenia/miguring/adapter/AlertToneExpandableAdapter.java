/*
 * Two-group expandable list adapter for alert tones. Group 0 always shows one row for the current
 * tone, and group 1 shows one row per row of a MediaStore audio Cursor. getChildView builds each
 * row from getChild, which for group 1 moves the cursor and reads the id, display name, MIME type,
 * file path and duration into a new AlertToneModel. Each row's play state comes from comparing a
 * file path with the static AppConfig.currentFilePath. The cursor, click listener, first tone,
 * default tone and silence flag are set from outside and read on every view build.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.holder.RingtoneItemHolder;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.util.RingtoneUtil;

/**
 * 下拉铃音列表
 */
public final class AlertToneExpandableAdapter extends BaseExpandableListAdapter {

    /** Context */
    private Context context;

    /** 当前正在使用的铃音 */
    private AlertToneModel firstTone;

    /** Cursor */
    private Cursor cursor;

    /** 铃音项名称Format */
    private String nameFormat;

    /**
     * Listener put on every row's ring-tone icon and on group 0's add button; it stays null until
     * setClickListener is called.
     */
    private View.OnClickListener clickListener;

    /**
     * Group 0 uses this only when firstTone is null and silence is allowed, as the tone that row
     * stands for.
     */
    private AlertToneModel systemDefaultTone;

    /**
     * When false, an empty group 0 shows the silence label whatever systemDefaultTone holds.
     */
    private boolean silenceAllowed;

    /**
     * 构造函数
     * 
     * @param context
     *            Context
     * @param firstTone
     *            当前正在使用的信息
     * @param cursor
     *            Cursor
     */
    public AlertToneExpandableAdapter(Context context, AlertToneModel firstTone, Cursor cursor) {
        this.context = context;
        this.firstTone = firstTone;
        this.cursor = cursor;
        nameFormat = context.getResources().getString(R.string.ring_tone_name_format);
    }

    /**
     * 获得子元素
     * 
     * @param groupPosition
     *            父元素下标
     * @param childPosition
     *            子元素下标
     * @return 子元素
     */
    @Override
    public final AlertToneModel getChild(int groupPosition, int childPosition) {

        AlertToneModel item = null;
        // Group 0 ignores childPosition and returns firstTone, which may be null; getChildView
        // turns that null into the silence or default row.
        if (groupPosition == 0) {
            item = firstTone;
        } else if (null != cursor && !cursor.isClosed()) {
            // childPosition comes from getChildrenCount, which is the cursor's count, so it falls
            // within 0..count-1.
            cursor.moveToPosition(childPosition);
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String name = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            String type = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));

            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            // The columns land in differently named fields: display name in singer, MIME type in
            // album, file path in author and duration in type; getChildView reads them back
            // through the same fields.
            item = new AlertToneModel();
            item.setId(id);
            item.setSinger(name);
            item.setAlbum(type);
            item.setAuthor(url);
            item.setType(duration);
        }

        return item;

    }

    /**
     * Replacing the cursor does not notify the list, so notifyDataSetChanged must follow for
     * counts and rows to refresh.
     */
    public final void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public final void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public final void setFirstTone(AlertToneModel firstTone) {
        this.firstTone = firstTone;
    }

    public final void setSilenceAllowed(boolean silenceAllowed) {
        this.silenceAllowed = silenceAllowed;
    }

    public final void setSystemDefaultTone(AlertToneModel systemDefaultTone) {
        this.systemDefaultTone = systemDefaultTone;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    /**
     * 获得子视图
     * 
     * @param groupPosition
     *            父元素下标
     * @param childPosition
     *            子元素下标
     * @param isLastChild
     *            是否是最后一个视图
     * @param convertView
     *            视图
     * @param parent
     *            视图容器
     * @return 子视图
     */
    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        RingtoneItemHolder itemHolder;
        // A new RingtoneItemHolder is created only when there is no view to recycle, and it is
        // stored as the view tag for reuse.
        if (convertView == null) {
            itemHolder = new RingtoneItemHolder(context, 3);
            convertView = itemHolder.getItemView();
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (RingtoneItemHolder) convertView.getTag();
        }

        // Position styling: a lone child gets 19; otherwise the first gets 16, the last 18 and the
        // rest 17, so three children at 0, 1 and 2 get 16, 17 and 18.
        if (getChildrenCount(groupPosition) == 1) {
            itemHolder.setItemPosition(19);
        } else if (childPosition == 0) {
            itemHolder.setItemPosition(16);
        } else if (childPosition == getChildrenCount(groupPosition) - 1) {
            itemHolder.setItemPosition(18);
        } else {
            itemHolder.setItemPosition(17);
        }

        AlertToneModel item = getChild(groupPosition, childPosition);

        if (item != null) {
            if (item.getSinger() != null && !item.getSinger().equals("")) {
                // 去掉文件扩展名
                int i = item.getSinger().lastIndexOf(".");
                String name = i >= 0 ? item.getSinger().substring(0, i) : item.getSinger();
                itemHolder.getTitleView().setText(String.format(nameFormat, name));
            } else {
                itemHolder.getTitleView().setText("");
            }
            itemHolder.getDescView().setText(
                    "时长:" + RingtoneUtil.formatDuration(item.getType()));
            itemHolder.getDescView().setVisibility(View.VISIBLE);
            itemHolder.getRingtoneIcon().setOnClickListener(clickListener);
            // The icon tag is the text "group,child", for example "1,4" for the fifth cursor row.
            itemHolder.getRingtoneIcon().setTag(groupPosition + "," + childPosition);
            // State 2 when the row's path equals currentFilePath, otherwise 3 for a non-empty path
            // and 4 when there is none.
            if (AppConfig.currentFilePath != null
                    && AppConfig.currentFilePath.equals(item.getAuthor())) {
                itemHolder.setPlayState(2);
            } else {
                if (item.getAuthor() != null && !"".equals(item.getAuthor())) {
                    itemHolder.setPlayState(3);
                } else {
                    itemHolder.setPlayState(4);
                }
            }
        } else if (groupPosition == 0) {
            // A null item in group 0 means there is no current tone. The row shows silence with
            // state 4 unless silence is allowed and a default tone exists; then it shows the
            // default-tone label and compares that tone's path with currentFilePath.
            itemHolder.getDescView().setVisibility(View.GONE);
            itemHolder.getRingtoneIcon().setOnClickListener(clickListener);
            itemHolder.getRingtoneIcon().setTag(groupPosition + "," + childPosition);
            if (!silenceAllowed) {
                itemHolder.getTitleView().setText(R.string.silence);
                itemHolder.setPlayState(4);
            } else if (systemDefaultTone == null) {
                itemHolder.getTitleView().setText(R.string.silence);
                itemHolder.setPlayState(4);
            } else {
                itemHolder.getTitleView().setText(R.string.system_default_alert_tone);
                if (AppConfig.currentFilePath != null
                        && AppConfig.currentFilePath.equals(systemDefaultTone.getAuthor())) {
                    itemHolder.setPlayState(2);
                } else {
                    itemHolder.setPlayState(3);
                }
            }

        }

        return convertView;
    }

    /**
     * 获得子元素的长度
     * 
     * @param groupPosition
     *            父元素下标
     * @return 子元素长度
     */
    @Override
    public final int getChildrenCount(int groupPosition) {
        int childCount = 0;
        if (groupPosition == 0) {
            // 当前铃音组总显示一项，无铃音时显示静音或系统默认
            childCount = 1;
        } else if (groupPosition == 1) {

            // A null or closed cursor counts as zero rows, which matches getChild returning null
            // in that case.
            childCount = (cursor != null && !cursor.isClosed()) ? cursor.getCount() : 0;
        }
        return childCount;
    }

    /**
     * 获得父元素
     * 
     * @param groupPosition
     *            父元素下标
     * @return 父元素
     */
    @Override
    public final Object getGroup(int groupPosition) {
        return null;
    }

    /**
     * 获得父元素个数
     * 
     * @return 父元素个数
     */
    @Override
    public final int getGroupCount() {
        return 2;
    }

    /**
     * 获取父列表项的ID
     * 
     * @param groupPosition
     *            父列表ID
     * @return ID
     */
    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 获取父列表项的view
     * 
     * @param groupPosition
     *            父列表
     * @param isExpanded
     *            是否展开
     * @param convertView
     *            视图
     * @param parent
     *            视图容器
     * @return 列表项视图
     */
    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_item_layout, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.ringtone_list_firsttitle_tv);

        TextView title2 = (TextView) convertView.findViewById(R.id.ringtone_list_secondTitle_tv);

        Button addButton = (Button) convertView.findViewById(R.id.ringtone_list_first_btn);

        // Only group 0 shows the add button, wired to the same listener as the row icons.
        if (groupPosition == 0) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setText("");
            addButton.setBackgroundResource(R.drawable.icon_add_music);
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(clickListener);
        } else {
            addButton.setVisibility(View.GONE);
        }

        if (groupPosition == 0) {
            title2.setVisibility(View.INVISIBLE);
            title.setText(R.string.current_zhenling);
        } else if (groupPosition == 1) {
            title2.setVisibility(View.VISIBLE);
            // The header count is the live cursor count, so a cursor of 12 rows puts "12" into the
            // format string.
            int count = getChildrenCount(1);

            String countFormat = context.getString(R.string.format_tone_count);
            title2.setText(String.format(countFormat, count + ""));
            title.setText(R.string.unused_zhenling);
        }
        return convertView;
    }

    @Override
    public final boolean hasStableIds() {

        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

}
