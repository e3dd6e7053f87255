/*
 * Backs a two-group expandable ranking list. Group 0 children are built from rows of an upload
 * cursor, and group 1 children come from a list of DIY tone models. Group headers are bare
 * placeholder views, and only group 1 children get their ranking fields filled. The opened group
 * and child position chosen by the caller marks one row as expanded. handleListen draws each row's
 * play button and progress from the shared playback state fields in Constants.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.db.UploadDBAdapter;
import com.ixbenia.miguring.layoutholder.GroupListItemOperateClickListener;
import com.ixbenia.miguring.layoutholder.PositionCallBack;
import com.ixbenia.miguring.layoutholder.UploadHolderEntry;
import com.ixbenia.miguring.model.CrbtDIYToneModel;
import com.ixbenia.miguring.model.UploadToneModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;

public class RingkingAdapter extends BaseExpandableListAdapter {


	private GroupListItemOperateClickListener operateListener;
	/**
	 * Together with the next field, -1 means no row is opened; setOpenedPosition sets both, and
	 * the matching row is drawn in item state 1 with its small bar hidden.
	 */
	private int openedGroupPosition = -1;
	private int openedChildPosition = -1;

	private UploadDBAdapter dbAdapter;

	private Context mContext;

	private List<CrbtDIYToneModel> toneList;
	private Cursor uploadCursor;

	/**
	 * Set true by the constructor and exposed through isInit and setInit; the adapter itself does
	 * not read it.
	 */
	private boolean isInit = false;
	private PositionCallBack mCallBack;
	private DisplayImageOptions mOptions = null;
	private AnimateFirstDisplayListener mListener = null;
	/**
	 * Captured from the first inflated holder so rows below the top three can be restored after a
	 * recycled view was styled as a top-three row.
	 */
	private ColorStateList defaultOrderColors = null;
	private float defaultOrderTextSize;


	private String type = null;

	public RingkingAdapter(Context context, GroupListItemOperateClickListener listner) {
		super();
		this.mContext = context;
		operateListener = listner;
		isInit = true;
		initDiplayOption();
	}

	@Override
	public int getGroupCount() {
		// The group count is fixed at two whether or not either source holds data.
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
			if (groupPosition == 0) {
				// A null cursor or list counts as zero children, so an unset source shows an empty
				// group.
				count = null != uploadCursor ? uploadCursor.getCount() : 0;
			} else if (groupPosition == 1) {
				count = null != toneList ? toneList.size() : 0;
			}
		return count;
	}

	@Override
	public Integer getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
			if (groupPosition == 0) {
				// Builds a fresh model from the cursor each call; this is null when the cursor is
				// missing, empty or cannot move to the position.
				return getUploadToneModelFromCursor(uploadCursor, childPosition);
			} else if (groupPosition == 1) {
				// Group 1 reads toneList directly; getChildrenCount returns 0 for a null list, so
				// the list is only reached when it exists.
				return toneList.get(childPosition);
			}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Headers are plain empty views; layout params are only assigned when the view has none,
		// giving group 1 a one-pixel line across the screen width and group 0 zero height.
		if (convertView == null) {
			convertView = new View(mContext);
		}

		AbsListView.LayoutParams params = (android.widget.AbsListView.LayoutParams) convertView
				.getLayoutParams();
		if (params == null) {
			if (groupPosition == 1) {
				params = new AbsListView.LayoutParams(Constants.screenWidth, 1);
				convertView.setLayoutParams(params);
			} else {
				params = new AbsListView.LayoutParams(1, 0);
				convertView.setLayoutParams(params);
			}
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		UploadHolderEntry holder = null;
		if (null == convertView) {
			holder = new UploadHolderEntry(mContext);
			holder.setOperateClickListener(operateListener);
			// Defaults are read once, from a freshly inflated holder that has not yet been
			// restyled.
			if (null == defaultOrderColors) {
				defaultOrderColors = holder.getTvPaiMingOrder().getTextColors();
				defaultOrderTextSize = holder.getTvPaiMingOrder().getTextSize();
			}
			convertView = holder.getContentView();
			convertView.setTag(holder);
		} else {
			holder = (UploadHolderEntry) convertView.getTag();
		}
		Object obj = getChild(groupPosition, childPosition);
		// A null child, such as a group 0 row whose cursor move failed, skips all binding, leaving
		// the recycled view's old content.
		if (null != obj) {
				if (groupPosition == 1) {
					CrbtDIYToneModel toneModel = (CrbtDIYToneModel) obj;
					holder.getTvUploadToneName().setText(toneModel.getSongName());
					holder.getTvUploadDesc().setTextColor(mContext.getResources().getColor(R.color.gray_color));
					holder.getTvUploadDesc().setVisibility(View.VISIBLE);
					if(MiguRingUtils.isEmpty(toneModel.getDesc())){
						holder.getTvUploadDesc().setText("");
					}else{
					holder.getTvUploadDesc().setText(toneModel.getDesc());
					}
					
					// Ranks 1 to 3 (child positions 0, 1 and 2) are shown red at 20sp. Other rows
					// restore the saved colors and size, which uses COMPLEX_UNIT_PX because
					// getTextSize returns pixels; passing that value as sp would enlarge the text
					// on dense screens.
					if(childPosition ==0 || childPosition ==1 || childPosition ==2){
						holder.getTvPaiMingOrder().setTextColor(Color.RED);
						holder.getTvPaiMingOrder().setTextSize(20);
					} else {
						holder.getTvPaiMingOrder().setTextColor(defaultOrderColors);
						holder.getTvPaiMingOrder().setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultOrderTextSize);
					}

					holder.getSmallPlayBar().setVisibility(View.VISIBLE);
					holder.getBtnTone().setVisibility(View.VISIBLE);
					holder.getBtnReason().setVisibility(View.GONE);
					holder.getBtnReAudit().setVisibility(View.GONE);

					holder.getTvPaiMingOrder().setVisibility(View.VISIBLE);
					holder.getTvPaiMingtable().setVisibility(View.INVISIBLE);
					holder.getTvPaiMing().setVisibility(View.VISIBLE);
					holder.getTvPaiMingtable().setVisibility(View.VISIBLE);
					holder.getWriter().setVisibility(View.VISIBLE);
					holder.getWriter().setText("飞儿乐队");
					holder.getTvPaiMing().setText("200票");
					holder.getTvPiaoShu().setVisibility(View.VISIBLE);
					holder.getTvPiaoShu().setText("作者名:");
					holder.getBtnVote().setVisibility(View.VISIBLE);
					holder.getBtnDelete().setVisibility(View.GONE);

					// The opened row gets item state 1 with its small bar hidden; all other rows
					// get state 2 with the bar shown.
					if (openedGroupPosition == groupPosition
							&& openedChildPosition == childPosition) {
						holder.getSmallPlayBar().setVisibility(View.INVISIBLE);
						holder.setItemState(1, false);
					} else {
						holder.getSmallPlayBar().setVisibility(View.VISIBLE);
						holder.setItemState(2, false);
					}

					handleListen(mContext,holder,toneModel.getListenUrl());

					toneModel.getPictureUrl();
				}
				// Positions are stored on the holder for both groups, so the operate listener can
				// identify the row.
				holder.setGroupPosition(groupPosition);
				holder.setChildPosition(childPosition);
		}
		// The holder is attached again so the tag is set even on a new view's first bind.
		convertView.setTag(holder);
		return convertView;
	}



	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	/**
	 * Moves the given cursor to the position and copies each upload column into a new model.
	 * AUTO_ORDER maps 1 to true and any other value to false, and DATA1 is stored as the
	 * description. The result is null for a null or empty cursor, or when the position is out of
	 * range.
	 */
	private UploadToneModel getUploadToneModelFromCursor(Cursor cursor, int position) {
		UploadToneModel toneModel;
		Cursor tempCursor = cursor;
		int columnIndex = 0;
		if (null != tempCursor && tempCursor.getCount() > 0) {
			if (tempCursor.moveToPosition(position)) {
				toneModel = new UploadToneModel();
				columnIndex = tempCursor.getColumnIndex("_id");
				toneModel.setId(tempCursor.getInt(columnIndex));
				columnIndex = tempCursor.getColumnIndex("PICTURE_ID");
				toneModel.setPictureId(tempCursor.getString(columnIndex));
				columnIndex = tempCursor.getColumnIndex("PICTURE_URL");
				toneModel.setPictureUrl(tempCursor.getString(columnIndex));
				columnIndex = tempCursor.getColumnIndex("TONE_NAME");
				toneModel.setToneName(tempCursor.getString(columnIndex));
				columnIndex = tempCursor.getColumnIndex("TONE_DESC");
				toneModel.setToneDesc(tempCursor.getString(columnIndex));
				columnIndex = tempCursor.getColumnIndex("FILE_NAME");
				toneModel.setFileName(tempCursor.getString(columnIndex));
				columnIndex = tempCursor.getColumnIndex("FILE_PATH");
				toneModel.setFilePath(tempCursor.getString(columnIndex));
				columnIndex = tempCursor.getColumnIndex("FILE_SIZE");
				toneModel.setFileSize(tempCursor.getLong(columnIndex));
				columnIndex = tempCursor.getColumnIndex("FILE_TYPE");
				toneModel.setFileType(tempCursor.getString(columnIndex));
				columnIndex = tempCursor.getColumnIndex("FILE_HASH");
				toneModel.setFileHash(tempCursor.getString(columnIndex));
				columnIndex = tempCursor.getColumnIndex("UPLOADED_SIZE");
				toneModel.setUploadedSize(tempCursor.getLong(columnIndex));
				columnIndex = tempCursor.getColumnIndex("UPLOAD_STATE");
				toneModel.setUploadState(tempCursor.getInt(columnIndex));
				columnIndex = tempCursor.getColumnIndex("UPLOAD_TIME");
				toneModel.setUploadTime(tempCursor.getLong(columnIndex));
				columnIndex = tempCursor.getColumnIndex("FIRST_MENU_NAME");
				toneModel.setFirstMenuName(tempCursor.getString(columnIndex));
				columnIndex = tempCursor.getColumnIndex("SECOND_MENU_NAME");
				toneModel.setSecondMenuName(tempCursor.getString(columnIndex));
				columnIndex = tempCursor.getColumnIndex("AUTO_ORDER");
				int autoOrder = tempCursor.getInt(columnIndex);
				if (autoOrder == 1) {
					toneModel.setAutoOrder(true);
				} else {
					toneModel.setAutoOrder(false);
				}
				columnIndex = tempCursor.getColumnIndex("DATA1");
				toneModel.setDesc(tempCursor.getString(columnIndex));
			} else {
				toneModel = null;
			}
		} else {
			toneModel = null;
		}
		return toneModel;
	}


	/**
	 * When the row's URL is the one currently listened to, the buffer state sets the icon and
	 * progress first, then the play state can override them. For example, bufferState 0 with
	 * bufferProgress 40 shows the stop icon at 40, but playState 2 then switches to the play icon
	 * at 0. Other rows show the play icon at 0, or a transparent icon when they have no URL.
	 */
	private void handleListen(Context mContext,UploadHolderEntry holder,String itemListenUrl){
		if (Constants.mCurListenUrl != null&& Constants.mCurListenUrl.equals(itemListenUrl)) {
			holder.getIvPlay().setTag(2);
			if (Constants.bufferState == 3) {
				holder.getRingProgressBar().setProgress(0);
				holder.getSmallPlayBar().setProgress(0);
				holder.getIvPlay().setImageResource(R.drawable.icon_stop);
			} else if (Constants.bufferState == 0) {
				holder.getIvPlay().setImageResource(R.drawable.icon_stop);
				holder.getRingProgressBar().setProgress(Constants.bufferProgress);
				holder.getSmallPlayBar().setProgress(Constants.bufferProgress);
			} else if (Constants.bufferState == 1) {
				holder.getIvPlay().setImageResource(R.drawable.icon_stop);
				holder.getRingProgressBar().setProgress(100);
				holder.getSmallPlayBar().setProgress(100);
			} else if (Constants.bufferState == 2) {
				holder.getIvPlay().setImageResource(R.drawable.icon_play);
				holder.getRingProgressBar().setProgress(0);
				holder.getSmallPlayBar().setProgress(0);
			}

			if (Constants.playState == 1) {
				holder.getIvPlay().setImageResource(R.drawable.icon_stop);
			} else if (Constants.playState == 2) {
				holder.getIvPlay().setImageResource(R.drawable.icon_play);
				holder.getRingProgressBar().setProgress(0);
				holder.getSmallPlayBar().setProgress(0);
			} else if (Constants.playState == 3) {
				holder.getIvPlay().setImageResource(R.drawable.icon_play);
				holder.getRingProgressBar().setProgress(0);
				holder.getSmallPlayBar().setProgress(0);
			}
		} else {
			holder.getIvPlay().setTag(2);
			if (MiguRingUtils.isEmpty(itemListenUrl)) {
				holder.getIvPlay().setImageResource(
						R.drawable.transparent_drawable);
				holder.getRingProgressBar().setProgress(0);
				holder.getSmallPlayBar().setProgress(0);
			} else {
				holder.getIvPlay().setImageResource(R.drawable.icon_play);
				holder.getRingProgressBar().setProgress(0);
				holder.getSmallPlayBar().setProgress(0);
			}
		}
	}


	public Cursor getUploadCursor() {
		return uploadCursor;
	}

	/**
	 * Only stores the cursor; the list redraws once the caller calls notifyDataSetChanged.
	 */
	public void setUploadCursor(Cursor uploadCursor) {
		this.uploadCursor = uploadCursor;
	}

	public List<CrbtDIYToneModel> getToneList() {
		return toneList;
	}

	public void setToneList(List<CrbtDIYToneModel> toneList) {
		this.toneList = toneList;
	}

	public int getOpenedGroupPosition() {
		return openedGroupPosition;
	}

	/**
	 * Both indices are replaced together; pass -1 for both to clear the opened row.
	 */
	public void setOpenedPosition(int openedGroup, int openedChild) {
		this.openedGroupPosition = openedGroup;
		this.openedChildPosition = openedChild;
	}

	public int getOpenedChildPosition() {
		return openedChildPosition;
	}

	public void setOperateListener(GroupListItemOperateClickListener listener) {
		this.operateListener = listener;
	}

	public void setmCallBack(PositionCallBack callBack) {
		this.mCallBack = callBack;
	}


	/**
	 * Whole kilobytes by integer division, with the remainder dropped: 1536000 and 3072000 bytes
	 * give "1500K / 3000K".
	 */
	private String initUploadSizeString(long uploadSize, long totalSize) {
		StringBuffer sb = new StringBuffer();
		int upload = (int) (uploadSize / 1024);
		int total = (int) (totalSize / 1024);
		sb.append(upload).append("K / ").append(total).append("K");
		return sb.toString();
	}

	/**
	 * Builds the image options once, with memory and disk caching and the target view reset before
	 * each load.
	 */
	private void initDiplayOption() {
		if (null == mOptions) {
			mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).resetViewBeforeLoading(true).build();
		}
		if (null == mListener) {
			mListener = new AnimateFirstDisplayListener();
		}
	}
	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	/**
	 * Creates the database adapter only once but opens it on every call.
	 */
	private void initDbAdapter() {
		if (null == dbAdapter) {
			dbAdapter = new UploadDBAdapter(mContext);
		}
		dbAdapter.open();
	}

}
