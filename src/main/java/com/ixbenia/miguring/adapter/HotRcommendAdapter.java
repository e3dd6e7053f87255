/*
 * Fills hot-recommendation cells, each an image loaded from the model's image URL and a text
 * label. Lists pass through FilterList, which removes entries without a chart name from the list
 * object itself, both in the constructor and in setHotRecommendList. Image loading goes through
 * ImageLoaderTools with one set of display options and one first-display listener built when the
 * adapter is constructed.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;

public class HotRcommendAdapter extends BaseAdapter {

	private Context mContext;
	
	/** 热推数据 */
	private List<ADModel> hotRecommendList;

	private DisplayImageOptions mOptions=null;
	private AnimateFirstDisplayListener mListener=null;
	
	public HotRcommendAdapter(Context mContext, List<ADModel> hotRecommendList) {
		super();
		this.mContext = mContext;
		// The caller's list is filtered in place and kept by reference, so the caller sees the
		// removals too.
		this.hotRecommendList = FilterList(hotRecommendList);
		initDiplayOption();
	}

	private void initDiplayOption(){
		if(mOptions==null){
			// Memory and disk caching on, default_bg while loading, on failure and for an empty
			// URI, and the view reset before loading so a recycled cell doesn't show the previous
			// image.
			mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.showImageOnLoading(R.drawable.default_bg)
					.showImageOnFail(R.drawable.default_bg)
					.showImageForEmptyUri(R.drawable.default_bg).cacheOnDisk(true)
			        .resetViewBeforeLoading(true).build();
		}
		
		if(mListener==null){
			mListener=new AnimateFirstDisplayListener();
		}
	}
	@Override
	public int getCount() {
		return hotRecommendList.size();
	}

	@Override
	public Object getItem(int position) {
		return hotRecommendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.hot_recommend_item, null);
			viewHolder.recommendImage = (ImageView) convertView.findViewById(R.id.recommendImage);
			viewHolder.recommendName = (TextView) convertView.findViewById(R.id.recommendName);
			// Text size is set once per inflated cell, not on every bind.
			Theme.setTextSize(viewHolder.recommendName, Theme.size30);
			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Image size and margins are reapplied on each bind through Theme.pix: 170 by 170 with 10
		// on left, top and right and none at the bottom.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Theme.pix(170), Theme.pix(170));
		params.setMargins(Theme.pix(10), Theme.pix(10), Theme.pix(10), 0);
		viewHolder.recommendImage.setLayoutParams(params);

		ADModel mAdomdel = hotRecommendList.get(position);
		/** 图片 */
		String pictureUrl = mAdomdel.getImgUrl();
		
		// An empty URL sets the default drawable directly and skips the loader.
		if(MiguRingUtils.isEmpty(pictureUrl)){
			viewHolder.recommendImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_bg));
		}
		else{
			ImageLoaderTools.displayImage(pictureUrl, viewHolder.recommendImage, mOptions, mContext, mListener);
		}
		/** 别名 */
		if(!TextUtils.isEmpty(mAdomdel.getAliasName())){
			// The alias wins over the chart name; the final branch clears text left from a
			// recycled cell.
			viewHolder.recommendName.setText(mAdomdel.getAliasName());
		}
		else if(!TextUtils.isEmpty(mAdomdel.getChartName())){
			viewHolder.recommendName.setText(mAdomdel.getChartName());
		}
		else{
			viewHolder.recommendName.setText("");
		}
		
		return convertView;
	}

	/**
	 * Returns the live filtered list, not a copy.
	 */
	public List<ADModel> getHotRecommendList() {
		return hotRecommendList;
	}

	public void setHotRecommendList(List<ADModel> hotRecommendList) {
		// Empties the previous list object before replacing it, unless the same object is passed
		// again, which also empties it for anyone else holding it.
		if (this.hotRecommendList != hotRecommendList) {
			this.hotRecommendList.clear();
		}
		this.hotRecommendList = FilterList(hotRecommendList);
		notifyDataSetChanged();
	}

	/**
	 * Walks by index and steps i back after each removal so the element shifted into slot i is
	 * checked too; names '', '', 'x' end as just 'x'.
	 */
	private List<ADModel> FilterList(List<ADModel> list){
		for(int i=0;i<list.size();i++){
			if(TextUtils.isEmpty(list.get(i).getChartName())){
				list.remove(i);
				i--;
			}
		}
		
		// The same list object that was passed in, now without entries lacking a chart name.
		return list;
	}
	
	class ViewHolder {
		public ImageView recommendImage;
		public TextView recommendName;
	}
	
}
