/*
 * Binds a list of DivChartDetail entries to rows backed by DIYRingToneItemHolder, reusing each
 * holder through the row view's tag. Each bind sets title, avatar, user name and listen count. It
 * sets the pay marker and crbt button from orderAccess, login state and crbtId, and starts
 * MiguRingUtils.handleListen only for DIY rows, using the same URL as both preview and full song.
 * It ends with the expanded state and the red dot from mRedIdSet.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.layoutholder.DIYRingToneItemHolder;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.model.DivChartDetail;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;
import java.util.Set;

public class DIYListRingToneAdapter extends BaseAdapter {

	/**
	 * Shared by every avatar load; the options in initDiplayOption show a default picture while
	 * loading, on failure and for an empty URL.
	 */
	private Context mContext;
	private DisplayImageOptions mOptions = null;
	private AnimateFirstDisplayListener mListener = null;

	private List<DivChartDetail> mDataList;
	/**
	 * Tone ids that get a red dot; null or empty means none.
	 */
	private Set<String> mRedIdSet;
	/**
	 * Given to a holder only when it is created, so later changes skip rows that already exist.
	 */
	private MediaItemOperateListener mOperateListener;

	/**
	 * Defaults to 0, so row 0 binds as expanded until setOpenedPosition is called.
	 */
	private int mExpandPosition;// 当前展开回退到哪个item的位置
	private String mContentType;// 数据类型

	private boolean isSearchResult;
	private boolean isDiyChart; // 是否为diy排行

	public DIYListRingToneAdapter(Context context,
			List<DivChartDetail> ringList, boolean isSerchResult,
			boolean isDiyChart) {
		this.mContext = context;
		this.mDataList = ringList;
		isSearchResult = isSerchResult;
		this.isDiyChart = isDiyChart;
		initDiplayOption();
	}

	public void setNewsList(List<DivChartDetail> ringList) {
		// Empties the old list object before swapping references. Anyone else holding that list
		// sees it emptied; passing the list already held keeps its contents.
		if (mDataList != null && mDataList != ringList && mDataList.size() > 0) {
			mDataList.clear();
		}
		this.mDataList = ringList;
	}

	@Override
	public int getCount() {
		int size = 0;
		if (mDataList != null) {
			size = mDataList.size();
		}
		return size;
	}

	@Override
	public DivChartDetail getItem(int position) {
		// Out-of-range positions give null and the row is returned unbound.
		return position >= 0 && position < getCount() ? mDataList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			DIYRingToneItemHolder holder = new DIYRingToneItemHolder(mContext);
			holder.setOperateListener(mOperateListener);
			view = holder.getContentView();
			view.setTag(holder);
		}
		DIYRingToneItemHolder holder = (DIYRingToneItemHolder) view.getTag();
		if (holder != null) {
			holder.setPosition(position);
		}

		DivChartDetail model = getItem(position);
		if (model != null && holder != null) {
			String toneType = model.getToneType();
			holder.getTvTitle().setText(model.getToneName());

			// The image view's tag holds the last URL loaded into it, so a recycled row showing
			// the same user skips a reload.
			if (!model.getUserImgUrl().equals(holder.getUserPic().getTag())) {
				holder.getUserPic().setTag(model.getUserImgUrl());
				ImageLoaderTools.displayImage(model.getUserImgUrl(),
						holder.getUserPic(), mOptions, mContext, mListener);
			}
			holder.getuserName().setText(model.getLoginName());
			// The color is set on every bind so recycled rows look the same.
			holder.getListenSum().setTextColor(
					mContext.getResources().getColor(R.color.light_gray_color));
			holder.getListenSum().setText(model.getListenNum());
			holder.getBtnShare();

			holder.getBtnDownLoad();

			boolean isDIYTone = false;
			String listenUrl = model.getListenUrl();

			String accessRing = model.getOrderAccess();

			// 显示diy带彩铃
			if (isDIYTone) {
				holder.getBtnCrbt().setVisibility(View.VISIBLE);
			} else {
				holder.getBtnCrbt().setVisibility(View.GONE);
			}

			// Only orderAccess "true" shows the pay marker. Crbt then also needs a CMCC user, no
			// login, or a logged-in user who needs phone binding, plus a non-empty crbtId.
			if (accessRing.equals("true")) {
				holder.getshowPay().setVisibility(View.VISIBLE);
				if ((UserProfile.getInstance().isLogin() && UserProfile
						.getInstance().isCMCC())
						|| (!UserProfile.getInstance().isLogin())
						|| (UserProfile.getInstance().isLogin() && UserProfile
								.getInstance().isNeedBindPhone())) {
					if (MiguRingUtils.isEmpty(model.getCrbtId())) {
						holder.getBtnCrbt().setVisibility(View.GONE);
					} else {
						holder.getBtnCrbt().setVisibility(View.VISIBLE);
						holder.getBtnCrbt().setText(R.string.item_operate_crbt);
					}
				} else {
					holder.getBtnCrbt().setVisibility(View.GONE);
				}

			} else {
				holder.getshowPay().setVisibility(View.GONE);
				holder.getBtnCrbt().setVisibility(View.GONE);
			}

			// Non-DIY rows skip handleListen, and DIY rows pass listenUrl for both the preview and
			// full-song arguments.
			if ("DIY".equals(toneType)) {
				model.getToneName();
				MiguRingUtils.handleListen(mContext, holder, listenUrl,
						listenUrl, null, isDIYTone);
			}

			// Only the opened position gets state 1 with the line bar hidden; the rest are reset
			// to state 2.
			if (mExpandPosition == position) {
				holder.getLinePgsBar().setVisibility(View.INVISIBLE);
				holder.setItemState(1, false);
			} else {
				holder.getLinePgsBar().setVisibility(View.VISIBLE);
				holder.setItemState(2, false);
			}

			// getView sets no right drawable on the title here, so the red dot is the only thing
			// judgeRedShow can draw or clear.
			judgeRedShow(model.getCrbtId(), holder);
			holder.setListenUrl(listenUrl);
			holder.setDiyTone(isDIYTone);
			holder.setToneType(toneType);

		}
		return view;
	}

	/**
	 * Tags 1 to 11 map to badges and anything else gives 0; a network tone in search results gets
	 * its own icon.
	 */
	private int getDrawableIdByTag(int tag, String toneType) {
		int drwableId = 0;
		if (isSearchResult && "NETWORKTONE".equals(toneType)) {
			drwableId = R.drawable.icon_networktone_song;
		} else {
			switch (tag) {
			case 1:
				drwableId = R.drawable.tag_new;
				break;
			case 2:
				drwableId = R.drawable.tag_hot;
				break;
			case 3:
				drwableId = R.drawable.tag_recommend;
				break;
			case 4:
				drwableId = R.drawable.tag_exclusive;
				break;
			case 5:
				drwableId = R.drawable.tag_premiere;
				break;
			case 6:
				drwableId = R.drawable.tag_leader;
				break;
			case 7:
				drwableId = R.drawable.tag_friend;
				break;
			case 8:
				drwableId = R.drawable.tag_lover;
				break;
			case 9:
				drwableId = R.drawable.tag_mate;
				break;
			case 10:
				drwableId = R.drawable.tag_elder;
				break;
			case 11:
				drwableId = R.drawable.tag_customer;
				break;
			}
		}
		return drwableId;
	}

	/**
	 * 判断有没有新功能的红点
	 * 
	 * @param toneId
	 *            对应每首歌曲的id
	 * @param holder
	 *            ViewHolder
	 */
	private void judgeRedShow(String toneId, DIYRingToneItemHolder holder) {
		boolean isShow = false;
		if (mRedIdSet != null && !mRedIdSet.isEmpty()
				&& !MiguRingUtils.isEmpty(toneId)) {
			if (mRedIdSet.contains(toneId)) {
				isShow = true;
			}
		} else {
			isShow = false;
		}
		Object tag = holder.getTvTitle().getTag();
		boolean isTagShow = false;
		if (tag != null) {
			isTagShow = (Boolean) tag;
		}
		// Redraws only when the state cached in the title's tag differs; e.g. cached true and now
		// true leaves the drawable as it is.
		if (isTagShow != isShow) {
			if (isShow) {
				// 需要显示
				holder.getTvTitle()
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								mContext.getResources().getDrawable(
										R.drawable.icon_new_reddot), null);
			} else {
				// 需要隐藏
				holder.getTvTitle().setCompoundDrawablesWithIntrinsicBounds(
						null, null, null, null);
			}
			holder.getTvTitle().setTag(isShow);
		}
	}

	private void initDiplayOption() {
		if (mOptions == null) {
			// SimpleBitmapDisplayer sets the bitmap as is, and the same default picture covers the
			// loading, failure and empty URL cases.
			mOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.resetViewBeforeLoading(true)
					.showImageForEmptyUri(
							R.drawable.upload_diy_zone_defaultpic)
					.showImageOnFail(R.drawable.upload_diy_zone_defaultpic)
					.showImageOnLoading(R.drawable.upload_diy_zone_defaultpic)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		if (mListener == null) {
			mListener = new AnimateFirstDisplayListener();
		}
	}

	/**
	 * Unlike setNewsList, this swaps the reference without clearing the old list.
	 */
	public void setRingList(List<DivChartDetail> ringList) {
		this.mDataList = ringList;
	}

	public Set<String> getOrderToneIdSet() {
		return mRedIdSet;
	}

	public void setOrderToneIdSet(Set<String> orderToneIdSet) {
		this.mRedIdSet = orderToneIdSet;
	}

	public void setRingListItemOperateClickListener(
			MediaItemOperateListener ringListItemOperateClickListener) {
		this.mOperateListener = ringListItemOperateClickListener;
	}

	public int getOpenedPosition() {
		return mExpandPosition;
	}

	public void setOpenedPosition(int openedPosition) {
		this.mExpandPosition = openedPosition;
	}

	public String getChartContentType() {
		return mContentType;
	}

	public void setChartContentType(String chartContentType) {
		this.mContentType = chartContentType;
	}

	/**
	 * Keeps mListener itself, so later binds still use it.
	 */
	public void clean() {
		if (mListener != null) {
			mListener.clear();
		}
	}

}
