/*
 * Binds rows of a download table cursor to DownloadingHolder views, turning each row into a
 * DownloadModel and showing it according to its download state. Column indices are looked up once
 * by name when the adapter is built, and getItem reads every column at a position into a new
 * model. bindView first picks the finished or unfinished layout, then sets progress, status text
 * and colour for each state; for finished rows it chooses the play or stop icon and the opened or
 * closed item state. A PositionCallBack, if set, is told of rows that are downloading.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.layoutholder.DownloadingHolder;
import com.ixbenia.miguring.layoutholder.MediaItemOperateListener;
import com.ixbenia.miguring.layoutholder.PositionCallBack;
import com.ixbenia.miguring.model.DownloadModel;
import com.ixbenia.miguring.util.MiguRingUtils;

public class DownloadCursorAdapter extends CursorAdapter {
	/**
	 * Cursor given to the constructor; getItem reads from it and moves its position.
	 */
	private Cursor												mCursor;

	private MediaItemOperateListener							ringListItemOperateClickListener;
	private int													mIdx;
	private int													mCrbtIdx;
	private int													mAlertToneIdx;
	private int													mNetworkToneIdx;
	private int													mToneTypex;
	private int													mToneSizex;
	private int													mToneNamex;
	private int													mSingerNamex;
	private int													mDownloadUrlx;
	private int													mDownloadTimex;
	private int													mDownloadStatex;
	private int													mFileNamex;
	private int													mFirstMenuNamex;
	private int													mSecondMenuNamex;
	private int													mDownloadContactIds;
	private int													mDownloadFilePath;
	private int													mPositionx;

	/**
	 * Position of the one finished row shown opened; the start value -1 matches no row, so all
	 * finished rows start closed.
	 */
	private int													openedPosition	= -1;

	private PositionCallBack	                                mCallBack;

	public DownloadCursorAdapter(Context context, Cursor c,MediaItemOperateListener ringListItemOperateClickListener) {
		super(context, c);
		mCursor = c;
		this.ringListItemOperateClickListener = ringListItemOperateClickListener;
		getColumnIndices(mCursor);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		DownloadingHolder lineHolder = new DownloadingHolder(context);
		// Every new view starts in item state 2 with the operate listener attached, so bindView
		// only changes the item state for finished rows.
		lineHolder.setItemState(2, false);
		lineHolder.setOperateClickListener(ringListItemOperateClickListener);
		View newView = lineHolder.getContentView();
		newView.setTag(lineHolder);
		return newView;
	}

	@Override
	public void bindView(View rootView, Context context, Cursor cursor) {
		if (rootView != null) {

			// The bound cursor is already on this row; getItem moves the adapter's own cursor to
			// the same position before reading.
			int curPosition = cursor.getPosition();

			DownloadModel dlInfo = getItem(curPosition);
			if (dlInfo == null) {
				return;
			}

			DownloadingHolder holder = (DownloadingHolder) rootView.getTag();
			// State 2 is a finished download: the singer goes on the description line in grey, or
			// the line is hidden when the singer is empty or "unknown", and cancel and progress
			// are hidden. Every other state joins name and singer in the title, for example
			// "Song/Singer", and shows the cancel button.
			if (2 == dlInfo
					.getDownloadState()) {
				holder.getTvToneName().setText(dlInfo.getToneName());
				String singerName = dlInfo.getSingerName();
				if (MiguRingUtils.isEmpty(singerName) || "unknown".equals(singerName)) {
					holder.getTvDownloadDesc().setVisibility(View.GONE);
				} else {
					holder.getTvDownloadDesc().setText(singerName);
					holder.getTvDownloadDesc().setTextColor(
							context.getResources().getColor(R.color.gray_color));
					holder.getTvDownloadDesc().setVisibility(View.VISIBLE);
				}
				holder.getIvPlay().setVisibility(View.VISIBLE);
				holder.getIvPlay().setImageResource(
						R.drawable.icon_play);
				holder.getBtnCancel().setVisibility(View.GONE);
				holder.getProgressBar().setVisibility(View.GONE);
			} else {

				if (MiguRingUtils.isEmpty(dlInfo.getSingerName()) || "unknown".equals(dlInfo.getSingerName())) {
					holder.getTvToneName().setText(dlInfo.getToneName());
				} else {
					holder.getTvToneName().setText(
							new StringBuilder().append(dlInfo.getToneName())
									.append("/").append(dlInfo.getSingerName())
									.toString());
				}

				// Shown again here because a recycled view may have had it hidden while bound as a
				// finished row without a singer.
				holder.getTvDownloadDesc().setVisibility(View.VISIBLE);

				holder.getLayoutBottomOperate().setVisibility(View.GONE);

				holder.getBtnCancel().setVisibility(View.VISIBLE);

				holder.getIvPlay().setImageResource(
						R.drawable.icon_play);
			}
			// Status text and colour per state: 1 failed in red, 0 downloading with a visible
			// progress bar, 3 waiting, 4 paused. State 2 only sets the play icon and item state;
			// any other value keeps what the branch above set.
			switch (dlInfo.getDownloadState()) {
			// 下载失败
			case 1:
				holder.getProgressBar().setVisibility(View.INVISIBLE);
				holder.getTvDownloadDesc().setTextColor(Color.RED);
				holder.getTvDownloadDesc().setText(R.string.download_failure);
				break;

			// 下载中
			case 0:
				holder.getProgressBar().setVisibility(View.VISIBLE);
				holder.getTvDownloadDesc()
						.setTextColor(
								context.getResources()
										.getColor(
												R.color.blue_button_text_shadow_color));
				holder.getTvDownloadDesc()
						.setText(R.string.downloading_desc);
				// Reported on every bind of a downloading row, so the callback can hear the same
				// position many times as the list redraws.
				if (mCallBack!= null) {
					mCallBack.ongoingPosition(0,curPosition);
				}

				break;

			// 等待中
			case 3:
				holder.getProgressBar().setVisibility(View.INVISIBLE);
				holder.getTvDownloadDesc()
						.setTextColor(
								context.getResources()
										.getColor(
												R.color.blue_button_text_shadow_color));
				holder.getTvDownloadDesc().setText(R.string.download_waiting);
				break;

			// 暂停
			case 4:
				holder.getProgressBar().setVisibility(View.INVISIBLE);
				holder.getTvDownloadDesc()
						.setTextColor(
								context.getResources()
										.getColor(
												R.color.blue_button_text_shadow_color));
				holder.getTvDownloadDesc().setText(R.string.download_pause);
				break;

			// 下载完成
			case 2: {
				// The path is built from the download folder and the file name; when it equals the
				// URL now being listened to, that row shows the stop icon and all others show
				// play.
				String urlStr = MiguRingUtils.getDownloadPath() + dlInfo.getFileName();
				if (urlStr != null && urlStr.equals(Constants.mCurListenUrl)) {
					holder.getIvPlay().setImageResource(
							R.drawable.icon_stop);
				} else {
					holder.getIvPlay().setImageResource(
							R.drawable.icon_play);
				}

				// Only the row at openedPosition gets state 1; every other finished row is set
				// back to 2 so a recycled view never keeps an opened state.
				if (openedPosition == curPosition) {
					holder.setItemState(1, false);
				} else {
					holder.setItemState(2, false);
				}
				break;

			}
			default:
				break;

			}

			// Recorded last so the holder's own state and position match what was just drawn.
			holder.setDownloadState(dlInfo.getDownloadState());
			holder.setListPosition(curPosition);
		}
	}
	
	/**
	 * Only stored here; rows show the change when the list next binds them.
	 */
	public void setOpenedPosition(int openedPosition) {
		this.openedPosition = openedPosition;
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so a cursor
	 * lacking any of these columns fails at construction. A null cursor leaves every index at 0.
	 */
	private void getColumnIndices(Cursor cursor) {
		if (null != cursor) {
			mIdx = cursor.getColumnIndexOrThrow("_id");
			mCrbtIdx = cursor.getColumnIndexOrThrow("CRBT_ID");
			mAlertToneIdx = cursor
					.getColumnIndexOrThrow("ALERT_TONE_ID");
			mNetworkToneIdx = cursor
					.getColumnIndexOrThrow("NETWORK_TONE_ID");
			mToneTypex = cursor.getColumnIndexOrThrow("TONE_TYPE");
			mToneSizex = cursor.getColumnIndexOrThrow("TONE_SIZE");
			mToneNamex = cursor.getColumnIndexOrThrow("TONE_NAME");
			mSingerNamex = cursor
					.getColumnIndexOrThrow("SINGER_NAME");
			mDownloadUrlx = cursor
					.getColumnIndexOrThrow("DOWNLOAD_URL");
			mDownloadTimex = cursor
					.getColumnIndexOrThrow("DOWNlOAD_TIME");
			mDownloadStatex = cursor
					.getColumnIndexOrThrow("DOWNLOAD_STATE");
			mFileNamex = cursor.getColumnIndexOrThrow("FILE_NAME");
			mFirstMenuNamex = cursor
					.getColumnIndexOrThrow("FIRST_MENU_NAME");
			mSecondMenuNamex = cursor
					.getColumnIndexOrThrow("SECOND_MENU_NAME");
			mDownloadContactIds = cursor
					.getColumnIndexOrThrow("DOWNLOAD_CONTACT_IDS");
			mDownloadFilePath = cursor
					.getColumnIndexOrThrow("FILE_PATH");
			mPositionx = cursor.getColumnIndexOrThrow("POSITION");
		}
	}

	/**
	 * Builds a fresh model on each call by reading all columns at the position; bindView calls it
	 * once per bound row.
	 */
	@Override
	public DownloadModel getItem(int position) {
		DownloadModel info = null;
		if (mIdx == -1) {
			getColumnIndices(mCursor);
		}
		if (mCursor != null) {
			// The result of moveToPosition is not checked, so position has to lie within the
			// cursor's rows.
			mCursor.moveToPosition(position);
			info = new DownloadModel();
			info.setId(mCursor.getInt(mIdx));
			info.setToneType(mCursor.getString(mToneTypex));
			info.setCrbtId(mCursor.getString(mCrbtIdx));
			info.setAlertToneId(mCursor.getString(mAlertToneIdx));
			info.setNetworkToneId(mCursor.getString(mNetworkToneIdx));
			info.setToneSize(mCursor.getLong(mToneSizex));
			info.setToneName(mCursor.getString(mToneNamex));
			info.setSingerName(mCursor.getString(mSingerNamex));
			info.setDownloadUrl(mCursor.getString(mDownloadUrlx));
			info.setDownloadTime(mCursor.getString(mDownloadTimex));
			info.setDownloadState(mCursor.getInt(mDownloadStatex));
			info.setFileName(mCursor.getString(mFileNamex));
			info.setFirstMenuName(mCursor.getString(mFirstMenuNamex));
			info.setSecondMenuName(mCursor.getString(mSecondMenuNamex));
			info.setContactIdStr(mCursor.getString(mDownloadContactIds));
			info.setFilePath(mCursor.getString(mDownloadFilePath));
			info.setPosition(mCursor.getInt(mPositionx));
		}
		return info;
	}

	/**
	 * Optional; while it is null, downloading rows are bound without any report.
	 */
	public void setCallBack(PositionCallBack callBack){
		this.mCallBack = callBack;
	}
}
