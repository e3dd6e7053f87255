/*
 * Feeds an expandable list with two fixed groups: group 0 shows queued uploads read row by row
 * from a database cursor, and group 1 shows already-uploaded tones from a model list. Group
 * headers are blank placeholder views, so all visible content comes from getChildView, which
 * fetches each row through getChild and configures a recycled UploadHolder by group and numeric
 * status. Callers supply data with setUploadCursor and setToneList and mark the expanded row with
 * setOpenedPosition; none of these redraw the list by themselves. Playback icons come from static
 * fields in Constants, and rows in upload state 0 report their position to the optional callback.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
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
import com.ixbenia.miguring.layoutholder.UploadHolder;
import com.ixbenia.miguring.model.CrbtDIYToneModel;
import com.ixbenia.miguring.model.UploadToneModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;

/**
 * 上传铃声列表
 */

public class UploadExpandableAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private Cursor uploadCursor;
	private List<CrbtDIYToneModel> toneList;
	/**
	 * -1 for both group and child matches no row, since list positions start at 0, so no row
	 * starts expanded.
	 */
	private int openedGroupPosition = -1;
	private int openedChildPosition = -1;
	private GroupListItemOperateClickListener operateListener;
	private PositionCallBack mCallBack;

	/**
	 * Both constructors set this to true; this class only exposes it through isInit and setInit.
	 */
	private boolean isInit = false;
	private DisplayImageOptions mOptions = null;
	private AnimateFirstDisplayListener mListener = null;
	/**
	 * Only the three-argument constructor sets this; otherwise it stays null.
	 */
	private String type = null;

	// db adapter
	private UploadDBAdapter dbAdapter;

	/**
	 * Both constructors build the image display options eagerly; the row data arrives later
	 * through the setters.
	 */
	public UploadExpandableAdapter(Context context,
			GroupListItemOperateClickListener opListener) {
		mContext = context;
		operateListener = opListener;
		isInit = true;
		initDiplayOption();
	}

	public UploadExpandableAdapter(Context context,
			GroupListItemOperateClickListener opListener, String fromType) {
		mContext = context;
		operateListener = opListener;
		isInit = true;
		type = fromType;
		initDiplayOption();
	}

	/**
	 * 两组：上传队列、已上传铃声
	 */
	@Override
	public int getGroupCount() {
		// Always two groups whatever the data, so an empty group still has its invisible header.
		return 2;
	}

	/**
	 * 每组包含的item数
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// A null cursor or list counts as zero children, so the adapter can be attached before
		// data is loaded; any other group index also yields zero.
		int childCount = 0;
		if (groupPosition == 0) {
			if (uploadCursor != null)
				childCount = uploadCursor.getCount();
		} else if (groupPosition == 1) {
			if (toneList != null)
				childCount = toneList.size();
		}
		return childCount;
	}

	/**
	 * 获取分组item
	 */
	@Override
	public Integer getGroup(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 获取组内item数据
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object childObject = null;
		if (groupPosition == 0) {
			// Builds a fresh UploadToneModel on every call and moves the cursor to childPosition;
			// null comes back when that row can't be reached.
			childObject = getUploadToneModelFromCursor(uploadCursor,
					childPosition);
		} else if (groupPosition == 1) {
			// toneList must be set whenever group 1 is asked for a child; the index comes from a
			// size taken from the same list.
			childObject = toneList.get(childPosition);
		}
		return childObject;
	}

	/**
	 * id 即 groupPosition
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child shares id 0; hasStableIds returning false tells the list not to rely on
		// these ids.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * 分组不可见
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A plain empty View stands in for the header, so only its size matters.
			convertView = new View(mContext);
		}
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
		// Params are only assigned when the view has none, so a recycled header keeps the size it
		// got when it was first created.
		if (lp == null) {
			if (groupPosition == 1) {
				// Group 1's header is a full-screen-width strip 1 pixel high between the two
				// groups; group 0's header is 1 by 0 and so takes no height.
				lp = new AbsListView.LayoutParams(Constants.screenWidth, 1);
				convertView.setLayoutParams(lp);
			} else {
				lp = new AbsListView.LayoutParams(1, 0);
				convertView.setLayoutParams(lp);
			}
		}
		return convertView;
	}

	/**
	 * 组内item布局
	 * 
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		UploadHolder holder;
		View view;
		if (convertView == null) {
			// The holder is built once per new row view and kept in the tag; the operate listener
			// is handed over only here, when the holder is created.
			holder = new UploadHolder(mContext);
			// 添加item点击事件
			holder.setOperateClickListener(operateListener);
			view = holder.getContentView();
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (UploadHolder) view.getTag();
		}

		// Row views are recycled across both groups, so each branch below sets the visibility of
		// every widget it uses rather than relying on defaults.
		Object obj = getChild(groupPosition, childPosition);
		if (obj != null) {
			// Group 1 rows are CrbtDIYToneModel; the cast relies on getChild returning the list
			// element for this group.
			if (groupPosition == 1) {
				CrbtDIYToneModel crbtToneModel = (CrbtDIYToneModel) obj;
				// 首显铃声名称
				holder.getTvUploadToneName()
						.setText(crbtToneModel.getSongName());
				// 默认为灰色描述颜色
				holder.getTvUploadDesc().setTextColor(
						mContext.getResources().getColor(R.color.gray_color));
				holder.getTvUploadDesc().setVisibility(View.VISIBLE);

				// 描述文字
				if (MiguRingUtils.isEmpty(crbtToneModel.getDesc())) {
					holder.getTvUploadDesc().setText("");
				} else {
					holder.getTvUploadDesc().setText("");
				}
				holder.getProgressBar().setVisibility(View.GONE);
				holder.getBtnCancel().setVisibility(View.GONE);

				holder.getTvCrbtStatus().setVisibility(View.VISIBLE);
				holder.getIvPlay().setVisibility(View.VISIBLE);
				// 具体状态显示
				switch (crbtToneModel.getCrbtStatus()) {
				case 0:
					holder.getBtnReAudit().setVisibility(View.GONE);
					holder.getBtnReason().setVisibility(View.GONE);
					holder.getBtnCrbt().setVisibility(View.GONE);
					// 判断铃音试听地址是否有值
					if (MiguRingUtils.isEmpty(crbtToneModel.getListenUrl())) {
						holder.getBtnTone().setVisibility(View.GONE);
					} else {
						holder.getBtnTone().setVisibility(View.VISIBLE);
					}
					holder.getBtnShare().setVisibility(View.GONE);
					holder.getBtnDelete().setVisibility(View.VISIBLE);
					// 审批状态
					holder.getTvCrbtStatus().setBackgroundResource(
							R.drawable.diy_upload_status_auditing_img);
					break;
				case 1:
					holder.getBtnReAudit().setVisibility(View.GONE);
					holder.getBtnReason().setVisibility(View.GONE);
					// The set button needs a non-empty crbtId and either a logged-in user for whom
					// isCMCC holds or, when logged out, Constants.isCMCCSimCard.
					if ((UserProfile.getInstance().isLogin() && UserProfile
							.getInstance().isCMCC())
							|| (!UserProfile.getInstance().isLogin() && Constants.isCMCCSimCard)) {
						// 判断是否有铃声Id
						if (MiguRingUtils.isEmpty(crbtToneModel.getCrbtId())) {
							holder.getBtnCrbt().setVisibility(View.GONE);
						} else {
							holder.getBtnCrbt().setVisibility(View.VISIBLE);
						}
					} else {
						holder.getBtnCrbt().setVisibility(View.GONE);
					}
					// 判断铃音试听地址是否有值
					if (MiguRingUtils.isEmpty(crbtToneModel.getListenUrl())) {
						// Listen and share buttons appear only when the tone has a listen URL.
						holder.getBtnTone().setVisibility(View.GONE);
						holder.getBtnShare().setVisibility(View.GONE);
					} else {
						holder.getBtnTone().setVisibility(View.VISIBLE);
						holder.getBtnShare().setVisibility(View.VISIBLE);
					}
					holder.getBtnDelete().setVisibility(View.VISIBLE);

					// 审批状态
					holder.getTvCrbtStatus().setBackgroundResource(
							R.drawable.diy_upload_status_passed_img);
					break;
				case 2:
					holder.getBtnReAudit().setVisibility(View.GONE);
					holder.getBtnReason().setVisibility(View.GONE);
					holder.getBtnCrbt().setVisibility(View.GONE);
					// 判断铃音试听地址是否有值
					if (MiguRingUtils.isEmpty(crbtToneModel.getListenUrl())) {
						holder.getBtnTone().setVisibility(View.GONE);
						holder.getBtnShare().setVisibility(View.GONE);
					} else {
						holder.getBtnTone().setVisibility(View.VISIBLE);
						holder.getBtnShare().setVisibility(View.VISIBLE);
					}

					holder.getBtnDelete().setVisibility(View.VISIBLE);
					// 审批状态
					holder.getTvCrbtStatus().setBackgroundResource(
							R.drawable.diy_upload_status_ordered_img);
					break;
				case 3:
					// 重新审批默认隐藏
					holder.getBtnReAudit().setVisibility(View.GONE);
					holder.getBtnReason().setVisibility(View.VISIBLE);
					holder.getBtnCrbt().setVisibility(View.GONE);
					// 判断铃音试听地址是否有值
					if (MiguRingUtils.isEmpty(crbtToneModel.getListenUrl())) {
						holder.getBtnTone().setVisibility(View.GONE);
					} else {
						holder.getBtnTone().setVisibility(View.VISIBLE);
					}

					holder.getBtnShare().setVisibility(View.GONE);
					holder.getBtnDelete().setVisibility(View.VISIBLE);
					// 审批状态
					holder.getTvCrbtStatus().setBackgroundResource(
							R.drawable.diy_upload_status_failure_img);
					break;
				case 4:
					// 重新审批默认隐藏
					holder.getBtnReAudit().setVisibility(View.GONE);
					holder.getBtnReason().setVisibility(View.VISIBLE);
					holder.getBtnCrbt().setVisibility(View.GONE);
					// 判断铃音试听地址是否有值
					if (MiguRingUtils.isEmpty(crbtToneModel.getListenUrl())) {
						holder.getBtnTone().setVisibility(View.GONE);
					} else {
						holder.getBtnTone().setVisibility(View.VISIBLE);
					}

					holder.getBtnShare().setVisibility(View.GONE);
					holder.getBtnDelete().setVisibility(View.VISIBLE);
					// 审批状态
					// 不通过与失败状态显示一致
					holder.getTvCrbtStatus().setBackgroundResource(R.drawable.diy_upload_status_failure_img);
					break;

				default:
					break;
				}

				// 展开图标
				boolean isExpand = false;
				// Only the row matching both opened positions counts as expanded: its small play
				// bar is hidden and the holder gets item state 1. Every other row shows the bar
				// and gets state 2, which also collapses recycled views.
				if (openedGroupPosition == groupPosition
						&& openedChildPosition == childPosition) {
					holder.getSmallPlayBar().setVisibility(View.INVISIBLE);
					isExpand = true;
				} else {
					holder.getSmallPlayBar().setVisibility(View.VISIBLE);
					isExpand = false;
				}
				holder.setItemState(isExpand ? 1 : 2, false);

				// 播放铃音图片
				handleListen(mContext, holder, crbtToneModel.getListenUrl());

				crbtToneModel.getPictureUrl();
				holder.getIvTonePicture().setVisibility(View.GONE);

			} else if (groupPosition == 0) {
				// 组0
				UploadToneModel uploadToneModel = (UploadToneModel) obj;
				holder.getLayoutBottomOperate().setVisibility(View.GONE);
				holder.getIvPlay().setVisibility(View.GONE);
				holder.getBtnCancel().setVisibility(View.VISIBLE);
				holder.getRingProgressBar().setProgress(0);
				holder.getTvUploadToneName().setText(
						uploadToneModel.getToneName());
				holder.getTvCrbtStatus().setVisibility(View.GONE);
				holder.getTvUploadDesc().setText("");
				// 默认为红色描述颜色
				holder.getTvUploadDesc().setTextColor(Color.RED);
				// Red, left-aligned text is the default for the status messages; the in-progress
				// state below switches to gray, right-aligned text.
				holder.getTvUploadDesc().setGravity(Gravity.LEFT);
				// 上传状态
				switch (uploadToneModel.getUploadState()) {
				case 1:
					holder.getProgressBar().setVisibility(View.INVISIBLE);
					holder.getTvUploadDesc().setText(
							R.string.upload_failure);
					break;
				case 5:
					holder.getProgressBar().setVisibility(View.INVISIBLE);
					String maxDesc = uploadToneModel.getDesc();
					if (MiguRingUtils.isEmpty(maxDesc)) {
						holder.getTvUploadDesc().setText(R.string.upload_max);
					} else {
						holder.getTvUploadDesc().setText(maxDesc);
					}
					break;
				case 0:
					// 正在上传，进度条赋值
					holder.getProgressBar().setVisibility(View.VISIBLE);
					holder.getTvUploadDesc().setTextColor(
							mContext.getResources().getColor(
									R.color.gray_color));
					holder.getTvUploadDesc().setGravity(Gravity.RIGHT);
					// 从数据库获取条目的上传状态
					initDbAdapter();
					// The uploaded byte count is read from the database by row id, not from the
					// UPLOADED_SIZE value captured when the cursor row was read; initDbAdapter
					// opens the adapter first.
					long uploadSize = 0;
					uploadSize = dbAdapter.queryUploadSize(uploadToneModel
							.getId());
					// The percentage is computed in long before the int cast: 512000 uploaded of
					// 2048000 gives 100*512000/2048000 = 25. A file size of 0 or less shows 0
					// instead of dividing by zero.
					holder.getProgressBar().setProgress(
							uploadToneModel.getFileSize() > 0 ? (int) (100 * uploadSize / uploadToneModel
									.getFileSize()) : 0);
					holder.getTvUploadDesc().setText(
							initUploadSizeString(uploadSize,
									uploadToneModel.getFileSize()));

					// This fires on every bind of an in-progress row, so the callback can receive
					// the same positions many times.
					if(null != mCallBack){
						//回调列表上传开始或上传恢复状态
						mCallBack.ongoingPosition(groupPosition, childPosition);
					}
					break;
				case 4:
					holder.getProgressBar().setVisibility(View.INVISIBLE);
					holder.getTvUploadDesc().setText(R.string.upload_pause);
					break;
				case 3:
					holder.getProgressBar().setVisibility(View.INVISIBLE);
					holder.getTvUploadDesc().setVisibility(View.VISIBLE);
					holder.getTvUploadDesc().setText(R.string.upload_waiting);
					break;
				case 6:
					holder.getProgressBar().setVisibility(View.INVISIBLE);
					holder.getTvUploadDesc().setVisibility(View.VISIBLE);
					String filesizeDesc = uploadToneModel.getDesc();
					if (MiguRingUtils.isEmpty(filesizeDesc)) {
						holder.getTvUploadDesc().setText(
								R.string.upload_filesize);
					} else {
						holder.getTvUploadDesc().setText(filesizeDesc);
					}
					break;
				case 7:
					holder.getProgressBar().setVisibility(View.INVISIBLE);
					holder.getTvUploadDesc().setVisibility(View.VISIBLE);
					String userDesc = uploadToneModel.getDesc();
					if (MiguRingUtils.isEmpty(userDesc)) {
						holder.getTvUploadDesc().setText(
								R.string.upload_user_failure);
					} else {
						holder.getTvUploadDesc().setText(userDesc);
					}
					break;
				default:
					break;
				}

				uploadToneModel.getPictureUrl();
				holder.getIvTonePicture().setVisibility(View.GONE);

				// Passes the raw upload state to the holder after the view has been configured for
				// it.
				holder.setUploadState(uploadToneModel.getUploadState());
			}

			// The holder is reused across rows, so its stored positions are overwritten on every
			// bind that has a model.
			holder.setGroupPosition(groupPosition);
			holder.setChildPosition(childPosition);
		}
		view.setTag(holder);
		return view;
	}

	/**
	 * item可选
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 根据Cursor获取Model
	 * 
	 * @param cursor
	 * @param position
	 * @return
	 */
	private UploadToneModel getUploadToneModelFromCursor(Cursor cursor,
			int position) {
		UploadToneModel model = null;
		// Returns null for a null or empty cursor, or when moveToPosition fails because the
		// position is out of range.
		if (cursor != null && cursor.getCount() > 0) {
			// Moving the cursor changes the position of the shared cursor for any other reader.
			if (cursor.moveToPosition(position)) {
				model = new UploadToneModel();
				model.setId(cursor.getInt(cursor
						.getColumnIndex("_id")));
				model.setPictureId(cursor.getString(cursor
						.getColumnIndex("PICTURE_ID")));
				model.setPictureUrl(cursor.getString(cursor
						.getColumnIndex("PICTURE_URL")));
				model.setToneName(cursor.getString(cursor
						.getColumnIndex("TONE_NAME")));
				model.setToneDesc(cursor.getString(cursor
						.getColumnIndex("TONE_DESC")));
				model.setFileName(cursor.getString(cursor
						.getColumnIndex("FILE_NAME")));
				model.setFilePath(cursor.getString(cursor
						.getColumnIndex("FILE_PATH")));
				model.setFileSize(cursor.getLong(cursor
						.getColumnIndex("FILE_SIZE")));
				model.setFileType(cursor.getString(cursor
						.getColumnIndex("FILE_TYPE")));
				model.setFileHash(cursor.getString(cursor
						.getColumnIndex("FILE_HASH")));
				model.setUploadedSize(cursor.getLong(cursor
						.getColumnIndex("UPLOADED_SIZE")));
				model.setUploadState(cursor.getInt(cursor
						.getColumnIndex("UPLOAD_STATE")));
				model.setUploadTime(cursor.getLong(cursor
						.getColumnIndex("UPLOAD_TIME")));
				model.setFirstMenuName(cursor.getString(cursor
						.getColumnIndex("FIRST_MENU_NAME")));
				model.setSecondMenuName(cursor.getString(cursor
						.getColumnIndex("SECOND_MENU_NAME")));

				// AUTO_ORDER is stored as an int: 1 becomes true, and any other value becomes
				// false.
				int autoOrderInt = cursor.getInt(cursor
						.getColumnIndex("AUTO_ORDER"));
				if (autoOrderInt == 1) {
					model.setAutoOrder(true);
				} else {
					model.setAutoOrder(false);
				}
				// DATA1 holds the message shown for upload states 5, 6 and 7.
				model.setDesc(cursor.getString(cursor
						.getColumnIndex("DATA1")));
			}
		}
		return model;
	}

	/**
	 * 铃音播放情况显示
	 * 
	 * @param mContext
	 * @param holder
	 * @param itemListenUrl
	 *            列表中的试听地址
	 */
	private void handleListen(Context mContext, UploadHolder holder,
			String itemListenUrl) {
		// Only the row whose listen URL equals the current one shows live state; a null
		// mCurListenUrl sends every row to the idle branch.
		if (Constants.mCurListenUrl != null
				&& Constants.mCurListenUrl.equals(itemListenUrl)) {
			holder.getIvPlay().setTag(Integer.valueOf(2));
			// 缓冲状态
			if (Constants.bufferState == 3) {
				holder.getRingProgressBar().setProgress(0);
				holder.getSmallPlayBar().setProgress(0);
				holder.getIvPlay().setImageResource(R.drawable.icon_stop);
			} else if (Constants.bufferState == 0) {
				holder.getIvPlay().setImageResource(R.drawable.icon_stop);
				holder.getRingProgressBar().setProgress(
						Constants.bufferProgress);
				holder.getSmallPlayBar().setProgress(
						Constants.bufferProgress);
			} else if (Constants.bufferState == 1) {
				holder.getIvPlay().setImageResource(R.drawable.icon_stop);
				holder.getRingProgressBar().setProgress(100);
				holder.getSmallPlayBar().setProgress(100);
			} else if (Constants.bufferState == 2) {
				holder.getIvPlay().setImageResource(R.drawable.icon_play);
				holder.getRingProgressBar().setProgress(0);
				holder.getSmallPlayBar().setProgress(0);
			}

			// 播放状态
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
			holder.getIvPlay().setTag(Integer.valueOf(2));
			// Idle rows with no listen URL get a transparent image in place of the play icon; all
			// idle rows reset both bars to 0.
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
	 * Only replaces the reference; this adapter never closes the cursor, and the list is not
	 * redrawn here.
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
	 * Both positions are set together and take effect on the next bind of each row; pass -1, -1 to
	 * expand nothing.
	 */
	public void setOpenedPosition(int openedGroupPosition,
			int openedChildPosition) {
		this.openedGroupPosition = openedGroupPosition;
		this.openedChildPosition = openedChildPosition;
	}

	public int getOpenedChildPosition() {
		return openedChildPosition;
	}

	public void setOperateListener(
			GroupListItemOperateClickListener operateListener) {
		this.operateListener = operateListener;
	}

	public void setmCallBack(PositionCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	private String initUploadSizeString(long uploaded, long total) {
		StringBuffer sb = new StringBuffer();
		// Integer division truncates to whole kilobytes: 1536 bytes of 1024000 gives "1K / 1000K".
		int uploadK = (int) (uploaded / 1024);
		int totalK = (int) (total / 1024);
		sb.append(uploadK).append("K").append(" / ").append(totalK).append("K");
		return sb.toString();
	}

	private void initDiplayOption() {
		// Built only once; the options cache images in memory and on disk and reset the target
		// view before each load.
		if (mOptions == null) {
			mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).resetViewBeforeLoading(true).build();
		}
		if (mListener == null) {
			mListener = new AnimateFirstDisplayListener();
		}
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}
	
	private void initDbAdapter() {
		// The adapter is created lazily on first use, but open is called on every bind of an
		// in-progress row.
		if(dbAdapter == null){
			dbAdapter = new UploadDBAdapter(mContext);
		}
		dbAdapter.open();
	}
}
