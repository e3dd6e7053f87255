/*
 * Fills a list of rows, each backed by a list of ADModel, of which only the first entry is drawn:
 * its display name as text and its image loaded over a colour background. Callers hand rows in
 * through setDataList and can switch image loading off with setNeedPictureThread. Image options
 * and the first-display listener are built once in the constructor and shared by every row. clean
 * passes a clear to that listener.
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
import com.ixbenia.miguring.layoutholder.DiyZoneLineItemHolder;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;

public class DiyZoneWallAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Background colour for any node whose model has no colour of its own; read once from
	 * resources in the constructor.
	 */
	private int defaultColor;
	// 是否需要后台加载图片
	private boolean									needPictureThread	= true;
	private DisplayImageOptions						mOptions			= null;
	private AnimateFirstDisplayListener				mListener			= null;

	/**
	 * Each outer entry is one line of the wall, and only element 0 of each inner list is drawn.
	 * Null is treated as an empty list, since getCount then returns 0.
	 */
	private List<List<ADModel>> dataList;

	public DiyZoneWallAdapter(Context context) {
		this.context = context;
		defaultColor = context.getResources().getColor(
				R.color.picwall_default_color);
		initDiplayOption();

	}

	@Override
	public int getCount() {
		int count = 0;
		if (dataList != null) {
			count = dataList.size();
		}
		return count;
	}

	@Override
	public List<ADModel> getItem(int position) {
		List<ADModel> item = null;
		// Out-of-range positions give null instead of throwing, and getView treats null as a line
		// with nothing to draw.
		if (position >= 0 && position < getCount()) {
			item = dataList.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiyZoneLineItemHolder holder = null;
		if (convertView == null) {
			holder = new DiyZoneLineItemHolder(context);
			convertView = holder.getmContentView();
			convertView.setTag(holder);
		} else {
			// A recycled view that carries no holder tag is replaced by a fresh view, so the cast
			// only runs on a non-null tag.
			Object obj = convertView.getTag();
			if (obj != null) {
				holder = (DiyZoneLineItemHolder) obj;
			} else {
				holder = new DiyZoneLineItemHolder(context);
				convertView = holder.getmContentView();
				convertView.setTag(holder);
			}
		}

		if (holder != null) {
			// The line index is set even when the line has no data, so the holder always carries
			// its current position.
			holder.setLineIndex(position);
			List<ADModel> lineData = getItem(position);
			if (lineData != null && !lineData.isEmpty()) {
				int size = lineData.size();
				if (size > 0) {
					ADModel data = lineData.get(0);
					showSingleNode(data, holder);
				}
			}
		}
		return convertView;
	}

	private void showSingleNode(ADModel nodeModel,
			DiyZoneLineItemHolder holder) {
		// The colour is set as the image view's background before any load starts, so it shows
		// while the picture arrives and remains when picture loading is switched off.
		int nodeColor = defaultColor;
		if (nodeModel.isHasColor()) {
			nodeColor = nodeModel.getColor();
		}
		String showName = getShowName(nodeModel);
		holder.getTvNodeText().setText(showName);
		holder.getIvNodeImageView().setBackgroundColor(nodeColor);
		if (needPictureThread) {
			ImageLoaderTools.displayImage(nodeModel.getImgUrl(),
					holder.getIvNodeImageView(), mOptions, context, mListener);
		}
	}

	public List<List<ADModel>> getDataList() {
		return dataList;
	}

	public void setDataList(List<List<ADModel>> dataList) {
		this.dataList = dataList;
	}

	/**
	 * The alias name wins when not empty; otherwise only types "charts", "topic" and
	 * "topicActivity" fall back to the chart name, and every other type gets "". For example an
	 * item with an empty alias and type "topic" shows its chart name, while the same item with any
	 * other type shows empty text.
	 */
	public static String getShowName(ADModel nodeModel) {
		String showName = "";
		if (!MiguRingUtils.isEmpty(nodeModel.getAliasName())) {
			showName = nodeModel.getAliasName();
		} else {
			String type = nodeModel.getType();
			if ("charts".equals(type) || "topic".equals(type) || "topicActivity".equals(type)) {
				showName = nodeModel.getChartName();
			} else {
				showName = "";
			}
		}
		return showName;
	}

	/**
	 * 设置图片的后台异步加载线程开关
	 * 
	 * @param needPictureThread
	 */
	public void setNeedPictureThread(boolean needPictureThread) {
		this.needPictureThread = needPictureThread;
	}

	private void initDiplayOption() {
		if (mOptions == null) {
			// Memory and disk caching let recycled rows show images again without a new fetch, and
			// resetViewBeforeLoading clears the previous image from a reused view.
			mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).resetViewBeforeLoading(true).build();
		}
		if (mListener == null) {
			mListener = new AnimateFirstDisplayListener();
		}
	}

	/**
	 * Only the listener is touched; the image options and data list stay as they are.
	 */
	public void clean() {
		if (mListener != null) {
			mListener.clear();
		}
	}
}
