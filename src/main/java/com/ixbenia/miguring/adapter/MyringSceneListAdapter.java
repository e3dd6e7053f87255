/*
 * Shows a list of ColorRingModel scenes, each with a title, an icon and a play button that follows
 * the shared playback state in Constants. getView picks an item type for each row. It loads the
 * icon from a local cache or through ImageLoaderTools, using options built once in the
 * constructor, and then calls handleListen to set the play button and progress bar. The play
 * button carries its row position as its tag, so the one click listener given through
 * setClickListener can tell the rows apart.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.layoutholder.MyringSceneItemHolder;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;

public class MyringSceneListAdapter extends BaseAdapter {

	private Context context;
	private List<ColorRingModel> ringList;

	private View.OnClickListener clickListener;

	private String nomalCrbt;
	private String titleFormat;

	public MyringSceneListAdapter(Context context, List<ColorRingModel> ringList) {
		this.context = context;
		this.ringList = ringList;
		this.nomalCrbt = context.getString(R.string.myring_scene_nomal_crbt);
		this.titleFormat = context.getString(R.string.ring_tone_name_format);
		initDiplayOption();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (ringList != null) {
			count = ringList.size();
		}
		return count;
	}

	@Override
	public ColorRingModel getItem(int position) {
		// Positions at or past the end give null, and getView then leaves that row's view as it
		// was.
		return (position < getCount()) ? ringList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			MyringSceneItemHolder itemHolder = new MyringSceneItemHolder(
					context);
			view = itemHolder.getContentView();
			view.setTag(itemHolder);
		}
		MyringSceneItemHolder sceneItemHolder = (MyringSceneItemHolder) view
				.getTag();
		ColorRingModel ci = getItem(position);
		if (ci != null) {
			// The checks run in order, so a tone in the play list gets type 1 even if its name
			// equals the normal-ringtone string; type 3 needs an exact match with that string.
			if (ci.isInPlayList()) {
				sceneItemHolder.setItemType(1);
			} else if (nomalCrbt.equals(ci.getToneName())) {
				sceneItemHolder.setItemType(3);
			} else {
				sceneItemHolder.setItemType(2);
			}
			sceneItemHolder.getTvTitle().setText(
					String.format(titleFormat, ci.getToneName()));
			final String imageUrl = ci.getToneImgUrl();
			// A locally cached drawable is used first. Only on a cache miss does the image loader
			// fetch the URL, showing the default picture while loading or on failure.
			if (!MiguRingUtils.isEmpty(imageUrl)) {
				Drawable cacheDrawable = MiguRingUtils.loadDrawableFromLocal(
						context, 0, imageUrl);
				if (cacheDrawable != null) {
					sceneItemHolder.getIvIcon().setImageDrawable(cacheDrawable);
				} else {
					ImageLoaderTools.displayImage(
							imageUrl,
							sceneItemHolder.getIvIcon(),
							mOptions,
							context,
							mListener);
				}
			} else {
				// Without an image URL the first row gets the scene default icon and every later
				// row the generic picture.
				if (position == 0) {
					sceneItemHolder.getIvIcon().setImageResource(
							R.drawable.myring_scence_nomal);
				} else {
					sceneItemHolder.getIvIcon().setImageResource(
							R.drawable.default_picwall_big);
				}
			}
			// The listener is applied on every bind, so one set later reaches all rows once they
			// are redrawn.
			sceneItemHolder.getPlayBtn().setOnClickListener(clickListener);
			sceneItemHolder.getPlayBtn().setTag(position);
			String itemListenUrl = ci.getListenUrl();

			handleListen(sceneItemHolder, itemListenUrl);
		}
		return view;
	}

	/**
	 * Only the row whose listen URL equals Constants.mCurListenUrl shows buffering and playback. A
	 * null current URL sends every row to the idle branch.
	 */
	private void handleListen(MyringSceneItemHolder sceneItemHolder,
			String itemListenUrl) {
		// The buffer state is applied first: 3 shows the progress bar at 0, 0 shows it at
		// Constants.bufferProgress, 1 fills it to its maximum, and 2 hides it and shows the play
		// icon.
		if (Constants.mCurListenUrl != null
				&& Constants.mCurListenUrl.equals(itemListenUrl)) {
			// 正在试听列表单太
			if (Constants.bufferState == 3) {
				// 开始缓冲
				sceneItemHolder.getPlayBtn().setClickable(true);
				sceneItemHolder.getPlayBtn().setImageResource(R.drawable.icon_stop);
				sceneItemHolder.getRingProgressBar()
						.setVisibility(View.VISIBLE);
				sceneItemHolder.getRingProgressBar().setProgress(0);
			} else if (Constants.bufferState == 0) {
				sceneItemHolder.getPlayBtn().setClickable(true);
				sceneItemHolder.getPlayBtn().setImageResource(R.drawable.icon_stop);
				sceneItemHolder.getRingProgressBar()
						.setVisibility(View.VISIBLE);
				sceneItemHolder.getRingProgressBar().setProgress(
						Constants.bufferProgress);
			} else if (Constants.bufferState == 1) {
				sceneItemHolder.getPlayBtn().setClickable(true);
				sceneItemHolder.getPlayBtn().setImageResource(R.drawable.icon_stop);
				sceneItemHolder.getRingProgressBar().setProgress(
						sceneItemHolder.getRingProgressBar().getMaxProgress());
				sceneItemHolder.getRingProgressBar().setVisibility(View.VISIBLE);
			} else if (Constants.bufferState == 2) {
				sceneItemHolder.getRingProgressBar()
						.setVisibility(View.GONE);
				sceneItemHolder.getPlayBtn().setClickable(true);
				sceneItemHolder.getPlayBtn().setImageResource(
						R.drawable.icon_play);
			}

			// The play state is applied after the buffer state and wins. For example, buffer state
			// 0 with play state 2 first shows the bar at bufferProgress, then hides it and shows
			// the play icon.
			if (Constants.playState == 1) {
				// 播放铃声
				sceneItemHolder.getPlayBtn().setClickable(true);
				sceneItemHolder.getPlayBtn().setImageResource(R.drawable.icon_stop);
			} else if (Constants.playState == 2) {
				// 停止播放
				sceneItemHolder.getPlayBtn().setClickable(true);
				sceneItemHolder.getPlayBtn().setImageResource(R.drawable.icon_play);
				sceneItemHolder.getRingProgressBar().setVisibility(View.GONE);
			} else if (Constants.playState == 3) {
				// 暂停播放
				sceneItemHolder.getPlayBtn().setClickable(true);
				sceneItemHolder.getPlayBtn().setImageResource(R.drawable.icon_play);
				sceneItemHolder.getRingProgressBar().setVisibility(View.GONE);
			}
		} else {
			// An idle row with no listen URL gets a visible but non-clickable disabled play icon;
			// an idle row with a URL gets a clickable play icon, and the progress bar is hidden in
			// both cases.
			if (MiguRingUtils.isEmpty(itemListenUrl)) {
				sceneItemHolder.getRingProgressBar()
						.setVisibility(View.GONE);
				sceneItemHolder.getPlayBtn().setVisibility(View.VISIBLE);
				sceneItemHolder.getPlayBtn().setClickable(false);
				sceneItemHolder.getPlayBtn().setImageResource(
						R.drawable.icon_play_disable);
			} else {
				sceneItemHolder.getPlayBtn().setClickable(true);
				sceneItemHolder.getPlayBtn().setImageResource(
						R.drawable.icon_play);
				sceneItemHolder.getRingProgressBar()
						.setVisibility(View.GONE);
			}
		}
	}

	public void setRingList(List<ColorRingModel> ringList) {
		this.ringList = ringList;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * These null initializers run before the constructor body, so the values that initDiplayOption
	 * sets from the constructor are kept.
	 */
	private DisplayImageOptions mOptions = null;
	private AnimateFirstDisplayListener mListener = null;

	/**
	 * Builds the image options once per adapter: memory and disk caching, resetting the view
	 * before each load, and the default picture while loading and on failure. The null checks make
	 * repeat calls do nothing.
	 */
	private void initDiplayOption() {
		if(mOptions == null){
			mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.resetViewBeforeLoading(true)
			.showImageOnLoading(R.drawable.default_picwall_big)
			.showImageOnFail(R.drawable.default_picwall_big)
			.build();
		}
		
		if(mListener == null){
			mListener = new AnimateFirstDisplayListener();
		}
	}

}
