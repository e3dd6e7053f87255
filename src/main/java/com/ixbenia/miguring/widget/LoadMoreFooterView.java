/*
 * List footer that shows loading progress or a status message for paged loading, chosen by an
 * integer state. The layout is inflated into this view once. setState then updates visibility and
 * text, and getTipView exposes the message view to callers.
 */
package com.ixbenia.miguring.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbenia.miguring.R;

/**
 * 滑动到列表底部时需要加载更多的FootView
 */
public final class LoadMoreFooterView extends LinearLayout {
    private TextView tipView;
    private ProgressBar progressBar;
    /**
     * Holds the last value passed to setState, even a value outside 0 to 6 that changes nothing on
     * screen.
     */
    private int state;

    public LoadMoreFooterView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.listview_foot_progress_view_layout, this);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        tipView = (TextView) findViewById(R.id.loading_textView);
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
        switch (this.state) {
            // State 0 hides the whole footer.
            case 0:
                this.setVisibility(GONE);
                break;
            // State 1 shows the spinner with the loading text.
            case 1:
                this.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                tipView.setVisibility(VISIBLE);
                tipView.setText(R.string.tip_loading_data);
                // setFlags replaces every Paint flag, so 1 leaves only anti-aliasing and clears
                // any underline left by an error state; 8 underlines the text and drops
                // anti-aliasing, which the next line restores.
                tipView.getPaint().setFlags(1);
                tipView.getPaint().setAntiAlias(true);
                break;
            // State 2 only makes the footer visible, leaving the spinner and text as the previous
            // state set them.
            case 2:
                this.setVisibility(VISIBLE);
                break;
            // States 3, 5 and 6 hide the spinner and show an underlined failure, timeout or
            // IO-error message; state 4 shows the end-of-data text without underline.
            case 3:
                this.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                tipView.setVisibility(VISIBLE);
                tipView.setText(R.string.tip_load_data_fail_click);
                tipView.getPaint().setFlags(8);
                tipView.getPaint().setAntiAlias(true);
                break;
            case 4:
                this.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                tipView.setVisibility(VISIBLE);
                tipView.setText(R.string.tip_load_end_of_data);
                tipView.getPaint().setFlags(1);
                tipView.getPaint().setAntiAlias(true);
                break;
            case 5:
                this.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                tipView.setVisibility(VISIBLE);
                tipView.setText(R.string.tip_connect_out_of_time);
                tipView.getPaint().setFlags(8);
                tipView.getPaint().setAntiAlias(true);
                break;
            case 6:
                this.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                tipView.setVisibility(VISIBLE);
                tipView.setText(R.string.tip_connect_io_exception);
                tipView.getPaint().setFlags(8);
                tipView.getPaint().setAntiAlias(true);
                break;
        }
    }

    public final TextView getTipView() {
        return tipView;
    }
}
