/*
 * Builds one list row with a title, description, icon, update time, arrow and progress bar,
 * inflated at construction and drawn as a middle row. setItemPosition changes spacers and
 * background by the row's place in a group, using codes 16 to 19, and setPlayState swaps the icon
 * and toggles the progress bar and arrow between stopped and playing. The arrow and progress bar
 * are found lazily in setPlayState; the other children are cached by the constructor.
 */
package com.ixbenia.miguring.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbenia.miguring.R;

/**
 * 风向标列表项ViewHolder
 * @ClassName WindVaneItemHolder
 */
public final class WindVaneItemHolder {

    private View bgView;
    private TextView titleView;
    private TextView descView;
    private View topDivider;
    private View bottomDivider;
    private View itemView;
    private ImageView ringtoneIcon;
    private TextView updateTimeView;
    private Context context;
    private int itemPosition;
    private int playState;
    private ProgressBar playProgress;
    private ImageView arrowIcon;

    public WindVaneItemHolder(Context context) {
        this.context = context;
        // Starts as a middle row, with both spacers hidden, until setItemPosition is called.
        this.itemPosition = 17;
        this.itemView = LayoutInflater.from(this.context).inflate(R.layout.wind_vane_list_item_layout, null);
        this.bgView = itemView.findViewById(R.id.bgView);
        // Return values are dropped; the calls only fill the caches, which is why the null checks
        // in setPlayState normally find the icon already set.
        getTitleView();
        getDescView();
        getRingtoneIcon();
        getUpdateTimeView();
        this.topDivider = itemView.findViewById(R.id.viewLinePaddingTop);
        // Both dividers and bgView are in place before updateBackground, which dereferences them
        // directly.
        this.bottomDivider = itemView.findViewById(R.id.viewLinePaddingBottom);
        updateBackground();
    }

    /**
     * 更新背景
     */
    private void updateBackground() {
        // 16：顶部 17：中间 18：底部 19：单独
        switch(itemPosition) {
            case 16:
                topDivider.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.GONE);
                bgView.setBackgroundResource(R.drawable.list_item_bg_selector_top);
                break;
            case 17:
                topDivider.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.GONE);
                bgView.setBackgroundResource(R.drawable.list_item_bg_selector_middle);
                break;
            case 18:
                topDivider.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.VISIBLE);
                bgView.setBackgroundResource(R.drawable.list_item_bg_selector_bottom);
                break;
            case 19:
                topDivider.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                bgView.setBackgroundResource(R.drawable.list_item_bg_selector_single);
                break;
            // Unknown codes keep the current look.
            default:
                break;
        }
    }

    /**
     * 获取标题View
     */
    public final TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView) itemView.findViewById(R.id.tvItemTitle);
        }
        return titleView;
    }

    /**
     * 设置当前位置
     */
    public final void setItemPosition(int position) {
        // Field first, then redraw, because updateBackground reads the stored code. Example: 18
        // hides the top spacer, shows the bottom one and sets the bottom selector.
        this.itemPosition = position;
        updateBackground();
    }

    /**
     * 获取描述View
     */
    public final TextView getDescView() {
        if (descView == null) {
            descView = (TextView) itemView.findViewById(R.id.tvItemDesc);
        }
        return descView;
    }

    /**
     * 设置播放状态（3：停止 2：播放）
     */
    public final void setPlayState(int playState) {
        this.playState = playState;
        // Stopped: play icon, progress bar hidden, arrow shown. Unlike the ringtone row,
        // clickability is not changed here.
        if (this.playState == 3) {
            if (this.ringtoneIcon == null) {
                this.ringtoneIcon = (ImageView) itemView.findViewById(R.id.ivRingToneIcon);
            }
            this.ringtoneIcon.setImageResource(R.drawable.icon_play);
            // There is no getter for the progress bar or the arrow, so each is looked up and
            // cached on first use here.
            if (this.playProgress == null) {
                this.playProgress = (ProgressBar) itemView.findViewById(R.id.playProgress);
            }
            this.playProgress.setVisibility(View.GONE);
            if (this.arrowIcon == null) {
                this.arrowIcon = (ImageView) itemView.findViewById(R.id.ivArrow);
            }
            this.arrowIcon.setVisibility(View.VISIBLE);
        } else if (this.playState == 2) {
            // Playing: stop icon, progress bar shown, arrow hidden; codes other than 2 and 3 are
            // stored with no view change.
            if (this.ringtoneIcon == null) {
                this.ringtoneIcon = (ImageView) itemView.findViewById(R.id.ivRingToneIcon);
            }
            this.ringtoneIcon.setImageResource(R.drawable.icon_stop);
            if (this.playProgress == null) {
                this.playProgress = (ProgressBar) itemView.findViewById(R.id.playProgress);
            }
            this.playProgress.setVisibility(View.VISIBLE);
            if (this.arrowIcon == null) {
                this.arrowIcon = (ImageView) itemView.findViewById(R.id.ivArrow);
            }
            this.arrowIcon.setVisibility(View.GONE);
        }
    }

    public final ImageView getRingtoneIcon() {
        if (ringtoneIcon == null) {
            ringtoneIcon = (ImageView) itemView.findViewById(R.id.ivRingToneIcon);
        }
        return ringtoneIcon;
    }

    /**
     * Cached at construction; the caller fills in the update time text.
     */
    public final TextView getUpdateTimeView() {
        if (updateTimeView == null) {
            updateTimeView = (TextView) itemView.findViewById(R.id.tvUpdateTime);
        }
        return updateTimeView;
    }

    /**
     * Set once by the constructor; the same inflated row is returned on each call.
     */
    public final View getItemView() {
        return itemView;
    }
}
