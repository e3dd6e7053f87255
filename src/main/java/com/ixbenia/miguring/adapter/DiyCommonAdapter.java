/*
 * Binds a list of DIY tone models to recycled list rows through a DiyCommonItemHolder kept in each
 * row's tag. Each call to getView sets the title and listen count, then shows or hides the
 * ringtone image and ring-back button from the tone's status and the user's carrier and login
 * state. It also marks the one row whose position equals mExpandPosition as expanded. Finally it
 * sets the play icon and cache progress bar by comparing the row's listen URL with the shared
 * playback fields in Constants, so the row that is playing keeps its state when it scrolls back
 * into view.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.layoutholder.DiyCommonClinckListener;
import com.ixbenia.miguring.layoutholder.DiyCommonItemHolder;
import com.ixbenia.miguring.model.CrbtDIYToneModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;

/**
 * Has no null check on the list, so the list passed to the constructor must not be null for
 * getCount and getView to work.
 */
public class DiyCommonAdapter extends BaseAdapter {

	List<CrbtDIYToneModel> ringList;

	private Context context;
	/**
	 * Starts at -1, so no row is expanded until setOpenedPosition is called, because list
	 * positions are never negative.
	 */
	private int mExpandPosition = -1;
	private DiyCommonClinckListener operateListener;

	public DiyCommonAdapter(Context context, List<CrbtDIYToneModel> ringList) {
		this.ringList = ringList;
		this.context = context;

	}

	@Override
	public int getCount() {
		return ringList.size();
	}

	@Override
	public CrbtDIYToneModel getItem(int position) {
		return ringList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		DiyCommonItemHolder holder;

		// A new row gets its holder and click listener once; a recycled row reuses the holder from
		// its tag, so the listener set later by setOperateListener reaches only rows created after
		// that call.
		if (view == null) {

			holder = new DiyCommonItemHolder(context);
			holder.setOperateClickListener(operateListener);
			view = holder.getContentView();
			view.setTag(holder);
		} else {
			holder = (DiyCommonItemHolder) view.getTag();
		}

		CrbtDIYToneModel model = ringList.get(position);

		// A null model skips all binding, so the recycled row is returned showing the previous
		// item's content.
		if (model != null) {

			holder.getTvItemTitle().setText(model.getSongName());
			holder.getTvListenAndDownloadTime()
					.setText(model.getListenNum());

			// Only status 1 can show the ringtone image and ring-back button; statuses 0, 2, 3 and
			// 4 hide both.
			switch (model.getCrbtStatus()) {

			case 0:
				
				holder.getDiyCommom_ringtoneImg().setVisibility(View.GONE);
				holder.getBtnItemCrbt().setVisibility(View.GONE);
				
				break;
			case 1:

				holder.getDiyCommom_ringtoneImg().setVisibility(View.VISIBLE);
				
				if (UserProfile.getInstance().isCMCC()) {

					if (MiguRingUtils.isEmpty(model.getCrbtId())) {
						
						holder.getDiyCommom_ringtoneImg().setVisibility(View.GONE);
						holder.getBtnItemCrbt().setVisibility(View.GONE);
					} else {
						holder.getDiyCommom_ringtoneImg().setVisibility(View.VISIBLE);
						holder.getBtnItemCrbt().setVisibility(View.VISIBLE);
					}

				} else if ((UserProfile.getInstance().isLogin() || !Constants.isCMCCSimCard)
						&& (!UserProfile.getInstance().isLogin() || !UserProfile.getInstance().isNeedBindPhone())) {


					holder.getDiyCommom_ringtoneImg().setVisibility(View.GONE);
					holder.getBtnItemCrbt().setVisibility(View.GONE);
					break;

				} else if (UserProfile.getInstance().isLogin() && UserProfile.getInstance().isNeedBindPhone()) {

					if (MiguRingUtils.isEmpty(model.getCrbtId())) {
						holder.getDiyCommom_ringtoneImg().setVisibility(View.GONE);
						holder.getBtnItemCrbt().setVisibility(View.GONE);
					} else {
						holder.getDiyCommom_ringtoneImg().setVisibility(View.VISIBLE);
						holder.getBtnItemCrbt().setVisibility(View.VISIBLE);
					}

				} else {

					if (MiguRingUtils.isEmpty(model.getCrbtId())) {
						holder.getDiyCommom_ringtoneImg().setVisibility(View.GONE);
						holder.getBtnItemCrbt().setVisibility(View.GONE);
					} else {
						holder.getDiyCommom_ringtoneImg().setVisibility(View.VISIBLE);
						holder.getBtnItemCrbt().setVisibility(View.VISIBLE);
					}

				}

				// The share button depends only on whether the tone has a listen URL.
				if (MiguRingUtils.isEmpty(model.getListenUrl())) {

					holder.getBtnItemShare().setVisibility(View.GONE);
				} else {

					holder.getBtnItemShare().setVisibility(View.VISIBLE);
				}
				break;

			case 2:
				holder.getDiyCommom_ringtoneImg().setVisibility(View.GONE);
				holder.getBtnItemCrbt().setVisibility(View.GONE);
				break;

			case 3:
				holder.getDiyCommom_ringtoneImg().setVisibility(View.GONE);
				holder.getBtnItemCrbt().setVisibility(View.GONE);
				break;

			case 4:
				holder.getDiyCommom_ringtoneImg().setVisibility(View.GONE);
				holder.getBtnItemCrbt().setVisibility(View.GONE);
				break;

			}


			// 1 = expanded, 2 = collapsed
			if (mExpandPosition == position) {

				holder.setItemState(1,
						false);
			} else {
				holder.setItemState(2,
						false);
			}
			handleListen(context, holder, model.getListenUrl());
			holder.setPosition(position);
			view.setTag(holder);
		}

		return view;
	}

	// 设置 当前打开标签的 位置
	public void setOpenedPosition(int openedPosition) {
		this.mExpandPosition = openedPosition;
	}

	// 播放缓存的 view 操作问题
	private void handleListen(Context mContext, DiyCommonItemHolder holder,
			String itemListenUrl) {

		if (Constants.mCurListenUrl != null
				&& Constants.mCurListenUrl.equals(itemListenUrl)) {

			holder.getIvRingToneIcon().setTag(
					Integer.valueOf(2));
			// Buffer states 3, 0 and 1 show the stop icon with progress 0, the current
			// bufferProgress and 100, respectively; state 2 shows the play icon.
			if (Constants.bufferState == 3) {
				holder.getPbIvPlayListenCache().setProgress(0);
				holder.getIvRingToneIcon().setBackgroundResource(
						R.drawable.icon_stop);

			} else if (Constants.bufferState == 0) {

				holder.getIvRingToneIcon().setBackgroundResource(
						R.drawable.icon_stop);
				holder.getPbIvPlayListenCache().setProgress(
						Constants.bufferProgress);
			} else if (Constants.bufferState == 1) {
				holder.getIvRingToneIcon().setBackgroundResource(
						R.drawable.icon_stop);

				holder.getPbIvPlayListenCache().setProgress(100);
			} else if (Constants.bufferState == 2) {
				holder.getIvRingToneIcon().setBackgroundResource(
						R.drawable.icon_play);
				holder.getPbIvPlayListenCache().setProgress(0);
			}

			// Checked after the buffer state so that play states 1 to 3 override the icon chosen
			// above; states 2 and 3 also reset progress to 0.
			if (Constants.playState == 1) {

				holder.getIvRingToneIcon().setBackgroundResource(
						R.drawable.icon_stop);
			} else if (Constants.playState == 2) {
				holder.getIvRingToneIcon().setBackgroundResource(
						R.drawable.icon_play);
				holder.getPbIvPlayListenCache().setProgress(0);
			} else if (Constants.playState == 3) {
				holder.getIvRingToneIcon().setBackgroundResource(
						R.drawable.icon_play);
				holder.getPbIvPlayListenCache().setProgress(0);
			}

		} else {
			holder.getIvRingToneIcon().setTag(
					Integer.valueOf(2));
			// A row without a listen URL gets a transparent image so no play control appears.
			if (MiguRingUtils.isEmpty(itemListenUrl)) {
				holder.getIvRingToneIcon().setImageResource(
						R.drawable.transparent_drawable);
				holder.getPbIvPlayListenCache().setProgress(0);
			} else {
				holder.getIvRingToneIcon().setBackgroundResource(
						R.drawable.icon_play);
				holder.getPbIvPlayListenCache().setProgress(0);
			}
		}

	}

	public void setOperateListener(DiyCommonClinckListener operateClickListener) {

		this.operateListener = operateClickListener;
	}

}
