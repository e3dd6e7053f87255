/*
 * Binds ColorRingModel items to expandable list rows held in DiyMusicListItemHolder objects that
 * are stored in each row's tag. getView chooses which buttons and images to show from the tone
 * type ("RINGBOX", "NETWORKTONE", "DIY" or any other), the user's login and carrier state, and the
 * static CHARTNAME fields of two activity classes. It then passes the listen URLs to
 * MiguRingUtils.handleListen for play and cache state and stores them on the holder. The title's
 * end drawable comes first from a tag icon and then from the red-dot check against mRedIdSet,
 * which runs afterwards. The image options and listener are built once in the constructor and
 * shared by every image load; clean releases the listener's state.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.activity.TopicMusicListActivity;
import com.ixbenia.miguring.activity.diy.DIYActivityMusicListActivity;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.layoutholder.DiyMusicListItemHolder;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;
import java.util.Set;

public class DiyMusicListAdapter extends BaseAdapter {
	private Context mContext = null;

	private List<ColorRingModel> mDataList = null;

	private int mExpandPosition;

	private MediaItemOperateListener mOperateListener = null;

	private Set<String> mRedIdSet = null;

	private String mContentType = null;

	private DisplayImageOptions mOptions = null;

	private AnimateFirstDisplayListener mListener = null;
	// 添加判断搜索结果列表的参数
	private boolean isSearchResult = false;
	// 活动专用的判断
	private boolean isDiyChart = false;

	/**
	 * Builds the image display options in the constructor so that getView never sees null options
	 * or a null listener.
	 */
	public DiyMusicListAdapter(Context context, List<ColorRingModel> ringList,
			boolean isSerchResult, boolean isDiyChart) {
		this.mContext = context;
		this.mDataList = ringList;
		this.isSearchResult = isSerchResult;
		this.isDiyChart = isDiyChart;
		initDiplayOption();
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the list can be set later with setRingList.
		int count = 0;
		if (mDataList != null) {
			count = mDataList.size();
		}

		return count;
	}

	@Override
	public ColorRingModel getItem(int position) {

		ColorRingModel item = null;

		// Returns null when the position is out of range, which getView treats as nothing to bind.
		if (position >= 0 && position < getCount()) {
			item = mDataList.get(position);
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			DiyMusicListItemHolder holder = new DiyMusicListItemHolder(mContext);
			holder.setOperateListener(mOperateListener);

			view = holder.getContentView();
			view.setTag(holder);
		}

		DiyMusicListItemHolder holder = (DiyMusicListItemHolder) view.getTag();
		// Every row is refreshed with its current position because recycled holders move between
		// positions.
		if (holder != null) {
			holder.setPosition(position);
		}

		ColorRingModel model = getItem(position);
		if (model != null && holder != null) {
			String desc = null;
			String listenUrl = null;
			String fullListenUrl = null;

			// DIY tones show their DIY description in the subtitle; all other types show the
			// singer name.
			String toneType = model.getToneType();
			holder.getTvTitle().setText(model.getToneName());

			// 专属铃声特殊处理
			if ("DIY".equals(toneType)) {
				desc = model.getSongDIYDesc();
			} else {
				desc = model.getSingerName();
			}

			// With no description, or the placeholder "unknown", the view becomes INVISIBLE and
			// keeps its space. With one it becomes VISIBLE and shows the text.
			if (MiguRingUtils.isEmpty(desc) || "unknown".equals(desc)) {
				holder.getTvDesc().setVisibility(View.INVISIBLE);
				holder.getTvDesc().setText("");
			} else {
				holder.getTvDesc().setVisibility(View.VISIBLE);
				holder.getTvDesc().setText(desc);

			}

			// 歌单列表界面图标和数量展示
			holder.getIvIconListen().setVisibility(View.VISIBLE);

			// The listen icon is used when the model has no order-count string, and the basket
			// icon when it has one.
			if (MiguRingUtils.isEmpty(model.getOrderNumStr())) {
				holder.getIvIconListen().setImageResource(
						R.drawable.icon_listen_img);
				String listenTimeStr = model.getListenNum();
				if (!MiguRingUtils.isEmpty(listenTimeStr)) {
				}
			} else {
				holder.getIvIconListen().setImageResource(R.drawable.icon_basket);
				model.getOrderNumStr();
			}
			holder.getBtnShare();

			fullListenUrl = model.getFullSongListenUrl();
			boolean isDiyTone = false;
			// 需要特殊处理的铃音
			if ("RINGBOX".equals(toneType)) {
				holder.getIvTonePicture().setVisibility(View.GONE);
				holder.getIvPlayIcon().setImageResource(R.drawable.icon_music_box);
				holder.getIvPlayIcon().setClickable(false);
				holder.getBtnCrbt().setVisibility(View.VISIBLE);
				holder.getBtnCrbt().setText(R.string.item_operate_musicbox);
				holder.getBtnAlertTone().setVisibility(View.GONE);
				holder.getBtnGive().setVisibility(View.GONE);
				holder.getBackPgsBar().setProgress(0);

			} else if ("NETWORKTONE".equals(toneType)) {

				holder.getIvTonePicture().setVisibility(View.GONE);
				holder.getBtnCrbt().setVisibility(View.GONE);
				holder.getBtnGive().setVisibility(View.GONE);
				holder.getBtnAlertTone().setVisibility(View.VISIBLE);
				listenUrl = model.getNetworkToneDownloadUrl();
				holder.getBtnListenFullSong().setVisibility(View.GONE);
			} else if ("DIY".equals(toneType)) {

				// 专属铃声无法送人
				if (UserProfile.getInstance().isLogin()
						&& UserProfile.getInstance().isCMCC()
						|| !UserProfile.getInstance().isLogin()
						&& Constants.isCMCCSimCard) {
					if (MiguRingUtils.isEmpty(model.getCrbtId())) {
						holder.getBtnCrbt().setVisibility(View.GONE);
					} else {
						holder.getBtnCrbt().setVisibility(View.VISIBLE);
						holder.getBtnCrbt().setText(R.string.item_operate_crbt);
					}
				} else {
					holder.getBtnCrbt().setVisibility(View.GONE);
				}
				holder.getBtnGive().setVisibility(View.GONE);

				if (MiguRingUtils.isEmpty(model.getListenUrl())) {
					holder.getBtnAlertTone().setVisibility(View.GONE);
				} else {
					holder.getBtnAlertTone().setVisibility(View.VISIBLE);
				}
				// 是否展示背景图

				if (isDiyChart) {
					holder.getIvTonePicture().setVisibility(View.VISIBLE);
					String url = model.getToneImgUrl();
					if (!MiguRingUtils.isEmpty(url)) {
						ImageLoaderTools.displayImage(url,
								holder.getIvTonePicture(), mOptions, mContext,
								mListener);
					} else {
						holder.getIvTonePicture().setImageBitmap(null);
					}
					isDiyTone = true;
				} else {
					isDiyTone = false;
					holder.getIvTonePicture().setVisibility(View.GONE);
				}

				listenUrl = model.getListenUrl();
				String isRingTone = model.getOrderAccess();
				// diy活动列表界面显示
				if (DIYActivityMusicListActivity.CHARTNAME
						.equals("diyActivity")) {
					holder.getIvIconListen().setVisibility(View.VISIBLE);
					holder.getIvIconListen().setImageResource(R.drawable.user_heart);
					holder.getTvListenTime().setText(model.getTongVotes()+" 票");
					holder.getBtnVote().setVisibility(View.VISIBLE);
					if (isRingTone.equals("true")) { // isRingTone==true可用于彩铃
						holder.getshowPay().setVisibility(View.VISIBLE);
						holder.getBtnCrbt().setVisibility(View.VISIBLE);
					} else {// 不可用做彩铃
						holder.getshowPay().setVisibility(View.GONE);
						holder.getBtnCrbt().setVisibility(View.GONE);
					}

				} else if (TopicMusicListActivity.CHARTNAME.equals("top")) {
					holder.getIvIconListen().setVisibility(View.GONE);
					holder.getTvListenTime().setVisibility(View.GONE);
					holder.getBtnCrbt().setVisibility(View.GONE);

					holder.gettvRanking().setVisibility(View.VISIBLE);
					holder.gettvRanking().setText(position + 1 + "");
					holder.gettvRanking().setTextSize(20f);
					holder.gettvRanking().setTextColor(0xff000000);
					if (position < 3) {
						switch (position) {
						case 0:
							holder.gettvRanking().setTextColor(0xffff0000);
							break;
						case 1:
							holder.gettvRanking().setTextColor(0xffff6347);
							break;
						case 2:
							holder.gettvRanking().setTextColor(0xffff8247);
							break;
						}
					}
					holder.getBtnVote().setVisibility(View.VISIBLE);
					// The uploader-and-votes text is written but the view is hidden in the same
					// step.
					holder.getTvDesc().setText(
							mDataList.get(position).getUploadBy()
									+ "     "
									+ mDataList.get(position).getTongVotes()
									+ "票");
					holder.getTvDesc().setVisibility(View.GONE);

				}

			} else {
				holder.getIvTonePicture().setVisibility(View.GONE);

				if (MiguRingUtils.isEmpty(model.getAlertToneDownloadUrl())) {
					holder.getBtnAlertTone().setVisibility(View.GONE);
				} else {
					holder.getBtnAlertTone().setVisibility(View.VISIBLE);
				}

				// Uses the same carrier and login test as the DIY branch, but gift and ring-back
				// buttons appear together only when a crbtId exists.
				if (UserProfile.getInstance().isLogin()
						&& UserProfile.getInstance().isCMCC()
						|| !UserProfile.getInstance().isLogin()
						&& Constants.isCMCCSimCard) {

					if (MiguRingUtils.isEmpty(model.getCrbtId())) {
						holder.getBtnCrbt().setVisibility(View.GONE);
						holder.getBtnGive().setVisibility(View.GONE);
					} else {
						holder.getBtnCrbt().setVisibility(View.VISIBLE);
						holder.getBtnGive().setVisibility(View.VISIBLE);
						holder.getBtnCrbt().setText(R.string.item_operate_crbt);
					}
				} else {
					holder.getBtnCrbt().setVisibility(View.GONE);
					holder.getBtnGive().setVisibility(View.GONE);
				}
				listenUrl = model.getListenUrl();
			}

			// The full-song button depends only on the full-song URL and overrides the GONE set
			// for network tones above.
			if (MiguRingUtils.isEmpty(fullListenUrl)) {

				holder.getBtnListenFullSong().setVisibility(View.GONE);

			} else {
				holder.getBtnListenFullSong().setVisibility(View.VISIBLE);
			}

			ImageLoaderTools.displayImage(model.getUserImg(),
					holder.getUserPic(), mOptions, mContext, mListener);
			holder.getUserName().setText(model.getUserName());
			// 播放缓存的操作
			if (!"RINGBOX".equals(toneType)) {
				model.getToneName();
				MiguRingUtils.handleListen(mContext, holder, listenUrl,
						fullListenUrl, null, isDiyTone);
			}
			int drawableId = 0;

			// DIY tones get the DIY badge unless the chart content type is "DIYTIME"; all other
			// tones take their icon from getDrawableIdByTag.
			if ("DIY".equals(toneType)
					&& !"DIYTIME".equals(mContentType)) {
				drawableId = R.drawable.diycom_diy;
			} else {
				drawableId = getDrawableIdByTag(model.getTag(), toneType);
			}
			// The "top" chart never shows a title badge. judgeRedShow below may still replace this
			// end drawable with the red dot, or clear it when the red-dot state turns off.
			if (drawableId != 0
					&& !TopicMusicListActivity.CHARTNAME.equals("top")) {
				holder.getTvTitle()
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								mContext.getResources().getDrawable(drawableId),
								null);
			} else {
				holder.getTvTitle().setCompoundDrawablesWithIntrinsicBounds(
						null, null, null, null);
			}
			// 已经展开的状态 (1 = expanded, 2 = collapsed)
			if (mExpandPosition == position) {
				holder.getLinePgsBar().setVisibility(View.INVISIBLE);
				holder.setItemState(1,
						false);
			} else {
				holder.getLinePgsBar().setVisibility(View.VISIBLE);
				holder.setItemState(2,
						false);
			}
			judgeRedShow(model.getCrbtId(), holder);
			holder.setListenUrl(listenUrl);
			holder.setFullListenUrl(fullListenUrl);

			holder.setDiyTone(isDiyTone);
			holder.setToneType(toneType);

			// Gives the number view a fixed 40 by 40 size through Theme.pix, with a left margin of
			// 10.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					Theme.pix(40), Theme.pix(40));
			layoutParams.setMargins(Theme.pix(10), 0, 0, 0);
			Theme.setTextSize(holder.getMusicNumber(), Theme.size26);
			// 显示音乐列表的编号
			if (position == 0) {
				holder.getMusicNumber().setBackgroundDrawable(
						mContext.getResources().getDrawable(
								R.drawable.charts_first));
				holder.getMusicNumber().setText("");
			} else if (position == 1) {

				holder.getMusicNumber().setBackgroundDrawable(
						mContext.getResources().getDrawable(
								R.drawable.charts_second));
				holder.getMusicNumber().setText("");
			} else if (position == 2) {
				holder.getMusicNumber().setBackgroundDrawable(
						mContext.getResources().getDrawable(
								R.drawable.charts_thid));
				holder.getMusicNumber().setText("");
			} else {
				holder.getMusicNumber().setText(position + 1 + "");
				holder.getMusicNumber().setBackgroundDrawable(null);
			}

			holder.getMusicNumber().setLayoutParams(layoutParams);

		}

		return view;
	}

	private int getDrawableIdByTag(int tag, String toneType) {

		int drwableId = 0;

		if (isSearchResult && "NETWORKTONE".equals(toneType)) {// 自由铃音显示特殊图标
			drwableId = R.drawable.icon_networktone_song;
		} else {

			if (tag == 1) {
				drwableId = R.drawable.tag_new;
			} else if (tag == 2) {
				drwableId = R.drawable.tag_hot;
			} else if (tag == 3) {
				drwableId = R.drawable.tag_recommend;
			} else if (tag == 4) {
				drwableId = R.drawable.tag_exclusive;
			} else if (tag == 5) {
				drwableId = R.drawable.tag_premiere;
			} else if (tag == 6) {
				drwableId = R.drawable.tag_leader;
			} else if (tag == 7) {
				drwableId = R.drawable.tag_friend;
			} else if (tag == 8) {
				drwableId = R.drawable.tag_lover;
			} else if (tag == 9) {
				drwableId = R.drawable.tag_mate;
			} else if (tag == 10) {
				drwableId = R.drawable.tag_elder;
			} else if (tag == 11) {
				drwableId = R.drawable.tag_customer;
			}
		}
		return drwableId;

	}

	private void judgeRedShow(String crbtId, DiyMusicListItemHolder holder) {
		// 红点标识
		boolean flag = false;

		// The red dot applies only when the set is non-empty, the crbtId is non-empty and the set
		// contains it. For example, a set {"a"} with crbtId "a" gives true.
		if (mRedIdSet != null && !mRedIdSet.isEmpty()
				&& !MiguRingUtils.isEmpty(crbtId)) {

			if (mRedIdSet.contains(crbtId)) {
				flag = true;
			} else {
				flag = false;
			}
		} else {
			flag = false;
		}

		// The title tag caches the last red-dot state. The red dot is drawn whenever it applies;
		// otherwise the drawables are cleared only when that state changes.
		Object object = holder.getTvTitle().getTag();
		boolean oldFlag = false;

		if (object != null) {
			oldFlag = (Boolean) object;
		}

		if (flag || oldFlag != flag) {
			if (flag) {
				holder.getTvTitle().setCompoundDrawablesWithIntrinsicBounds(
						null,null,
						mContext.getResources().getDrawable(
								R.drawable.icon_new_reddot),null);
			} else {
				holder.getTvTitle().setCompoundDrawablesWithIntrinsicBounds(
						null, null, null,null);
			}
			holder.getTvTitle().setTag(flag);
		}
	}

	private void initDiplayOption() {

		// Images are cached in memory and on disk, and each view is reset before loading so a
		// recycled row does not briefly show the old picture.
		if (mOptions == null) {
			mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).resetViewBeforeLoading(true).build();
		}

		if (mListener == null) {
			mListener = new AnimateFirstDisplayListener();
		}

	}

	/**
	 * Replaces the list reference without notifying; callers must call notifyDataSetChanged to
	 * refresh the rows.
	 */
	public void setRingList(List<ColorRingModel> ringList) {
		this.mDataList = ringList;
	}

	public Set<String> getOrderToneIdSet() {
		return mRedIdSet;
	}

	/**
	 * Stored as given and read on each getView through judgeRedShow. A null or empty set turns
	 * every red dot off.
	 */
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

	/**
	 * Rows pick up the new expanded position on their next getView, so a notifyDataSetChanged call
	 * is needed for it to show.
	 */
	public void setOpenedPosition(int openedPosition) {
		this.mExpandPosition = openedPosition;
	}

	public String getChartContentType() {
		return mContentType;
	}

	/**
	 * Read in getView, where "DIYTIME" makes DIY tones use tag badges instead of the DIY badge.
	 */
	public void setChartContentType(String chartContentType) {
		this.mContentType = chartContentType;
	}

	/**
	 * Clears the shared display listener's state; call it when the list is torn down.
	 */
	public void clean() {
		if (mListener != null) {
			mListener.clear();
		}
	}

}
