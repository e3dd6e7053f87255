/*
 * Holds one selectable row with an icon, title, description and checkbox, plus spacer lines and a
 * background that follow the row's place in its group. Every accessor, private or public, inflates
 * the row layout on first need and caches its child, so the members work in any order and share
 * one rootView. setItemPosition goes through the private divider and background getters, so it too
 * may be the first call on a new holder.
 */
package com.ixbenia.miguring.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public final class GroupCrbtItemHolder {

    private View rootView;
    private View topDivider;
    private View bottomDivider;
    private View bgView;
    private ImageView icon;
    private TextView titleView;
    private TextView descView;
    private CheckBox checkBox;
    /**
     * Last code given to setItemPosition; it starts at 0, which matches no case, so no spacer or
     * background state is applied until the caller sets a code from 16 to 19.
     */
    private int itemPosition;
    private Context context;

    public GroupCrbtItemHolder(Context context) {
        this.context = context;
    }

    /**
     * Private lazy getter so the position switch needs no null checks; each one inflates rootView
     * if no other accessor has yet.
     */
    private View getTopDivider() {
        if (topDivider == null) {
            if (rootView == null) {
                rootView = LayoutInflater.from(this.context).inflate(R.layout.group_crbt_set_item_layout, null);
            }
            topDivider = rootView.findViewById(R.id.viewLinePaddingTop);
        }
        return topDivider;
    }

    private View getBottomDivider() {
        if (bottomDivider == null) {
            if (rootView == null) {
                rootView = LayoutInflater.from(this.context).inflate(R.layout.group_crbt_set_item_layout, null);
            }
            bottomDivider = rootView.findViewById(R.id.viewLinePaddingBottom);
        }
        return bottomDivider;
    }

    private View getBgView() {
        if (bgView == null) {
            if (rootView == null) {
                rootView = LayoutInflater.from(this.context).inflate(R.layout.group_crbt_set_item_layout, null);
            }
            bgView = rootView.findViewById(R.id.bgView);
        }
        return bgView;
    }

    /**
     * 获得标题View
     */
    public final TextView getTitleView() {
        if (titleView == null) {
            if (rootView == null) {
                rootView = LayoutInflater.from(this.context).inflate(R.layout.group_crbt_set_item_layout, null);
            }
            titleView = (TextView) rootView.findViewById(R.id.tvItemTitle);
        }
        return titleView;
    }

    /**
     * 设置当前位置（16：顶部 17：中间 18：底部 19：单独）
     */
    public final void setItemPosition(int position) {
        this.itemPosition = position;
        // Uses the plain list_item_bg_* drawables, not the selector variants used by the other
        // list holders. Example: code 18 hides the top spacer, shows the bottom one and sets the
        // bottom background.
        switch(this.itemPosition) {
            case 16:
                getTopDivider().setVisibility(View.VISIBLE);
                getBottomDivider().setVisibility(View.GONE);
                getBgView().setBackgroundResource(R.drawable.list_item_bg_top);
               break;
            case 17:
                getTopDivider().setVisibility(View.GONE);
                getBottomDivider().setVisibility(View.GONE);
                getBgView().setBackgroundResource(R.drawable.list_item_bg_middle);
               break;
            case 18:
                getTopDivider().setVisibility(View.GONE);
                getBottomDivider().setVisibility(View.VISIBLE);
                getBgView().setBackgroundResource(R.drawable.list_item_bg_bottom);
               break;
            case 19:
                getTopDivider().setVisibility(View.VISIBLE);
                getBottomDivider().setVisibility(View.VISIBLE);
                getBgView().setBackgroundResource(R.drawable.list_item_bg_single);
               break;
            // Other codes are stored but change no view.
            default:
                break;
        }
    }

    /**
     * 获取描述View
     */
    public final TextView getDescView() {
        if (descView == null) {
            if (rootView == null) {
                rootView = LayoutInflater.from(this.context).inflate(R.layout.group_crbt_set_item_layout, null);
            }
            descView = (TextView) rootView.findViewById(R.id.tvItemDesc);
        }
        return descView;
    }

    public final ImageView getIcon() {
        if (icon == null) {
            if (rootView == null) {
                rootView = LayoutInflater.from(this.context).inflate(R.layout.group_crbt_set_item_layout, null);
            }
            icon = (ImageView) rootView.findViewById(R.id.ivIcon);
        }
        return icon;
    }

    /**
     * The checkbox state is neither read nor written here; only the view is exposed.
     */
    public final CheckBox getCheckBox() {
        if (checkBox == null) {
            if (rootView == null) {
                rootView = LayoutInflater.from(this.context).inflate(R.layout.group_crbt_set_item_layout, null);
            }
            checkBox = (CheckBox) rootView.findViewById(R.id.cbChoice);
        }
        return checkBox;
    }

    /**
     * Inflates on demand like the other accessors, so calling it first still yields the same root
     * that later lookups search.
     */
    public final View getRootView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(this.context).inflate(R.layout.group_crbt_set_item_layout, null);
        }
        return rootView;
    }
}
