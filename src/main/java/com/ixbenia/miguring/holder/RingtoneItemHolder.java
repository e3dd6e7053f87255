/*
 * Builds one ringtone list row and keeps its title, description, icon, arrow and progress views
 * for an adapter. The constructor inflates the row immediately, sets the icon and arrow for the
 * given ringtone type and draws it as a middle row. setItemPosition then adjusts spacers and
 * background by group place, and setPlayState switches the icon, its clickability, the progress
 * bar and the arrow between stopped, playing and unplayable looks.
 */
package com.ixbenia.miguring.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public final class RingtoneItemHolder {

    private View bgView;
    private TextView titleView;
    private TextView descView;
    private View topDivider;
    private View bottomDivider;
    private View itemView;
    private ImageView ringtoneIcon;
    private ImageView arrowIcon;
    private Context context;
    private int itemPosition;
    /**
     * Type code fixed at construction: 1 and 2 pick a starting icon and hide the arrow, 3 shows
     * the arrow, and other values leave the layout defaults.
     */
    private int ringtoneType;
    private int playState;
    private ProgressBar playProgress;

    public RingtoneItemHolder(Context context, int ringtoneType) {
        this.context = context;
        this.ringtoneType = ringtoneType;
        // Rows start as middle rows, with both spacers hidden, until setItemPosition gives their
        // real place.
        this.itemPosition = 17;
        this.itemView = LayoutInflater.from(this.context).inflate(R.layout.ringtone_list_item_layout, null);
        this.bgView = itemView.findViewById(R.id.bgView);
        this.topDivider = itemView.findViewById(R.id.viewLinePaddingTop);
        // The spacers and background must be found before updateBackground at the end, which uses
        // them without null checks.
        this.bottomDivider = itemView.findViewById(R.id.viewLinePaddingBottom);
        // 根据类型设置图标与箭头
        switch (this.ringtoneType) {
            case 1:
                this.getRingtoneIcon().setImageResource(R.drawable.icon_music);
                this.getArrowIcon().setVisibility(View.GONE);
                break;
            case 2:
                this.getRingtoneIcon().setImageResource(R.drawable.icon_play);
                this.getArrowIcon().setVisibility(View.GONE);
                break;
            // Type 3 keeps whatever icon the layout defines and only shows the arrow.
            case 3:
                this.getArrowIcon().setVisibility(View.VISIBLE);
                break;
            // Any other type touches neither icon nor arrow.
            default:
                break;
        }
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
            // Unknown codes leave the previous spacers and background in place.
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
        // Example: a list with one row calls this with 19, which shows both spacers and uses the
        // single selector.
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
     * 设置播放状态（3：停止 2：播放 4：不可播放）
     */
    public final void setPlayState(int playState) {
        this.playState = playState;
        // Stopped: the icon becomes a clickable play button and the progress bar hides. The arrow
        // is shown here whatever the ringtone type, even for types 1 and 2 where the constructor
        // hid it.
        if (this.playState == 3) {
            getRingtoneIcon().setClickable(true);
            getRingtoneIcon().setImageResource(R.drawable.icon_play);
            if (this.playProgress == null) {
                // The progress bar has no getter, so it is looked up on first use here and cached
                // in the field.
                this.playProgress = (ProgressBar) itemView.findViewById(R.id.playProgress);
            }
            this.playProgress.setVisibility(View.GONE);
            if (this.arrowIcon == null) {
                this.arrowIcon = (ImageView) itemView.findViewById(R.id.ivArrow);
            }
            this.arrowIcon.setVisibility(View.VISIBLE);
        } else if (this.playState == 2) {
            // Playing: the icon turns into a stop button while the progress bar shows and the
            // arrow hides.
            getRingtoneIcon().setClickable(true);
            getRingtoneIcon().setImageResource(R.drawable.icon_stop);
            if (this.playProgress == null) {
                this.playProgress = (ProgressBar) itemView.findViewById(R.id.playProgress);
            }
            this.playProgress.setVisibility(View.VISIBLE);
            if (this.arrowIcon == null) {
                this.arrowIcon = (ImageView) itemView.findViewById(R.id.ivArrow);
            }
            this.arrowIcon.setVisibility(View.GONE);
        } else if (this.playState == 4) {
            // Unplayable: the icon is disabled and stops taking clicks, and the arrow stays
            // visible. Any code other than 2, 3 or 4 is stored but leaves every view unchanged.
            getRingtoneIcon().setClickable(false);
            getRingtoneIcon().setImageResource(R.drawable.icon_play_disable);
            if (this.playProgress == null) {
                this.playProgress = (ProgressBar) itemView.findViewById(R.id.playProgress);
            }
            this.playProgress.setVisibility(View.GONE);
            if (this.arrowIcon == null) {
                this.arrowIcon = (ImageView) itemView.findViewById(R.id.ivArrow);
            }
            this.arrowIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The lookup is cached, so the constructor and setPlayState share one ImageView.
     */
    public final ImageView getRingtoneIcon() {
        if (ringtoneIcon == null) {
            ringtoneIcon = (ImageView) itemView.findViewById(R.id.ivRingToneIcon);
        }
        return ringtoneIcon;
    }

    public final ImageView getArrowIcon() {
        if (arrowIcon == null) {
            arrowIcon = (ImageView) itemView.findViewById(R.id.ivArrow);
        }
        return arrowIcon;
    }

    /**
     * Inflated in the constructor, so this returns the same view on every call.
     */
    public final View getItemView() {
        return itemView;
    }

}
