/*
 * Inflates one list row holding a title, a description and an icon, and keeps those views so an
 * adapter can fill them without repeated lookups. The constructor inflates the row at once, caches
 * its children and draws the row as a standalone item. setItemPosition later switches the spacer
 * views and background drawable to match the row's place in a group of rows, using the codes 16 to
 * 19.
 */
package com.ixbenia.miguring.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenia.miguring.R;

/**
 * 排行榜ViewHolder
 * @ClassName ChartItemHolder
 */
public final class ChartItemHolder {

    private View rootView;
    private LinearLayout bgLayout;
    private View topEmptyView;
    private View bottomEmptyView;
    private TextView titleView;
    private TextView descView;
    private ImageView topListIcon;
    private Context context;
    /**
     * Placement code read by updateBackground; it starts at 19 so a new row looks standalone until
     * the adapter sets its real place.
     */
    private int itemPosition;

    public ChartItemHolder(Context context) {
        this.context = context;
        this.itemPosition = 19;
        // Inflated with no parent, so the row is not attached here; the caller adds the view
        // returned by getRootView. The getters in this class read rootView without inflating, so
        // this must run before any of them.
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.chart_list_item_layout, null);
        this.bgLayout = (LinearLayout) rootView.findViewById(R.id.layoutBgView);
        this.topEmptyView = rootView.findViewById(R.id.viewEmptyTop);
        this.bottomEmptyView = rootView.findViewById(R.id.viewEmptyBottom);
        // Return values are dropped; these calls only fill the caches so later getters return the
        // same view objects.
        getTitleView();
        getDescView();
        getTopListIcon();
        // Runs after the spacer views and bgLayout are found, because updateBackground uses them
        // directly.
        updateBackground();
    }

    /**
     * 更新背景
     */
    private void updateBackground() {
        // 16：顶部 17：中间 18：底部 19：单独
        switch(itemPosition) {
            case 16:
                topEmptyView.setVisibility(View.VISIBLE);
                bottomEmptyView.setVisibility(View.GONE);
                bgLayout.setBackgroundResource(R.drawable.list_item_bg_selector_top);
                break;
            case 17:
                topEmptyView.setVisibility(View.GONE);
                bottomEmptyView.setVisibility(View.GONE);
                bgLayout.setBackgroundResource(R.drawable.list_item_bg_selector_middle);
                break;
            case 18:
                topEmptyView.setVisibility(View.GONE);
                bottomEmptyView.setVisibility(View.VISIBLE);
                bgLayout.setBackgroundResource(R.drawable.list_item_bg_selector_bottom);
                break;
            case 19:
                topEmptyView.setVisibility(View.VISIBLE);
                bottomEmptyView.setVisibility(View.VISIBLE);
                bgLayout.setBackgroundResource(R.drawable.list_item_bg_selector_single);
               break;
            // Any other code changes nothing, so the row keeps whatever spacers and background it
            // last had.
            default:
                break;
        }
    }

    /**
     * 获取标题View
     */
    public final TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView) rootView.findViewById(R.id.tvItemTitle);
        }
        return titleView;
    }

    /**
     * 设置当前位置
     */
    public final void setItemPosition(int position) {
        // The code is stored first because updateBackground reads the field, not a parameter;
        // passing the same code again simply reapplies the same state.
        this.itemPosition = position;
        updateBackground();
    }

    /**
     * 获取描述View
     */
    public final TextView getDescView() {
        if (descView == null) {
            descView = (TextView) rootView.findViewById(R.id.tvItemDesc);
        }
        return descView;
    }

    public final ImageView getTopListIcon() {
        if (topListIcon == null) {
            topListIcon = (ImageView) rootView.findViewById(R.id.ivTopListIcon);
        }
        return topListIcon;
    }

    public final View getRootView() {
        return rootView;
    }
}
