/*
 * Feeds a plain list with UserLikeModel items, keeping one UserLikedMessageDetailItemHolder per
 * row view in its tag and passing each in-range item with its holder to showCallLogRecordInfo. The
 * date formats are built in the constructor, and setRefrenceTime records a reference instant
 * together with its day string.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixbenia.miguring.layoutholder.UserLikedMessageDetailItemHolder;
import com.ixbenia.miguring.model.UserLikeModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 我喜欢<最新评论>详情页
 */

public class UserLikedMessageDetailAdapter extends BaseAdapter {
	private Context mContext;
	// 显示精确到日期
	private SimpleDateFormat refrenceDateFormat;
	// 显示精确到时分
	private SimpleDateFormat todayDateFormat;
	// 显示月日时分
	private SimpleDateFormat otherDateFormat;
	// 参考日期
	private String refrenceTimeStr;
	// 参考日期毫秒数
	private long refrenceTime;

	private List<UserLikeModel> dataList;

	public UserLikedMessageDetailAdapter(Context context) {
		mContext = context;

		// SimpleDateFormat copies characters that are not ASCII letters literally, so this prints
		// the 今天 prefix followed by the hour and minute in 24-hour form.
		todayDateFormat = new SimpleDateFormat("今天"+"HH:mm");
		otherDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		refrenceDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null list counts as empty, so the adapter can be attached before setDataList is
		// called.
		if (dataList != null) {
			count = dataList.size();
		}
		return count;
	}

	@Override
	public UserLikeModel getItem(int position) {
		UserLikeModel object = null;
		// Out-of-range positions return null, and getView then leaves the row unbound.
		if (position >= 0 && position < getCount()) {
			object = dataList.get(position);
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserLikedMessageDetailItemHolder holder;
		View contentView;
		if (convertView == null) {
			holder = new UserLikedMessageDetailItemHolder(mContext);
			contentView = holder.getContentView();
			contentView.setTag(holder);
		} else {
			contentView = convertView;
			holder = (UserLikedMessageDetailItemHolder) contentView.getTag();
		}

		UserLikeModel model = getItem(position);
		if (model != null) {
			showCallLogRecordInfo(holder, model);
		}
		return contentView;
	}

	/** 设置记录详情 */
	private void showCallLogRecordInfo(UserLikedMessageDetailItemHolder holder,
			UserLikeModel userLikeModel) {
	}

	/**
	 * Only stores the reference; the list is not redrawn until the caller notifies it.
	 */
	public void setDataList(List<UserLikeModel> userLikeModelList) {
		this.dataList = userLikeModelList;
	}

	public void setRefrenceTime(long refrenceTime) {
		this.refrenceTime = refrenceTime;
		// Keeps the raw millisecond value and its yyyy-MM-dd string, formatted in the device's
		// default time zone.
		this.refrenceTimeStr = refrenceDateFormat.format(new Date(refrenceTime));
	}

}
