/*
 * Fills rows of ad entries. Each row comes from an AdvertisementViewHolder and shows the entry's
 * display name on a fixed background; unless image loading is turned off, it also shows the
 * entry's picture through ImageLoaderTools. The list is supplied later through setDataList. The
 * display options and the fade-in listener are built once in the constructor and shared by every
 * row.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.layoutholder.AdvertisementViewHolder;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;

public class SwitchViewAdapter extends BaseAdapter {

	public static String ACTIVITY_TAG = "SwitchViewAdapter";
	private Context mContext;
	/**
	 * Null until setDataList is called; until then getCount reports zero.
	 */
	private List<ADModel> mDataList;
	/**
	 * When false, getView leaves the image view as it is and only updates the name.
	 */
	private boolean needLoadImage = true;
	private DisplayImageOptions mOptions = null;
	private AnimateFirstDisplayListener mListener = null;

	public SwitchViewAdapter(Context context) {
		mContext = context;
		initDiplayOption();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mDataList != null) {
			count = mDataList.size();
		}
		return count;
	}

	@Override
	public ADModel getItem(int position) {
		// Returns null for negative positions, for positions at or past the count, and when no
		// list is set.
		return position >= 0 && getCount() > position ? mDataList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		AdvertisementViewHolder holder = null;
		// The holder is kept in the view's tag, so a recycled row reuses the children it already
		// looked up.
		if (view == null) {
			holder = new AdvertisementViewHolder(mContext);
			view = holder.getContentView();
			view.setTag(holder);
		} else {
			holder = (AdvertisementViewHolder) view.getTag();
		}
		ADModel model = getItem(position);
		if (null != model) {
			// The name is computed by the static PictureWallAdapter.getShowName helper.
			String name = PictureWallAdapter.getShowName(model);
			holder.getTvNameTextView().setText(name);
			holder.getTvNameTextView().setBackgroundResource(
					R.color.picwall_default_color);
			if (needLoadImage) {
				String ImgUrl = model.getImgUrl();
				// A null or empty URL skips the loader and puts the default large background on
				// the image view directly.
				if (null != ImgUrl && !MiguRingUtils.isEmpty(ImgUrl)) {
					ImageLoaderTools.displayImage(model.getImgUrl(),
							holder.getIvImageView(), mOptions, mContext,
							mListener);
				} else {
					holder.getIvImageView().setBackgroundDrawable(
							mContext.getResources().getDrawable(
									R.drawable.default_big_bg));
				}
			}
		}
		return view;
	}

	private void initDiplayOption() {
		if (mOptions == null) {
			// Turns on memory and disk caching and shows the default large background while
			// loading, on failure and for an empty URI. It also clears the view before each load,
			// so a recycled row doesn't briefly show the previous image.
			mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageOnLoading(R.drawable.default_big_bg)
					.showImageOnFail(R.drawable.default_big_bg).
					showImageForEmptyUri(R.drawable.default_big_bg)
					.resetViewBeforeLoading(true).build();
		}
		if (mListener == null) {
			mListener = new AnimateFirstDisplayListener();
		}
	}

	public List<ADModel> getDataList() {
		return mDataList;
	}

	/**
	 * Doesn't notify the list; the caller has to call notifyDataSetChanged.
	 */
	public void setDataList(List<ADModel> dataList) {
		this.mDataList = dataList;
	}

	public boolean isNeedLoadImage() {
		return needLoadImage;
	}

	public void setNeedLoadImge(boolean isNeedLoadImage) {
		this.needLoadImage = isNeedLoadImage;
	}
}
