/*
 * Two-group expandable adapter: group 0 lists the cycleList entries and group 1 the unusedList
 * entries, and getChild resolves each key through modelMap to a ColorRingModel. Rows adapt to the
 * owning Context: in ChangeCRBTActivity the arrow icon gets a move or add image and the shared
 * listener, while in MyRingMainActivity the ring-tone icon gets the listener. Each wired icon
 * carries its group and child positions as tags under R.string.close and R.string.delete, which
 * AdapterButtonClickListener reads back.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.ChangeCRBTActivity;
import com.ixbenia.miguring.activity.MyRingMainActivity;
import com.ixbenia.miguring.holder.RingtoneItemHolder;
import com.ixbenia.miguring.model.ColorRingModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下拉铃音列表
 */
public final class RingToneExpandableAdapter extends BaseExpandableListAdapter {

    /** 当前循环播放列表 */
    private java.util.ArrayList cycleList;

    /** 未使用播放列表 */
    private java.util.ArrayList unusedList;

    /** 铃音数据结构 */
    private HashMap modelMap;

    /** Context */
    Context context;

    /** 加号按钮图标 */
    private Drawable addIcon;

    /** 铃音图标 */
    private Drawable musicIcon;

    /** 移动按钮图标 */
    private Drawable moveIcon;

    /** 铃音项名称Format */
    private String nameFormat;

    /** 按钮点击事件 */
    private View.OnClickListener buttonListener = new AdapterButtonClickListener(this);

    /**
     * 构造函数
     * 
     * @param modelMap
     *            铃音数据结构
     * @param cycleList
     *            当前循环播放列表
     * @param unusedList
     *            未使用播放列表
     * @param context
     *            Context
     */
    public RingToneExpandableAdapter(HashMap modelMap, ArrayList cycleList, ArrayList unusedList,
            Context context) {
        // The lists and the map are kept by reference, so later changes the caller makes to them
        // appear on the next redraw after the list is notified.
        this.modelMap = modelMap;
        this.cycleList = cycleList;
        this.unusedList = unusedList;
        this.context = context;
        nameFormat = context.getResources().getString(R.string.ring_tone_name_format);
        // Icons are loaded once here and shared by every row.
        addIcon = context.getResources().getDrawable(R.drawable.icon_add);
        musicIcon = context.getResources().getDrawable(R.drawable.icon_music);
        moveIcon = context.getResources().getDrawable(R.drawable.icon_move);
    }

    /**
     * 设置铃音数据结构
     * 
     * @param modelMap
     *            铃音数据结构
     */
    public final void setModelMap(HashMap modelMap) {
        // Swapping the map does not refresh the views; rows keep their old models until the list
        // is notified.
        this.modelMap = modelMap;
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
    public final Object getChild(int groupPosition, int childPosition) {

        ColorRingModel item = null;
        if (groupPosition == 0) {
            // The lookup runs from key to model: a key missing from modelMap gives null, a
            // childPosition outside the list throws from ArrayList.get, and any other group gives
            // null.
            item = (ColorRingModel) modelMap.get(cycleList.get(childPosition));
        } else if (groupPosition == 1) {
            item = (ColorRingModel) modelMap.get(unusedList.get(childPosition));
        }
        return item;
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
        // The holder is created only when there is no view to recycle, and it is stored as the tag
        // so later calls reuse it.
        if (convertView == null) {
            LayoutInflater.from(context).inflate(R.layout.ringtone_list_item_layout, null);
            itemHolder = new RingtoneItemHolder(context, 3);
            convertView = itemHolder.getItemView();
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (RingtoneItemHolder) convertView.getTag();
        }

        // Styling example: four children at positions 0 to 3 get 16, 17, 17 and 18, and a single
        // child gets 19.
        if (getChildrenCount(groupPosition) == 1) {
            itemHolder.setItemPosition(19);
        } else if (childPosition == 0) {
            itemHolder.setItemPosition(16);
        } else if (childPosition == getChildrenCount(groupPosition) - 1) {
            itemHolder.setItemPosition(18);
        } else {
            itemHolder.setItemPosition(17);
        }
        ColorRingModel item = (ColorRingModel) getChild(groupPosition, childPosition);
        if (item != null) {
            // An empty or null album leaves the title blank instead of putting it through
            // nameFormat.
            if (item.getAlbum() != null && !item.getAlbum().equals("")) {
                itemHolder.getTitleView().setText(String.format(nameFormat, item.getAlbum()));
            } else {
                itemHolder.getTitleView().setText("");
            }
            itemHolder.getDescView().setText(item.getPrice());
            // In ChangeCRBTActivity, group 0 rows show the move icon and group 1 rows the add
            // icon; both send taps to the shared listener, which calls startMoveAnimation.
            if (context instanceof ChangeCRBTActivity) {
                itemHolder.getArrowIcon().setOnClickListener(buttonListener);
                if (groupPosition == 0) {
                    itemHolder.getArrowIcon().setImageDrawable(moveIcon);
                } else if (groupPosition == 1) {
                    itemHolder.getArrowIcon().setImageDrawable(addIcon);
                }
                // The resource ids serve only as unique tag keys; the values are boxed ints that
                // the listener unboxes.
                itemHolder.getArrowIcon().setTag(R.string.close, groupPosition);
                itemHolder.getArrowIcon().setTag(R.string.delete, childPosition);
            }
            // In MyRingMainActivity the ring-tone icon carries the same position tags, and a tap
            // leads to playChildTone.
            if (context instanceof MyRingMainActivity) {
                itemHolder.getRingtoneIcon().setOnClickListener(buttonListener);
                itemHolder.getRingtoneIcon().setTag(R.string.close, groupPosition);
                itemHolder.getRingtoneIcon().setTag(R.string.delete, childPosition);
            }
        }

        // Play state is 2 when AppConfig.currentFilePath equals this tone's shareUrl, 3 when it
        // has another non-empty shareUrl, and 4 when it has none (or is not in the map yet).
        if (item != null && AppConfig.currentFilePath != null
                && AppConfig.currentFilePath.equals(item.getShareUrl())) {
            itemHolder.setPlayState(2);
        } else {
            if (item != null && item.getShareUrl() != null && !"".equals(item.getShareUrl())) {
                itemHolder.setPlayState(3);
            } else {
                itemHolder.setPlayState(4);
            }
        }
        // Only ChangeCRBTActivity puts the music icon on the ring-tone image; other contexts leave
        // that image untouched here.
        if (context instanceof ChangeCRBTActivity) {
            itemHolder.getRingtoneIcon().setImageDrawable(musicIcon);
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
            // Counts come straight from the two lists, so the header counts and the row counts
            // agree.
            childCount = cycleList.size();
        } else if (groupPosition == 1) {
            childCount = unusedList.size();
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

        String cycleFormat = context.getString(R.string.format_tone_count);

        TextView title = (TextView) convertView.findViewById(R.id.ringtone_list_firsttitle_tv);

        TextView title2 = (TextView) convertView.findViewById(R.id.ringtone_list_secondTitle_tv);

        Button firstButton = (Button) convertView.findViewById(R.id.ringtone_list_first_btn);

        // The first button is hidden in both groups but still gets the listener and the set-time
        // background.
        firstButton.setVisibility(View.INVISIBLE);
        firstButton.setOnClickListener(buttonListener);
        firstButton.setBackgroundResource(R.drawable.icon_set_time);
        if (groupPosition == 0) {
            title.setText(R.string.cycle_playlist);
            // Header example: a cycleList of three keys puts "3" into the count format.
            title2.setText(String.format(cycleFormat, getChildrenCount(0) + ""));
            firstButton.setVisibility(View.INVISIBLE);
        } else if (groupPosition == 1) {
            title.setText(R.string.unused_playlist);
            title2.setText(String.format(cycleFormat, getChildrenCount(1) + ""));
        }
        return convertView;
    }

    @Override
    public final boolean hasStableIds() {

        // Ids are plain positions that shift when keys move between the lists, and the adapter
        // reports them as unstable.
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

}
