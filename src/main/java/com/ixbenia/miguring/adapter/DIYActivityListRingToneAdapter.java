/*
 * Binds a list of ColorRingModel items to rows backed by DIYActivityRingToneItemHolder. getView
 * builds a holder only for a fresh row view and stores it in the view's tag, so recycled rows keep
 * their holder and every bind must reset what it touches. Each bind fills title and description,
 * sets buttons by tone type (RINGBOX, NETWORKTONE, DIY, anything else), and for DIY rows also by
 * the static CHARTNAME fields of two activities. It then passes the listen URLs to
 * MiguRingUtils.handleListen, sets the title badge, the expanded state, and finally the red dot
 * from mRedIdSet. The setters only assign fields and refresh nothing themselves.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.TopicMusicListActivity;
import com.ixbenia.miguring.activity.diy.DIYActivityMusicListActivity;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.layoutholder.DIYActivityRingToneItemHolder;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;
import java.util.Set;

/**
 * 这个是每首歌曲列表的适配器
 */
public class DIYActivityListRingToneAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Built once in initDiplayOption and shared by every image load in this adapter, together with
	 * mListener.
	 */
	private DisplayImageOptions mOptions = null;
	private AnimateFirstDisplayListener mListener = null;

	private List<ColorRingModel> mDataList;
	/**
	 * Tone ids that get a red dot on the title; null or empty means no row shows one.
	 */
	private Set<String> mRedIdSet;
	/**
	 * Handed to a holder only when that holder is created, so setting it after rows exist does not
	 * reach those rows.
	 */
	private MediaItemOperateListener mOperateListener;

	/**
	 * Compared with each row's position on bind; because an int defaults to 0, row 0 binds as
	 * expanded until setOpenedPosition is called.
	 */
	private int mExpandPosition;// 当前展开回退到哪个item的位置
	/**
	 * Only the value "DIYTIME" has an effect: it stops DIY rows from using the diycom_diy badge
	 * and sends them through getDrawableIdByTag.
	 */
	private String mContentType;// 数据类型

	/**
	 * Together with tone type NETWORKTONE, this picks the network tone icon instead of a tag
	 * badge.
	 */
	private boolean isSearchResult;
	private boolean isDiyChart; // 是否为diy排行

	/**
	 * Keeps the caller's list reference, so later changes to that list show up on the next bind.
	 */
	public DIYActivityListRingToneAdapter(Context context,
			List<ColorRingModel> ringList, boolean isSerchResult,
			boolean isDiyChart) {
		this.mContext = context;
		this.mDataList = ringList;
		isSearchResult = isSerchResult;
		this.isDiyChart = isDiyChart;
		initDiplayOption();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving 0.
		int size = 0;
		if (mDataList != null) {
			size = mDataList.size();
		}
		return size;
	}

	@Override
	public ColorRingModel getItem(int position) {
		// Out-of-range positions give null, which makes getView skip all binding for that row.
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
		// A holder is created only when there is no view to recycle; otherwise the holder comes
		// from the view's tag, with whatever state the last bind left.
		if (view == null) {
			DIYActivityRingToneItemHolder holder = new DIYActivityRingToneItemHolder(
					mContext);
			holder.setOperateListener(mOperateListener);
			view = holder.getContentView();
			view.setTag(holder);
		}
		DIYActivityRingToneItemHolder holder = (DIYActivityRingToneItemHolder) view
				.getTag();
		if (holder != null) {
			// Set on every bind because a recycled holder still carries the position it was last
			// bound to.
			holder.setPosition(position);
		}

		ColorRingModel model = getItem(position);
		if (model != null && holder != null) {
			String toneType = model.getToneType();
			holder.getTvTitle().setText(model.getToneName());

			// DIY rows show the DIY description and other types show the singer; an empty value or
			// the literal "unknown" hides the text but keeps its space (INVISIBLE).
			String songDesc = "";
			if ("DIY".equals(toneType)) {
				songDesc = model.getSongDIYDesc();
			} else {
				songDesc = model.getSingerName();
			}
			if (!MiguRingUtils.isEmpty(songDesc) && !"unknown".equals(songDesc)) {
				holder.getTvDesc().setVisibility(View.VISIBLE);
				holder.getTvDesc().setText(songDesc);
			} else {
				holder.getTvDesc().setVisibility(View.INVISIBLE);
				holder.getTvDesc().setText("");
			}

			holder.getIvIconListen().setVisibility(View.VISIBLE);
			// A non-empty order number string selects the basket icon; otherwise the listen icon
			// is used.
			if (!MiguRingUtils.isEmpty(model.getOrderNumStr())) {
				holder.getIvIconListen().setImageResource(
						R.drawable.icon_basket);
				model.getOrderNumStr();
			} else {
				holder.getIvIconListen().setImageResource(
						R.drawable.icon_listen_img);
				String listenNum = model.getListenNum();
				if (!MiguRingUtils.isEmpty(listenNum)) {
				}
			}
			holder.getBtnShare();

			// Becomes true only for DIY rows in a DIY chart, and is passed both to handleListen
			// and to the holder.
			boolean isDIYTone = false;
			String listenUrl = null;
			String fullSongListenUrl = model.getFullSongListenUrl();
			if ("RINGBOX".equals(toneType)) { // 音乐盒
				holder.getIvTonePicture().setVisibility(View.GONE);
				holder.getIvPlayIcon().setImageResource(
						R.drawable.icon_music_box);
				holder.getIvPlayIcon().setClickable(false);

				holder.getBtnCrbt().setVisibility(View.VISIBLE);
				holder.getBtnCrbt().setText(R.string.item_operate_musicbox);

				holder.getBtnAlertTone().setVisibility(View.GONE);
				holder.getBtnGive().setVisibility(View.GONE);

				// 音乐盒界面不需要进度条，只让歌曲界面有就行
				holder.getBackPgsBar().setProgress(0);

			} else if ("NETWORKTONE".equals(toneType)) { // 全网通用铃声
				holder.getIvTonePicture().setVisibility(View.GONE);
				holder.getBtnCrbt().setVisibility(View.GONE);
				holder.getBtnGive().setVisibility(View.GONE);
				holder.getBtnAlertTone().setVisibility(View.VISIBLE);
				holder.getBtnListenFullSong().setVisibility(View.GONE);

				// 对网络铃声进行单独处理
				listenUrl = model.getNetworkToneDownloadUrl();
			} else if ("DIY".equals(toneType)) { // DIY
				// Crbt is offered when a logged-in user is CMCC, or when nobody is logged in and
				// Constants.isCMCCSimCard is set; even then it needs a non-empty crbtId.
				if ((UserProfile.getInstance().isLogin() && UserProfile
						.getInstance().isCMCC())
						|| (!UserProfile.getInstance().isLogin() && Constants.isCMCCSimCard)) {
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
				// For DIY rows, the alert tone button follows the listen URL instead of an alert
				// download URL.
				if (MiguRingUtils.isEmpty(model.getListenUrl())) {
					holder.getBtnAlertTone().setVisibility(View.GONE);
				} else {
					holder.getBtnAlertTone().setVisibility(View.VISIBLE);
				}

				// 针对diy这里进行特殊处理
				if (isDiyChart) {
					holder.getIvTonePicture().setVisibility(View.VISIBLE);
					String picUrl = model.getToneImgUrl();
					if (!MiguRingUtils.isEmpty(picUrl)) {
						ImageLoaderTools.displayImage(picUrl,
								holder.getIvTonePicture(), mOptions, mContext,
								mListener);
					} else {
						holder.getIvTonePicture().setImageBitmap(null);
					}
					isDIYTone = true;
				} else {
					holder.getIvTonePicture().setVisibility(View.GONE);
				}
				listenUrl = model.getListenUrl();

				String accessRing = model.getOrderAccess();

				// The two chart names are static fields checked on every bind, and the vote branch
				// wins if both match. Here the listen-time text shows votes (e.g. 12 gives "12
				// 票"), and orderAccess "true" shows the pay marker and crbt button, overriding the
				// CMCC result above.
				if (DIYActivityMusicListActivity.CHARTNAME.equals("diyActivity")) {// DIY 大赛投票
					holder.getIvIconListen().setVisibility(View.VISIBLE);
					holder.getIvIconListen().setImageResource(
							R.drawable.user_heart);
					holder.getTvListenTime().setText(
							model.getTongVotes() + " " + "票");
					holder.getBtnVote().setVisibility(View.VISIBLE);
					if (accessRing.equals("true")) {
						holder.getshowPay().setVisibility(View.VISIBLE);
						holder.getBtnCrbt().setVisibility(View.VISIBLE);
					} else {
						holder.getshowPay().setVisibility(View.GONE);
						holder.getBtnCrbt().setVisibility(View.GONE);
					}

				} else if (TopicMusicListActivity.CHARTNAME.equals("top")) {// 冠军周榜，每日周榜

					holder.getIvIconListen().setVisibility(View.GONE);
					holder.getTvListenTime().setVisibility(View.GONE);
					holder.getBtnCrbt().setVisibility(View.GONE);
					// 冠军周榜增加排名的显示
					holder.gettvRanking().setVisibility(View.VISIBLE);
					// The rank is position + 1. Black is set first so a recycled row loses any
					// earlier color; then position 0 turns red, and positions 1 and 2 get two
					// fixed colors.
					holder.gettvRanking().setText(
							new StringBuilder(position + 1 + "").toString());
					holder.gettvRanking().setTextSize(20);
					holder.gettvRanking().setTextColor(Color.BLACK);
					if (position < 3) {
						switch (position) {
						case 0:
							holder.gettvRanking().setTextColor(Color.RED);
							break;

						case 1:
							holder.gettvRanking().setTextColor(0xFFFF6347);
							break;
						case 2:
							holder.gettvRanking().setTextColor(0xFFFF8247);
							break;
						}
					}
					// In the top chart the crbt button ends up visible whatever the CMCC check
					// decided.
					holder.getBtnCrbt().setVisibility(View.VISIBLE);
					holder.getBtnVote().setVisibility(View.VISIBLE);
					holder.getTvDesc().setText(
							new StringBuilder(String.valueOf(mDataList.get(position)
									.getUploadBy())).append("     ")
									.append(mDataList.get(position)
											.getTongVotes()).append("票")
									.toString());
					holder.getTvDesc().setVisibility(View.GONE);
				}
			} else {
				// For any other tone type, the alert button follows the alert download URL, and
				// the crbt and give buttons share the CMCC and crbtId check.
				holder.getIvTonePicture().setVisibility(View.GONE);
				if (MiguRingUtils.isEmpty(model.getAlertToneDownloadUrl())) {
					holder.getBtnAlertTone().setVisibility(View.GONE);
				} else {
					holder.getBtnAlertTone().setVisibility(View.VISIBLE);
				}
				if ((UserProfile.getInstance().isLogin() && UserProfile
						.getInstance().isCMCC())
						|| (!UserProfile.getInstance().isLogin() && Constants.isCMCCSimCard)) {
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

			// Applied after the type branches, so it also overrides the NETWORKTONE branch hiding
			// this button.
			if (MiguRingUtils.isEmpty(fullSongListenUrl)) {
				holder.getBtnListenFullSong().setVisibility(View.GONE);
			} else {
				holder.getBtnListenFullSong().setVisibility(View.VISIBLE);
			}

			// 试听头像与姓名
			ImageLoaderTools.displayImage(model.getUserImg(),
					holder.getUserPic(), mOptions, mContext, mListener);
			holder.getUserName().setText(model.getUserName());

			// RINGBOX rows never reach handleListen and keep a null listenUrl.
			if (!"RINGBOX".equals(toneType)) {
				model.getToneName();
				MiguRingUtils.handleListen(mContext, holder, listenUrl,
						fullSongListenUrl, null, isDIYTone);
			}
			int drawableId;
			// Example: a DIY row with mContentType "DIYTIME" and tag 2 gets tag_hot from
			// getDrawableIdByTag; the same row with any other content type gets diycom_diy.
			if ("DIY".equals(toneType)
					&& !"DIYTIME".equals(mContentType)) {
				drawableId = R.drawable.diycom_diy;
			} else {
				drawableId = getDrawableIdByTag(model.getTag(), toneType);
			}
			// A 0 id means no badge, and the top chart clears the right drawable whatever the tag.
			if (drawableId == 0 || TopicMusicListActivity.CHARTNAME.equals("top")) {
				holder.getTvTitle().setCompoundDrawablesWithIntrinsicBounds(
						null, null, null, null);

			} else {
				holder.getTvTitle().setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						mContext.getResources().getDrawable(drawableId), null);
			}
			// Only the opened position gets state 1 with the line progress bar hidden; every other
			// row is reset to state 2.
			if (mExpandPosition == position) {
				holder.getLinePgsBar().setVisibility(View.INVISIBLE);
				holder.setItemState(1, false);
			} else {
				holder.getLinePgsBar().setVisibility(View.VISIBLE);
				holder.setItemState(2, false);
			}

			// This must run after the badge is set. When a dot is needed or the cached red-dot
			// state flips, it replaces the whole right drawable, including the badge.
			judgeRedShow(model.getCrbtId(), holder);
			holder.setListenUrl(listenUrl);
			holder.setFullListenUrl(fullSongListenUrl);
			holder.setDiyTone(isDIYTone);
			holder.setToneType(toneType);

		}
		return view;
	}

	/**
	 * Tags 1 to 11 map to badges, and any other tag gives 0, meaning no badge.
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
	private void judgeRedShow(String toneId, DIYActivityRingToneItemHolder holder) {
		boolean isShow = false;
		// A dot needs a non-empty set, a non-empty id and membership in the set.
		if (mRedIdSet != null && !mRedIdSet.isEmpty()
				&& !MiguRingUtils.isEmpty(toneId)) {
			if (mRedIdSet.contains(toneId)) {
				isShow = true;
			}
		} else {
			isShow = false;
		}
		// The title's tag caches the last red-dot state; a needed dot is drawn on every bind, since
		// getView has just set the badge, and the drawables are cleared only when the state flips.
		Object tag = holder.getTvTitle().getTag();
		boolean isTagShow = false;
		if (tag != null) {
			isTagShow = (Boolean) tag;
		}
		// Example: cached true and now false clears the right drawable and caches false; cached
		// false and still false changes nothing, so the badge set by getView stays.
		if (isShow || isTagShow != isShow) {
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

	/**
	 * Resetting the view before loading clears a recycled image view's old picture before the new
	 * one loads.
	 */
	private void initDiplayOption() {
		if (mOptions == null) {
			mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).resetViewBeforeLoading(true).build();
		}
		if (mListener == null) {
			mListener = new AnimateFirstDisplayListener();
		}
	}

	/**
	 * Swaps the reference only; the old list is left untouched.
	 */
	public void setRingList(List<ColorRingModel> ringList) {
		this.mDataList = ringList;
	}

	public Set<String> getOrderToneIdSet() {
		return mRedIdSet;
	}

	/**
	 * This is the same set judgeRedShow reads for red dots.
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
	 * Keeps mListener itself, so later binds still pass it to image loads.
	 */
	public void clean() {
		if (mListener != null) {
			mListener.clear();
		}
	}

}
