/*
 * Builds and drives one row of the CRBT time-setting list. The constructor inflates the row
 * layout, looks up the time text, name text, menu button, two divider lines and background view,
 * and keeps them in fields so later calls need no view lookups. Rows start as middle rows.
 * setPosition switches which divider lines show and which selector background is used, so top,
 * middle, bottom and single rows each get their own edge lines and background.
 */
package com.ixbenia.miguring.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixbenia.miguring.R;

/**
 * 设置CRBT列表ListView使用的Holder。
 */
public final class SetTimeItemHolder {
    // 列表项在ListView中的位置类型
    private static final int ITEM_TOP = 16;
    /**
     * These constants are private, so callers of setPosition pass the same numbers 16 to 19
     * directly. Any other number matches no case in applyPosition and leaves the lines and
     * background as they were.
     */
    private static final int ITEM_MIDDLE = 17;
    private static final int ITEM_BOTTOM = 18;
    private static final int ITEM_SINGLE = 19;

    private TextView timeView;
    private TextView nameView;
    private Button menuButton;
    private View itemView;
    private View paddingTopLine;
    private View paddingBottomLine;
    private View background;
    private Context context;
    private int position;

    public SetTimeItemHolder(Context context) {
        this.context = context;
        // Set before applyPosition runs, so a new holder draws as a middle row: both lines hidden
        // and the middle selector as background.
        this.position = ITEM_MIDDLE;

        // Inflated with no parent, so the row is not attached to anything until the caller adds it
        // to the list.
        itemView = LayoutInflater.from(this.context)
                .inflate(R.layout.crbt_settime_list_item_layout, null);

        // The fields are still null here, so each getter does its findViewById once and caches the
        // view for later calls.
        timeView = getTimeView();
        nameView = getNameView();
        menuButton = getMenuButton();

        // These three views must be found before applyPosition, which calls methods on all of
        // them.
        paddingTopLine = itemView.findViewById(R.id.viewLinePaddingTop);
        paddingBottomLine = itemView.findViewById(R.id.viewLinePaddingBottom);
        background = itemView.findViewById(R.id.bgView);

        applyPosition();
    }

    /**
     * Each case sets both lines and the background. A reused holder therefore drops whatever the
     * previous position showed; for example, ITEM_BOTTOM hides the top line that ITEM_TOP had made
     * visible.
     */
    private void applyPosition() {
        switch (position) {
            case ITEM_TOP:
                paddingTopLine.setVisibility(View.VISIBLE);
                paddingBottomLine.setVisibility(View.GONE);
                background.setBackgroundResource(R.drawable.list_item_bg_selector_top);
                break;
            case ITEM_MIDDLE:
                paddingTopLine.setVisibility(View.GONE);
                paddingBottomLine.setVisibility(View.GONE);
                background.setBackgroundResource(R.drawable.list_item_bg_selector_middle);
                break;
            case ITEM_BOTTOM:
                paddingTopLine.setVisibility(View.GONE);
                paddingBottomLine.setVisibility(View.VISIBLE);
                background.setBackgroundResource(R.drawable.list_item_bg_selector_bottom);
                break;
            case ITEM_SINGLE:
                paddingTopLine.setVisibility(View.VISIBLE);
                paddingBottomLine.setVisibility(View.VISIBLE);
                background.setBackgroundResource(R.drawable.list_item_bg_selector_single);
                break;
        }
    }

    public final TextView getTimeView() {
        if(timeView == null) {
            timeView = (TextView) itemView.findViewById(R.id.tvCRBTTime);
        }
        return timeView;
    }

    /**
     * 设置当前Holder位于ListView项的位置
     * 
     * @param position 当前Holder位于ListView项的位置
     */
    public final void setPosition(int position) {
        // The layout changes at once, with no separate refresh call.
        this.position = position;
        applyPosition();
    }

    public final TextView getNameView() {
        if(nameView == null) {
            nameView = (TextView) itemView.findViewById(R.id.tvCRBTName);
        }
        return nameView;
    }

    public final Button getMenuButton() {
        if(menuButton == null) {
            menuButton = (Button) itemView.findViewById(R.id.btnOpenMenu);
        }
        return menuButton;
    }

    public final View getItemView() {
        return itemView;
    }
}
