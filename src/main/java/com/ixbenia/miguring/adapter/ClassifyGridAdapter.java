/*
 * Shows a grid of square tag tiles, each with the tag name and an image loaded through
 * ImageLoaderTools using one set of display options built in the constructor.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.model.TagModel;

import java.util.List;

public class ClassifyGridAdapter extends BaseAdapter {

	List<TagModel> tagModels;
	Context context;
	int  with;
	public ClassifyGridAdapter(List<TagModel> list, Context context,int with) {
		this.tagModels = list;
		this.context = context;
		// Caches in memory and on disk, shows default_bg while loading, on failure and for an
		// empty URL. It resets the view first so a previous image is not shown while loading.
		mOptions =  new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(R.drawable.default_bg)
				.showImageOnFail(R.drawable.default_bg)
				.showImageForEmptyUri(R.drawable.default_bg).cacheOnDisk(true)
				.resetViewBeforeLoading(true).build();
		this.with = with;
	}

	@Override
	public int getCount() {
		// The list must not be null here.
		return tagModels.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the TagModel.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new view; convertView is not reused.
		ViewHolder viewHolder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(
				R.layout.classifiy_gridview_theme_item, null);
		// Width and height both use `with`, making each cell a square of that many pixels.
		view.setLayoutParams(new AbsListView.LayoutParams(with, with));
		viewHolder.classifyImage = (ImageView) view
				.findViewById(R.id.classify_grid_Img);
		viewHolder.classifyName = (TextView) view
				.findViewById(R.id.classify_grid_Name);
		view.setTag(viewHolder);
		viewHolder.classifyName.setText(tagModels.get(position).getTagName());
		ImageLoaderTools.displayImage(tagModels.get(position).getTagImgUrl(),
				viewHolder.classifyImage, mOptions, context,null);
		return view;
	}

	@Override  
    public void notifyDataSetChanged() {  
        super.notifyDataSetChanged();  
    }  
      
	class ViewHolder {

		public ImageView classifyImage;

		public TextView classifyName;

	}

	/**
	 * Field initializers run before the constructor body, so this null is replaced by the options
	 * built in the constructor, not the other way round.
	 */
	private DisplayImageOptions mOptions = null;
	
}
