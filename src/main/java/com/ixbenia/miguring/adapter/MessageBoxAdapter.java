/*
 * Binds a list of MessageOrder records into MessageBoxItemHolder rows. The buttons shown depend on
 * the order's tone type, the user's login and SIM state, and which URLs are present. getView
 * reuses the holder kept in the view's tag, fills the text fields, and then passes the listen and
 * full-song URLs to MiguRingUtils.handleListen and to the holder. The data list and the opened
 * position are plain fields read at bind time, so setters take effect when rows are next drawn.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.layoutholder.MessageBoxItemHolder;
import com.ixbenia.miguring.model.MessageOrder;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;

public class MessageBoxAdapter extends BaseAdapter {

	private Context mContext;
	private List<MessageOrder> mDataList;
	private MediaItemOperateListener mOperateListener;
	/**
	 * Left unset this is 0, so the first row is bound in state 1.
	 */
	private int openedPosition;// 当前展开的列表项位置

	public MessageBoxAdapter(Context context, List<MessageOrder> ringList) {
		this.mContext = context;
		this.mDataList = ringList;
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
	public MessageOrder getItem(int position) {
		// Positions outside the list give null, and the row then keeps its previous content.
		return (position >= 0 && position < getCount()) ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The operate listener is given only to newly created holders, so
		// setRingListItemOperateClickListener must be called before rows are first created;
		// recycled views keep the listener they were built with.
		if (view == null) {
			MessageBoxItemHolder itemHolder = new MessageBoxItemHolder(mContext);
			itemHolder.setOperateListener(mOperateListener);
			view = itemHolder.getContentView();
			view.setTag(itemHolder);
		}
		MessageBoxItemHolder itemHolder = (MessageBoxItemHolder) view.getTag();
		itemHolder.setPosition(position);
		MessageOrder model = getItem(position);
		if (model != null) {
			String toneType = model.getToneType();
			itemHolder.getTvTitle().setText(model.getToneName());
			String tmpSingerName = model.getSingerName();
			// Both a blank singer name and the literal "unknown" are shown as empty text.
			if (MiguRingUtils.isEmpty(tmpSingerName)
					|| "unknown".equals(tmpSingerName)) {
				tmpSingerName = "";
			}
			itemHolder.getTvDesc().setText(tmpSingerName);
			itemHolder.getTvOrderFrom().setText(model.getOrderFrom());
			itemHolder.getTvOrderType().setText(model.getOrderTime());
			String tmpListenUrl = null;
			String tmpFullSongListenUrl = model.getFullSongListenUrl();
			// For music box orders the play icon becomes a non-clickable box icon and the progress
			// is cleared. No listen URL is kept, and handleListen is skipped below.
			if ("RINGBOX".equals(toneType)) {// 音乐盒业务特殊处理
				itemHolder.getIvPlayIcon().setImageResource(
						R.drawable.icon_music_box);
				itemHolder.getIvPlayIcon().setClickable(false);
				itemHolder.getBtnCrbt().setVisibility(View.VISIBLE);
				itemHolder.getBtnCrbt()
						.setText(R.string.item_operate_musicbox);
				itemHolder.getBtnAlertTone().setVisibility(View.GONE);
				itemHolder.getBtnGive().setVisibility(View.GONE);
				itemHolder.getBackPgsBar().setProgress(0);
			} else if ("NETWORKTONE".equals(toneType)) {// 网络铃声业务特殊处理
				itemHolder.getBtnCrbt().setVisibility(View.GONE);
				itemHolder.getBtnGive().setVisibility(View.GONE);
				itemHolder.getBtnListenFullSong().setVisibility(View.GONE);
				itemHolder.getBtnAlertTone().setVisibility(View.VISIBLE);
				tmpListenUrl = model.getListenUrl();
			} else if ("DIY".equals(toneType)) {
				// The crbt button needs this UserProfile/Constants login check to pass and a
				// non-empty crbt id; this branch always hides the give button.
				if ((UserProfile.getInstance().isLogin() && UserProfile
						.getInstance().isCMCC()
						|| (UserProfile.getInstance().isLogin() && UserProfile
								.getInstance().isNeedBindPhone())
						|| (!UserProfile.getInstance().isLogin() && Constants.isCMCCSimCard))) {
					if (MiguRingUtils.isEmpty(model.getCrbtId())) {
						itemHolder.getBtnCrbt().setVisibility(View.GONE);
					} else {
						itemHolder.getBtnCrbt().setVisibility(View.VISIBLE);
						itemHolder.getBtnCrbt().setText(
								R.string.item_operate_crbt);
					}
				} else {
					itemHolder.getBtnCrbt().setVisibility(View.GONE);
				}
				itemHolder.getBtnGive().setVisibility(View.GONE);
				if (MiguRingUtils.isEmpty(model.getListenUrl())) {
					itemHolder.getBtnAlertTone().setVisibility(View.GONE);
				} else {
					itemHolder.getBtnAlertTone().setVisibility(View.VISIBLE);
				}
				tmpListenUrl = model.getListenUrl();
			} else {
				// Other tone types show the crbt and give buttons together, only when the same
				// login check passes and the crbt id is non-empty.
				itemHolder.getBtnAlertTone().setVisibility(View.GONE);
				if ((UserProfile.getInstance().isLogin() && UserProfile
						.getInstance().isCMCC()
						|| (UserProfile.getInstance().isLogin() && UserProfile
								.getInstance().isNeedBindPhone())
						|| (!UserProfile.getInstance().isLogin() && Constants.isCMCCSimCard))) {
					if (MiguRingUtils.isEmpty(model.getCrbtId())) {
						itemHolder.getBtnCrbt().setVisibility(View.GONE);
						itemHolder.getBtnGive().setVisibility(View.GONE);
					} else {
						itemHolder.getBtnCrbt().setVisibility(View.VISIBLE);
						itemHolder.getBtnGive().setVisibility(View.VISIBLE);
						itemHolder.getBtnCrbt().setText(
								R.string.item_operate_crbt);
					}
				} else {
					itemHolder.getBtnCrbt().setVisibility(View.GONE);
					itemHolder.getBtnGive().setVisibility(View.GONE);
				}
				tmpListenUrl = model.getListenUrl();
			}
			// This runs after every branch, so it alone decides the full-song button. For example,
			// a NETWORKTONE order with a full-song URL ends with the button visible even though
			// its branch hid it.
			if (MiguRingUtils.isEmpty(tmpFullSongListenUrl)) {
				itemHolder.getBtnListenFullSong().setVisibility(View.GONE);
			} else {
				itemHolder.getBtnListenFullSong().setVisibility(View.VISIBLE);
			}
			if (!"RINGBOX".equals(model.getToneType())) {
				MiguRingUtils.handleListen(mContext, itemHolder, tmpListenUrl,
						tmpFullSongListenUrl, null, false);
			}
			// The opened row hides its line progress bar and gets state 1; other rows show the bar
			// and get state 2, which also resets recycled views.
			if (openedPosition == position) {
				itemHolder.getLinePgsBar().setVisibility(View.INVISIBLE);
				itemHolder.setItemState(1,
						false);
			} else {
				itemHolder.getLinePgsBar().setVisibility(View.VISIBLE);
				itemHolder.setItemState(2,
						false);
			}
			itemHolder.setListenUrl(tmpListenUrl);
			itemHolder.setFullListenUrl(tmpFullSongListenUrl);
			itemHolder.setToneType(toneType);
		}
		view.setTag(itemHolder);
		return view;
	}

	public void setRingList(List<MessageOrder> mRingList) {
		this.mDataList = mRingList;
	}

	public void setRingListItemOperateClickListener(
			MediaItemOperateListener mOnOperateClickListener) {
		this.mOperateListener = mOnOperateClickListener;
	}

	public int getOpenedPosition() {
		return openedPosition;
	}

	public void setOpenedPosition(int openedPosition) {
		this.openedPosition = openedPosition;
	}

}
