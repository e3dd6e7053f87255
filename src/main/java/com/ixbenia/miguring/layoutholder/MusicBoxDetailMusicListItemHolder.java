/*
 * Lazily inflates and caches one music row of a music-box detail list. Each getter finds its child
 * view on first use, stores it and returns the stored view afterwards. Every lookup goes through
 * getContentView, so any getter can be called first.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public class MusicBoxDetailMusicListItemHolder {

	private View contentView;

	private Context mContext;

	/**
	 * 名称
	 */
	private TextView tvMusicBoxDetailToneName;

	/**
	 * 线
	 */
	private View lineView;

	/**
	 * 播放按钮icon
	 */
	private ImageView ivMusicBoxPlayButtonIcon;

	/**
	 * 歌手名
	 */
	private TextView tvMusicBoxDetailSingerName;

	public MusicBoxDetailMusicListItemHolder(Context context) {

		mContext = context;
	}

	public View getContentView() {

		if (contentView == null) {

			// Inflated only on the first call and with no parent; later calls return the same
			// view.
			contentView = LayoutInflater.from(mContext).inflate(R.layout.musicbox_detail_music_listitem_layout, null);
		}

		return contentView;
	}

	public TextView getTvToneName() {

		if (tvMusicBoxDetailToneName == null) {

			// Found through getContentView rather than the field, so calling this before
			// getContentView still inflates the row first.
			tvMusicBoxDetailToneName = (TextView) getContentView().findViewById(R.id.tvMusicBoxDetailToneName);
		}

		return tvMusicBoxDetailToneName;
	}

	public View getLineView() {

		if (lineView == null) {

			lineView = getContentView().findViewById(R.id.itemLineView);
		}

		return lineView;
	}

	public ImageView getIvPlayButtonIcon() {

		if (ivMusicBoxPlayButtonIcon == null) {

			ivMusicBoxPlayButtonIcon = (ImageView) getContentView().findViewById(R.id.ivMusicBoxPlayButtonIcon);
		}

		return ivMusicBoxPlayButtonIcon;
	}

	public TextView getTvSingerName() {

		if (tvMusicBoxDetailSingerName == null) {

			tvMusicBoxDetailSingerName = (TextView) getContentView().findViewById(R.id.tvMusicBoxDetailSingerName);
		}

		return tvMusicBoxDetailSingerName;
	}

}
