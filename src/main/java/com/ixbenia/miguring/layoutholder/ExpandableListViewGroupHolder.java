/*
 * Holds the views of one group header in an expandable list, inflating the layout on the first
 * getter call rather than in the constructor. Each getter looks its view up once and caches it.
 * setLoading swaps the operate button for a progress bar while loading and switches back when
 * loading ends.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public class ExpandableListViewGroupHolder {
	private View mContentView;
	private TextView tvTitle;
	private TextView tvDesc;
	private ImageButton btnOperate;
	private View layoutBgView;
	private Context context;
	private boolean isExpandable;
	// 加载刷新标识
	private boolean isLoading;
	// 加载刷新进度框
	private ProgressBar progressBar;

	public ExpandableListViewGroupHolder(Context context) {
		this.context = context;
	}

	public void setExpandable(boolean isExpandable) {
		this.isExpandable = isExpandable;
	}

	/**
	 * 更新加载显示状态
	 */
	private void updateLoadingState() {
		// Exactly one of the two views is visible after this runs: the progress bar while loading,
		// otherwise the operate button.
		if (isLoading) {
			this.getBtnOperate().setVisibility(View.GONE);
			this.getProgressBar().setVisibility(View.VISIBLE);
		} else {
			this.getBtnOperate().setVisibility(View.VISIBLE);
			this.getProgressBar().setVisibility(View.GONE);
		}
	}

	/**
	 * 是加载状态
	 * @return
	 */
	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * 更新加载状态
	 * @param isLoading
	 */
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;

		// The views change at once, which inflates the layout if no getter has run yet.
		updateLoadingState();
	}

	/**
	 * 获取group背景布局
	 * @return
	 */
	public View getLayoutBgView() {
		if (layoutBgView == null) {
			layoutBgView = getmContentView().findViewById(R.id.layoutGroupBg);
		}

		return layoutBgView;
	}

	/**
	 * 获取group操作按钮
	 * @return
	 */
	public ImageButton getBtnOperate() {
		if (btnOperate == null) {
			btnOperate = (ImageButton) getmContentView().findViewById(
					R.id.btnGroupOperate);
		}
		return btnOperate;
	}

	/**
	 * 获取title 显示控件
	 * @return
	 */
	public TextView getTvTitle() {
		if (tvTitle == null) {
			tvTitle = (TextView) getmContentView().findViewById(R.id.tvGroupTitle);
		}

		return tvTitle;
	}

	/**
	 * 获取描述显示控件
	 * @return
	 */
	public TextView getTvDesc() {
		if (tvDesc == null) {
			tvDesc = (TextView) getmContentView().findViewById(R.id.tvGroupDesc);
		}
		return tvDesc;
	}

	/**
	 * 获取progressBar 控件
	 * @return
	 */
	public ProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = (ProgressBar) getmContentView().findViewById(
					R.id.progressBar);
		}
		return progressBar;
	}

	/**
	 * 获取根内容View
	 * @return
	 */
	public View getmContentView() {
		// Inflated without a parent, so the root's XML layout attributes are not turned into
		// layout params here; the list attaches the view later.
		if (mContentView == null) {
			mContentView = LayoutInflater.from(context).inflate(
					R.layout.expandable_listview_group_layout, null);
		}

		return mContentView;
	}
}
