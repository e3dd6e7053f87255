/*
 * Inflates one scene row when constructed and keeps its title, icon, arrow, play button and
 * progress ring, finding each on first request. The item type selects how the row looks. Type 1
 * shows the play button with the check icon, type 2 shows it with the arrow, and type 3 hides it
 * with the arrow. setItemType stores the type and reapplies the look right away. The play state is
 * only stored here.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.widget.RingProgressBar;

public class MyringSceneItemHolder {
	/**
	 * 场景类型--不是场景
	 */
	public static final int SCENE_TYPE_NOT_SCENCE = 3;

	public static final int SCENE_TYPE_SCENCE_ISPLAYLIST = 1;

	/**
	 * 场景类型--情景
	 */
	public static final int SCENE_TYPE_SCENCE_MOMAL = 2;

	private View contentView;

	private Context context;

	private TextView tvTitle;

	private ImageView ivIcon;

	/**
	 * 箭头 ImageView
	 */
	private ImageView ivArrow;

	/**
	 * 播放按钮
	 */
	public ImageView playBtn;

	private int playState;

	private RingProgressBar ringProgressBar;
	/**
	 * 场景item类型
	 */
	public int itemType;

	public MyringSceneItemHolder(Context context) {
		super();
		this.context = context;
		// The row must be inflated here, because the arrow, play button and progress-ring getters
		// read contentView directly, not through getContentView.
		initContentView();
	}

	private void initContentView() {
		contentView = LayoutInflater.from(context).inflate(R.layout.myring_scene_item_layout, null);
		// itemType is still 0 at this point, which matches no case, so the row keeps its layout
		// defaults until setItemType is called.
		updateViewType();

	}

	private void updateViewType() {

		// Any value other than 1, 2 or 3 leaves the arrow image and play button as they were.
		switch (itemType) {
		case SCENE_TYPE_SCENCE_ISPLAYLIST:
			getIvArrow().setImageResource(R.drawable.icon_check);
			getPlayBtn().setVisibility(View.VISIBLE);
			break;
		case SCENE_TYPE_SCENCE_MOMAL:
			getPlayBtn().setVisibility(View.VISIBLE);
			getIvArrow().setImageResource(R.drawable.arrow);
			break;
		case SCENE_TYPE_NOT_SCENCE:
			getPlayBtn().setVisibility(View.GONE);
			getIvArrow().setImageResource(R.drawable.arrow);
			break;
		default:
			break;
		}

	}

	/**
	 * 设置item的类型
	 */
	public void setItemType(int type) {

		itemType = type;
		// Reapplied on every call, even when the type has not changed, so calling setItemType(3)
		// twice leaves the play button GONE both times.
		updateViewType();
	}

	/**
	 * 得到title
	 */
	public TextView getTvTitle() {

		if (tvTitle == null) {

			tvTitle = (TextView) getContentView().findViewById(R.id.tvItemTitle);
		}

		return tvTitle;
	}

	/**
	 * 得到ico
	 */
	public ImageView getIvIcon() {

		if (ivIcon == null) {

			ivIcon = (ImageView) getContentView().findViewById(R.id.ivToneLogo);
		}

		return ivIcon;
	}

	public ImageView getIvArrow() {

		if (ivArrow == null) {

			ivArrow = (ImageView) contentView.findViewById(R.id.ivArrow);
		}

		return ivArrow;
	}

	public ImageView getPlayBtn() {

		if (playBtn == null) {

			playBtn = (ImageView) contentView.findViewById(R.id.ivMyringScenePlay);
		}

		return playBtn;
	}

	/**
	 * Always the view inflated in the constructor; nothing here replaces it.
	 */
	public View getContentView() {

		return contentView;
	}

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

	public RingProgressBar getRingProgressBar() {
		if (ringProgressBar == null) {
			ringProgressBar = (RingProgressBar) contentView.findViewById(R.id.ringProgressBar);
		}
		return ringProgressBar;
	}

}
