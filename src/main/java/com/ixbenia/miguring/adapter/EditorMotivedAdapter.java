/*
 * Shows a list of ADModel items as rows with an image, a name and a description, sized through
 * Theme. Rows reuse views through a ViewHolder kept in the view's tag, images load with one
 * placeholder for loading, failure and empty URLs, and setEditorMotivedList swaps the data and
 * refreshes the list.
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

public class EditorMotivedAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Has to be non-null, since getCount and getItem call it directly; the caller's list is kept,
	 * not copied.
	 */
	private List<ADModel> editorMotivedList;
	private DisplayImageOptions mOptions = null;
	private AnimateFirstDisplayListener mListener = null;
	
	public EditorMotivedAdapter(Context mContext, List<ADModel> editorMotivedList) {
		super();
		this.mContext = mContext;
		this.editorMotivedList = editorMotivedList;
		initDiplayOption();
	}

	@Override
	public int getCount() {
		return editorMotivedList.size();
	}

	@Override
	public Object getItem(int position) {
		return editorMotivedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id follows the slot, not the item, when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			
			// Row height, image size and text sizes are applied only when a view is first made;
			// recycled views keep them.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.editor_item, null);
			viewHolder.editor_linear = (LinearLayout) convertView.findViewById(R.id.editor_linear);
			Theme.setViewSize(viewHolder.editor_linear, ViewGroup.LayoutParams.MATCH_PARENT, Theme.pix(180));
			viewHolder.editorImage = (ImageView) convertView.findViewById(R.id.editorImage);
			Theme.setViewSize(viewHolder.editorImage, Theme.pix(128), Theme.pix(128));
			viewHolder.editorName = (TextView) convertView.findViewById(R.id.editorName);
			viewHolder.editorDesc = (TextView) convertView.findViewById(R.id.editorDesc);
			Theme.setTextSize(viewHolder.editorName, Theme.size30);
			Theme.setTextSize(viewHolder.editorDesc, Theme.size28);
			
			convertView.setTag(viewHolder); 
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind at 130 by 130 through Theme.pix, so it replaces the 128 by 128 size
		// given at creation for new and recycled views alike.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Theme.pix(130), Theme.pix(130));
		viewHolder.editorImage.setLayoutParams(layoutParams);
		String pictureUrl = null;
		ADModel item = editorMotivedList.get(position);

		pictureUrl = item.getImgUrl();
		ImageLoaderTools.displayImage(pictureUrl, viewHolder.editorImage, mOptions, mContext,
				mListener);
		
		// The name falls back from alias name to chart name to empty text; setting "" explicitly
		// clears text left on a recycled view.
		if (!TextUtils.isEmpty(item.getAliasName())) {
			viewHolder.editorName.setText(item.getAliasName());
		} else if (!TextUtils.isEmpty(item.getChartName())) {
			viewHolder.editorName.setText(item.getChartName());
		} else {
			viewHolder.editorName.setText("");
		}
		

		if (!TextUtils.isEmpty(item.getChartDesc())) {
			viewHolder.editorDesc.setText(item.getChartDesc());
		} else {
			viewHolder.editorDesc.setText(item.getChartDesc());
		}
		return convertView;
	}

	/**
	 * Holds the views found once per created row, stored as that row's tag.
	 */
	class ViewHolder {
		public LinearLayout editor_linear;
		public ImageView editorImage;
		public TextView editorName;
		public TextView editorDesc;
	}
	
	/**
	 * One default_bg drawable covers loading, failure and empty URLs, and resetViewBeforeLoading
	 * keeps a recycled row from showing the previous item's picture.
	 */
	private void initDiplayOption() {
		if (mOptions == null) {
			mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showImageOnLoading(R.drawable.default_bg)
			.showImageOnFail(R.drawable.default_bg)
			.showImageForEmptyUri(R.drawable.default_bg)
			.cacheOnDisk(true)
			.resetViewBeforeLoading(true)
			.build();
		}
		if (mListener == null) {
			mListener = new AnimateFirstDisplayListener();
		}
	}

	public List<ADModel> getEditorMotivedList() {
		return editorMotivedList;
	}

	public void setEditorMotivedList(List<ADModel> editorMotivedList) {
		// The old list is emptied before it is replaced, so any other holder of it sees it empty.
		// Passing the current list itself keeps its items.
		if (this.editorMotivedList != editorMotivedList) {
			this.editorMotivedList.clear();
		}
		this.editorMotivedList = editorMotivedList;
		// The refresh follows the swap so getCount and getView read the new list.
		notifyDataSetChanged();
	}
}
