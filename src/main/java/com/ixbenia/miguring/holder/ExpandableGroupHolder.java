/*
 * Wraps the header row of an expandable list group: a title, a description, an operate button and
 * a progress bar. Nothing is inflated in the constructor; whichever getter or setter runs first
 * inflates the group layout into rootView, and every later call reuses that same view, so callers
 * may use the members in any order. setLoading swaps the operate button for the progress bar while
 * data loads and back again afterwards.
 */
package com.ixbenia.miguring.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public final class ExpandableGroupHolder {

    private View rootView;
    private TextView titleView;
    private TextView descView;
    private ImageButton operateButton;
    private ProgressBar progressBar;
    private boolean expanded;
    private boolean loading;
    private Context context;

    /**
     * Only keeps the context; inflation waits for first use, so a holder that is never shown does
     * no layout work.
     */
    public ExpandableGroupHolder(Context context) {
        this.context = context;
    }

    /**
     * 获得操作按钮
     */
    public final ImageButton getOperateButton() {
        if (operateButton == null) {
            // Lazy-inflation guard repeated in each accessor; it makes all cached children come
            // from one rootView.
            if (rootView == null) {
                rootView = LayoutInflater.from(this.context).inflate(R.layout.expandable_listview_group_layout, null);
            }
            // Looked up once and cached; later calls skip findViewById.
            operateButton = (ImageButton) rootView.findViewById(R.id.btnGroupOperate);
        }
        return operateButton;
    }

    /**
     * 设置伸缩情况(true ：展开)
     */
    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * 获得标题
     */
    public final TextView getTitleView() {
        if (titleView == null) {
            if (rootView == null) {
                rootView = LayoutInflater.from(this.context).inflate(R.layout.expandable_listview_group_layout, null);
            }
            titleView = (TextView) rootView.findViewById(R.id.tvGroupTitle);
        }
        return titleView;
    }

    /**
     * 是否加载数据
     * @param loading true：正在加载
     */
    public final void setLoading(boolean loading) {
        // The field is only read here, to pick the branch below.
        this.loading = loading;
        if (this.loading) {
            // The button and bar are found here without calling the getters, using the same
            // inflate-if-needed checks, so this works even if no getter has run yet.
            if (operateButton == null) {
                if (rootView == null) {
                    rootView = LayoutInflater.from(this.context).inflate(R.layout.expandable_listview_group_layout, null);
                }
                operateButton = (ImageButton) rootView.findViewById(R.id.btnGroupOperate);
            }
            // Loading: the button is hidden and the bar shown, so the button cannot be tapped
            // while the bar is up.
            operateButton.setVisibility(View.GONE);
            if (progressBar == null) {
                if (rootView == null) {
                    rootView = LayoutInflater.from(this.context).inflate(R.layout.expandable_listview_group_layout, null);
                }
                progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            }
            progressBar.setVisibility(View.VISIBLE);
        } else {
            if (operateButton == null) {
                if (rootView == null) {
                    rootView = LayoutInflater.from(this.context).inflate(R.layout.expandable_listview_group_layout, null);
                }
                operateButton = (ImageButton) rootView.findViewById(R.id.btnGroupOperate);
            }
            // Finished: the reverse swap, button visible and bar gone; setLoading(false) on a
            // fresh holder just sets this idle state.
            operateButton.setVisibility(View.VISIBLE);
            if (progressBar == null) {
                if (rootView == null) {
                    rootView = LayoutInflater.from(this.context).inflate(R.layout.expandable_listview_group_layout, null);
                }
                progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 获得描述
     */
    public final TextView getDescView() {
        if (descView == null) {
            if (rootView == null) {
                rootView = LayoutInflater.from(this.context).inflate(R.layout.expandable_listview_group_layout, null);
            }
            descView = (TextView) rootView.findViewById(R.id.tvGroupDesc);
        }
        return descView;
    }

    /**
     * 返回Group布局
     */
    public final View getRootView() {
        // Returns the same view on every call, so the caller can attach it once and keep updating
        // it through the other accessors.
        if (rootView == null) {
            rootView = LayoutInflater.from(this.context).inflate(R.layout.expandable_listview_group_layout, null);
        }
        return rootView;
    }

}
