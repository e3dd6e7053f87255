/*
 * Shows a list of ADModel entries as rows, each with a loaded picture, a title and a description.
 * The constructor initialises Theme first. It then builds one image-display configuration and one
 * first-display listener, which every row shares. getView reuses rows through a ViewHolder stored
 * as the view's tag. setNewSongList swaps the backing list and refreshes the display.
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

import java.util.List;

public class NewSongsAdapter extends BaseAdapter {
	private Context mContext;
	private List<ADModel> newSongList;
	private DisplayImageOptions mOptions = null;
	private AnimateFirstDisplayListener mListener = null;
	public NewSongsAdapter(Context mContext, List<ADModel> newSongList) {
		this.mContext = mContext;
		this.newSongList = newSongList;
		// Runs before initDiplayOption and before any getView call, both of which come after the
		// Theme helpers are set up.
		Theme.init(mContext);
		initDiplayOption();
	}

	@Override
	public int getCount() {
		return newSongList.size();
	}

	@Override
	public Object getItem(int position) {
		return newSongList.get(position);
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

			convertView = LayoutInflater.from(mContext).inflate(R.layout.newsongs_layoutitem, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.newsongsImage);
			viewHolder.newSongName = (TextView) convertView.findViewById(R.id.newSongsName);
			viewHolder.newSongDesc = (TextView)convertView.findViewById(R.id.newSongsDesc);
			// Text sizes are set only when a row is created; reused rows keep them.
			Theme.setTextSize(viewHolder.newSongName, Theme.size30);
			Theme.setTextSize(viewHolder.newSongDesc, Theme.size28);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The picture is reshaped on every bind to a square of Theme.pix(160) per side, with left,
		// top and bottom margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Theme.pix(160), Theme.pix(160));
		params.setMargins(Theme.pix(20), Theme.pix(10), 0, Theme.pix(10));
		viewHolder.image.setLayoutParams(params);
		ADModel newSong = newSongList.get(position);
		String url = newSong.getImgUrl();
		ImageLoaderTools.displayImage(url, viewHolder.image, mOptions, mContext, mListener);
		// The title falls back from alias name to chart name, then to an empty string so a reused
		// row doesn't keep an old title.
		if (!TextUtils.isEmpty(newSong.getAliasName())) {
			viewHolder.newSongName.setText(newSong.getAliasName());
		} else if (!TextUtils.isEmpty(newSong.getChartName())) {
			viewHolder.newSongName.setText(newSong.getChartName());
		} else {
			viewHolder.newSongName.setText("");
		}
		viewHolder.newSongDesc.setText(newSong.getChartDesc());
		
		return convertView;
	}

	public List<ADModel> getNewSongList() {
		return newSongList;
	}

	/**
	 * When a different list is passed, the old list is emptied in place, so anyone still holding
	 * it, including from the constructor or getNewSongList, sees it cleared.
	 */
	public void setNewSongList(List<ADModel> newSongList) {
		if (this.newSongList != newSongList) {
			this.newSongList.clear();
		}
		this.newSongList = newSongList;
		notifyDataSetChanged();
	}

	/**
	 * Caches the three child views that are looked up once per inflated row.
	 */
	class ViewHolder{
		public ImageView image;
		 public TextView newSongName;
		 public TextView newSongDesc;

	}
	/**
	 * Both members are created only when null, so repeated calls keep the existing instances.
	 */
	private void initDiplayOption() {
		if (mOptions == null) {
			// default_bg is shown while loading, on failure and for an empty URI. Images are
			// cached in memory and on disk, and resetViewBeforeLoading keeps a recycled view from
			// showing its previous image.
			mOptions = new DisplayImageOptions.Builder()
	        .cacheInMemory(true)// 是否緩存都內存中
	        .showImageOnLoading(R.drawable.default_bg)// 设置图片在下载期间显示的图片 
	        .showImageOnFail(R.drawable.default_bg)// 设置图片加载/解码过程中错误时候显示的图片
	        .showImageForEmptyUri(R.drawable.default_bg)// 设置图片Uri为空或是错误的时候显示的图片
	        .cacheOnDisk(true)// 是否緩存到sd卡上
	        .resetViewBeforeLoading(true)  // 设置图片在下载前是否重置，复位
	        .build();
		}

		if (mListener == null) {
			mListener = new AnimateFirstDisplayListener();
		}
	}
}
