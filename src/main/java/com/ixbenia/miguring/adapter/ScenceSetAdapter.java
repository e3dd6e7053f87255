/*
 * Shows a list of color ring models as rows of an album image, a song button and a play button,
 * built through ScenceSetItemHolder. The image comes from a local drawable when the model's image
 * URL loads, and falls back to a default picture otherwise. The song button is styled by whether
 * the tone is in the play list. Play controls depend on whether a listen URL exists and on the
 * isFirst flag set by the caller.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.layoutholder.ScenceSetItemHolder;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;

public class ScenceSetAdapter extends BaseAdapter {
	private List<ColorRingModel> dataList;
	private View.OnClickListener clickListener;
	private Context context;
	private Drawable defaultDrawable;
	
	/**
	 * When true, rows with a listen URL draw their live play state through the holder; when false,
	 * they are reset to an idle play icon.
	 */
	private boolean isFirst = false;
	
	public ScenceSetAdapter(Context context) {
		super();
		this.context = context;
		// Loaded once from the constructor's context and shared by every row that lacks a loadable
		// image.
		defaultDrawable = context.getResources().getDrawable(R.drawable.default_picwall_big);
	}
	
	/**
	 * Only stores the list; callers must call notifyDataSetChanged for the list to redraw.
	 */
	public void setDataList(List<ColorRingModel> dataList) {
		this.dataList = dataList;
	}
	
	public List<ColorRingModel> getDataList() {
		return dataList;
	}
	
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public int getCount() {
		return null == dataList ? 0 : dataList.size();
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}
	
	@Override
	public ColorRingModel getItem(int position) {
		// Returns null for a null or empty list, which getView treats as a row with nothing to
		// bind.
		return null == dataList || dataList.isEmpty() ? null : dataList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScenceSetItemHolder holder = null;
		if (null == convertView) {
			holder = new ScenceSetItemHolder(context);
			convertView = holder.getContentView();
			convertView.setTag(holder);
		} else {
			holder = (ScenceSetItemHolder) convertView.getTag();
		}
		holder.setPosition(position);
		ColorRingModel model = getItem(position);
		if (null != model) {
			if(!MiguRingUtils.isEmpty(model.getToneImgUrl())){
				
				Drawable drawable = MiguRingUtils.loadDrawableFromLocal(context, 0.0f, model.getToneImgUrl());
				if(drawable != null){
					holder.getAlbumImg().setImageDrawable(drawable);
				}else{
					holder.getAlbumImg().setImageDrawable(defaultDrawable);
				}
			}else{
				holder.getAlbumImg().setImageDrawable(defaultDrawable);
			}
			String songName = model.getToneName();
			// The tag is set to the listen URL and then replaced by the position, so the click
			// listener receives the position.
			holder.getPlayBtn().setTag(model.getListenUrl());
			holder.getPlayBtn().setOnClickListener(clickListener);
			holder.getPlayBtn().setTag(position);
			// Both buttons share one listener, which tells them apart by the clicked view and uses
			// the position tag to find the model.
			holder.getItemBtn().setOnClickListener(clickListener);
			holder.getItemBtn().setTag(position);
			// Tones in the play list get white text on a blue button; the others get black text on
			// a white background, and a missing name shows as blank.
			if (model.isInPlayList()) {
				holder.getItemBtn().setTextColor(context.getResources().getColor(R.color.white_color));
				holder.getItemBtn().setBackgroundResource(R.drawable.blue_button_selector);
				holder.getItemBtn().setText(MiguRingUtils.isEmpty(songName) ? "" : songName);
			} else {
				holder.getItemBtn().setTextColor(context.getResources().getColor(R.color.black_color));
				holder.getItemBtn().setBackgroundResource(R.drawable.white_button_bg);
				holder.getItemBtn().setText(MiguRingUtils.isEmpty(songName) ? "" : songName);
			}
			
			String itemListenUrl = model.getListenUrl();
			// With no listen URL the play button is disabled and shows the disabled icon, and both
			// buffer indicators are hidden.
			if (MiguRingUtils.isEmpty(itemListenUrl)) {
				holder.getBufferIv().setVisibility(View.GONE);
				holder.getBufferTv().setVisibility(View.GONE);
				holder.getPlayBtn().setClickable(false);
				holder.getPlayBtn().setImageResource(R.drawable.icon_play_disable);
			} 
			
			else {
			if(isFirst){
				
				holder.handleListen(itemListenUrl, false);
				holder.getPlayBtn().setClickable(true);
				
				} 
			else {
				// The buffer animation is cleared before hiding the indicator, so a recycled row
				// does not keep animating.
				holder.getPlayBtn().setClickable(true);
				holder.getPlayBtn().setImageResource(R.drawable.detail_play_src);
				holder.getBufferIv().clearAnimation();
				holder.getBufferIv().setVisibility(View.GONE);
				holder.getBufferTv().setVisibility(View.GONE);}
			}
		}
		return convertView;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Only affects holders and resources used after this call; the default drawable stays the one
	 * loaded in the constructor.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Returns the same list as getDataList.
	 */
	public List<ColorRingModel> getdataList() {
		return dataList;
	}
	
	
}
