/*
 * Shows a column of picture tiles for a list of ad models. Each row inflates the music box item
 * layout, keeps its ImageView in a holder on the view's tag, sets the image to full width and a
 * fixed height, and loads the model's image URL through ImageLoaderTools. The display options and
 * the fade-in listener are built once in the constructor and shared by all rows.
 * setUniqueMusicBoxList replaces the list and refreshes the view.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.model.ADModel;

import java.util.List;

public class UniqueMusicBoxAdapter extends BaseAdapter {

	private List<ADModel> uniqueMusicBoxList;

	private Context mContext;
	private DisplayImageOptions mOptions = null;
	private AnimateFirstDisplayListener mListener = null;

	public UniqueMusicBoxAdapter(Context mContext,
			List<ADModel> uniqueMusicBoxList) {
		this.mContext = mContext;
		this.uniqueMusicBoxList = uniqueMusicBoxList;
		initDiplayOption();
	}

	@Override
	public int getCount() {
		// The list has to be non-null from construction on, because getCount, getItem and getView
		// index it directly.
		return uniqueMusicBoxList.size();
	}

	@Override
	public Object getItem(int position) {
		return uniqueMusicBoxList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.unique_musicbox_item, null);
			viewHolder.musicBoxImage = (ImageView) convertView
					.findViewById(R.id.unique_musicBox_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Fresh params are applied on every bind, so the height from Theme.pix(160) holds for new
		// and recycled rows alike.
		android.widget.LinearLayout.LayoutParams linearLayoutParams = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Theme.pix(160));
		viewHolder.musicBoxImage.setLayoutParams(linearLayoutParams);
		ADModel adModel = uniqueMusicBoxList.get(position);
		String pictureUrl = adModel.getImgUrl();
		ImageLoaderTools.displayImage(pictureUrl, viewHolder.musicBoxImage,
				mOptions, mContext, mListener);
		return convertView;
	}

	public List<ADModel> getUniqueMusicBoxList() {
		return uniqueMusicBoxList;
	}

	public void setUniqueMusicBoxList(List<ADModel> uniqueMusicBoxList) {
		// Unless the same list is passed again, this empties the list object passed in earlier, so
		// any other holder of that list sees it cleared. The current list must be non-null here.
		if (this.uniqueMusicBoxList != uniqueMusicBoxList) {
			this.uniqueMusicBoxList.clear();
		}
		this.uniqueMusicBoxList = uniqueMusicBoxList;
		// Notifying here makes the list redraw with the new items right away.
		this.notifyDataSetChanged();
	}

	private void initDiplayOption() {
		if (mOptions == null) {
			// Turns on memory and disk caching and uses default_bg as the placeholder while
			// loading, on failure and for an empty URI. It also resets the view before each load,
			// so a recycled tile doesn't show the previous picture.
			mOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.showImageOnLoading(R.drawable.default_bg) // resource or
																// drawable
					.showImageOnFail(R.drawable.default_bg) // resource or
															// drawable
					.showImageForEmptyUri(R.drawable.default_bg) // resource or
																	// drawable
					.cacheOnDisk(true)
					.resetViewBeforeLoading(true).build();
		}
		if (mListener == null) {
			mListener = new AnimateFirstDisplayListener();
		}
	}

	/**
	 * Caches the image view lookup for each row.
	 */
	class ViewHolder {
		public ImageView musicBoxImage;
	}
}
