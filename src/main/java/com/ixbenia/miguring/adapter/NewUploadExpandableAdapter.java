/*
 * Supplies a two-group expandable list of ring tones. Group 0 holds pending uploads, read row by
 * row from a database cursor. Group 1 holds already uploaded tones from a list of models. Callers
 * hand in both sources through setters, and a group reports no children while its source is null.
 * getChildView reuses one NewUploadHolder per row view and shows or hides buttons, status images
 * and progress to match each model's state. It opens only the row recorded by setOpenedPosition
 * and copies the shared playback state from Constants onto the row whose listen URL is playing.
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
import com.ixbenia.miguring.layoutholder.NewUploadHolder;
import com.ixbenia.miguring.layoutholder.PositionCallBack;
import com.ixbenia.miguring.model.CrbtDIYToneModel;
import com.ixbenia.miguring.model.UploadToneModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;

/**
 * Group headers are bare spacer views, so every visible row comes from getChildView.
 */
public class NewUploadExpandableAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private GroupListItemOperateClickListener operateListener;//专门针对diy列表item中的排行crbt等操作的点击监听
	private Cursor uploadCursor;
	private List<CrbtDIYToneModel> toneList;
	
	private int openedGroupPosition = -1;//初始时没有一项是打开状态。
	/**
	 * Pairs with openedGroupPosition: a row counts as opened only when both its group and child
	 * position match these two values.
	 */
	private int openedChildPosition = -1;
	private PositionCallBack mCallBack;
	
	/**
	 * Both constructors set this to true; beyond that it is only read and written through isInit
	 * and setInit.
	 */
	private boolean isInit = false;
	
	 private DisplayImageOptions mOptions = null;
	 private AnimateFirstDisplayListener mListener = null;
	 
	 /**
	  * Stays null unless the three-argument constructor is used.
	  */
	 private String type = null;
	 /**
	  * Created lazily by initDbAdapter the first time an uploading row is bound.
	  */
	 private UploadDBAdapter dbAdapter;

	public NewUploadExpandableAdapter(Context mContext, GroupListItemOperateClickListener operateListener) {
		super();
		this.mContext = mContext;
		this.operateListener = operateListener;
		isInit = true;
		initDiplayOption();
	}
	
	/**
	 * Same setup as the two-argument constructor, but also records who in type.
	 */
	public NewUploadExpandableAdapter(Context mContext, GroupListItemOperateClickListener operateListener, String who) {
		super();
		this.mContext = mContext;
		this.operateListener = operateListener;
		isInit = true;
		this.type = who;
		initDiplayOption();
	}

	@Override
	public int getGroupCount() {
	    // Always two groups, whether or not either data source has been set: position 0 is pending
	    // uploads and position 1 is uploaded tones.
	    return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Any group position other than 0 or 1 reports zero children.
		int count = 0;
		if (groupPosition == 0) {//分组1，展示待上传歌曲。
			if (uploadCursor != null) {
				count = uploadCursor.getCount();
			}
		}else if (groupPosition == 1) {//分组2，展示已上传歌曲。
			if (toneList != null) {
				count = toneList.size();
			}
		}
		return count;
	}

	@Override
	public Integer getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groPosition, int childPosition) {
		// Returns null for group positions other than 0 and 1, and for group 0 when the cursor is
		// null, empty or cannot move to the row; group 1 relies on toneList being non-null, since
		// getChildrenCount reported its size.
		Object obj = null;
		if (groPosition == 0) {
			obj = getUploadToneModelFromCursor(uploadCursor, childPosition);
		}else if (groPosition == 1) {
		    obj = toneList.get(childPosition);
		}
		return obj;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child shares id 0, which matches hasStableIds returning false.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new View(mContext);
		}
		// Group 1's header becomes a full-screen-wide line one pixel high, and group 0's is one
		// pixel wide and zero high so it takes no space; parameters are only assigned when the
		// view has none yet.
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
    	if (lp == null) {
    		if (groupPosition == 1) {
    			lp = new AbsListView.LayoutParams(Constants.screenWidth, 1);
        		convertView.setLayoutParams(lp); 
			}else {
				lp = new AbsListView.LayoutParams(1, 0);
				convertView.setLayoutParams(lp);
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		NewUploadHolder holder;
		// A new row view gets its holder stored as the tag, and only at that point is the operate
		// listener attached, so a later setOperateListener call reaches only rows created
		// afterwards.
		if (convertView == null) {
			holder = new NewUploadHolder(mContext);
			holder.setOperateClickListener(operateListener);
			convertView = holder.getContentView();
			convertView.setTag(holder);
		}else {
			holder = (NewUploadHolder) convertView.getTag();
		}
		// When the child is null, nothing in the holder is rebound and its group and child
		// positions are left as they were.
		Object object = getChild(groPosition, childPosition);
		if (object != null) {
			if (groPosition == 1) {//已上传分组。
				CrbtDIYToneModel model = (CrbtDIYToneModel)object;
				holder.getTvUploadToneName().setText(model.getSongName());
				holder.getTvUploadDesc().setTextColor(mContext.getResources().getColor(R.color.gray_color));
				holder.getTvUploadDesc().setVisibility(View.VISIBLE);
				if (MiguRingUtils.isEmpty(model.getDesc())) {
					holder.getTvUploadDesc().setText("");
				}else {
				    holder.getTvUploadDesc().setText("");
				}
				
				holder.getProgressBar().setVisibility(View.GONE);
				holder.getBtnCancel().setVisibility(View.GONE);
				holder.getTvCrbtStatus().setVisibility(View.VISIBLE);
				holder.getIvPlay().setVisibility(View.VISIBLE);
				
				// Every listed status sets each action button's visibility explicitly, because a
				// recycled holder still carries the previous row's settings; a status outside 0 to
				// 4 changes none of these buttons or the status image.
				switch (model.getCrbtStatus()) {
				case 0://待审核。
				    holder.getBtnReAudit().setVisibility(View.GONE);
                    holder.getBtnReason().setVisibility(View.GONE);
                    holder.getBtnCrbt().setVisibility(View.GONE);
                    if (MiguRingUtils.isEmpty(model.getListenUrl())) {
                        holder.getBtnTone().setVisibility(View.GONE);
                    }else {
                        holder.getBtnTone().setVisibility(View.VISIBLE);
                    }
                    holder.getBtnShare().setVisibility(View.GONE);
                    holder.getBtnDelete().setVisibility(View.VISIBLE);
                    holder.getTvCrbtStatus().setBackgroundResource(R.drawable.diy_upload_status_auditing_img);
                    break;
				// Status 1 also shows the apply button; the crbt button appears only for a China
				// Mobile user (logged in with a CMCC profile, or not logged in with a CMCC SIM
				// card) and only when the tone has a crbt id. Tone and share buttons both need a
				// listen URL.
				case 1:
                    holder.getBtnReAudit().setVisibility(View.GONE);
                    holder.getBtnReason().setVisibility(View.GONE);
                    holder.getApply().setVisibility(View.VISIBLE);
                    if ((UserProfile.getInstance().isLogin() && UserProfile.getInstance().isCMCC())
                        || (!UserProfile.getInstance().isLogin() && Constants.isCMCCSimCard)) {
                        if (MiguRingUtils.isEmpty(model.getCrbtId())) {
                            holder.getBtnCrbt().setVisibility(View.GONE);
                        }else {//已开通，显示排行情况按钮。
                            holder.getBtnCrbt().setVisibility(View.VISIBLE);
                        }
                    }else {
                        holder.getBtnCrbt().setVisibility(View.GONE);
                    }
                    if (MiguRingUtils.isEmpty(model.getListenUrl())) {
                        holder.getBtnTone().setVisibility(View.GONE);
                        holder.getBtnShare().setVisibility(View.GONE);
                    }else {
                        holder.getBtnTone().setVisibility(View.VISIBLE);
                        holder.getBtnShare().setVisibility(View.VISIBLE);
                    }
                    holder.getBtnDelete().setVisibility(View.VISIBLE);
                    holder.getTvCrbtStatus().setBackgroundResource(R.drawable.diy_upload_status_passed_img);
					break;
				// Like status 1 but without the crbt button, and with the ordered status image.
				case 2:
                    holder.getBtnReAudit().setVisibility(View.GONE);
                    holder.getBtnReason().setVisibility(View.GONE);
                    holder.getBtnCrbt().setVisibility(View.GONE);
                    if (MiguRingUtils.isEmpty(model.getListenUrl())) {
                        holder.getBtnTone().setVisibility(View.GONE);
                        holder.getBtnShare().setVisibility(View.GONE);
                    }else {
                        holder.getBtnTone().setVisibility(View.VISIBLE);
                        holder.getBtnShare().setVisibility(View.VISIBLE);
                    }
                    holder.getBtnDelete().setVisibility(View.VISIBLE);
                    holder.getTvCrbtStatus().setBackgroundResource(R.drawable.diy_upload_status_ordered_img);
					break;
                // Statuses 3 and 4 are handled identically: the reason button is shown, share is
                // hidden, and the failure image is used.
                case 3:
                	holder.getBtnReAudit().setVisibility(View.GONE);
                    holder.getBtnReason().setVisibility(View.VISIBLE);
                    holder.getBtnCrbt().setVisibility(View.GONE);
                    if (MiguRingUtils.isEmpty(model.getListenUrl())) {
                        holder.getBtnTone().setVisibility(View.GONE);
                    }else {
                        holder.getBtnTone().setVisibility(View.VISIBLE);
                    }
                    holder.getBtnShare().setVisibility(View.GONE);
                    holder.getBtnDelete().setVisibility(View.VISIBLE);
                    holder.getTvCrbtStatus().setBackgroundResource(R.drawable.diy_upload_status_failure_img);
					break;
				case 4:
                    holder.getBtnReAudit().setVisibility(View.GONE);
                    holder.getBtnReason().setVisibility(View.VISIBLE);
                    holder.getBtnCrbt().setVisibility(View.GONE);
                    if (MiguRingUtils.isEmpty(model.getListenUrl())) {
                        holder.getBtnTone().setVisibility(View.GONE);
                    }else {
                        holder.getBtnTone().setVisibility(View.VISIBLE);
                    }
                    holder.getBtnShare().setVisibility(View.GONE);
                    holder.getBtnDelete().setVisibility(View.VISIBLE);
                    holder.getTvCrbtStatus().setBackgroundResource(R.drawable.diy_upload_status_failure_img);
					break;
				default:
					break;
				}
				
				// Exactly one row, the one matching both opened positions, goes to item state 1
				// with its small play bar hidden; every other uploaded row goes to state 2 with
				// the bar visible.
				if (openedGroupPosition == groPosition && openedChildPosition == childPosition) {
					holder.getSmallPlayBar().setVisibility(View.INVISIBLE);
					holder.setItemState(1, false);//bottom operate态。
				}else {
					holder.getSmallPlayBar().setVisibility(View.VISIBLE);
					holder.setItemState(2, false);//正常播放态。
				}
				
				// Called after setItemState so that the play icon and progress values it sets are
				// the ones left on screen.
				handleListen(mContext, holder, model.getListenUrl());//显示本地保存的播放状态。
				model.getPictureUrl();
				holder.getIvTonePicture().setVisibility(View.GONE);
			}else if (groPosition == 0) {//待上传分组。
				UploadToneModel model = (UploadToneModel)object;
				// These resets undo what an uploaded row may have left in a recycled holder; the
				// red, left-aligned description is the default that the uploading case overrides.
				holder.getLayoutBottomOperate().setVisibility(View.GONE);
				holder.getIvPlay().setVisibility(View.GONE);
				holder.getBtnCancel().setVisibility(View.VISIBLE);
				holder.getRingProgressBar().setProgress(0);
				holder.getTvUploadToneName().setText(model.getToneName());
				holder.getTvCrbtStatus().setVisibility(View.GONE);
				holder.getTvUploadDesc().setText("");
				holder.getTvUploadDesc().setTextColor(Color.RED);
				holder.getTvUploadDesc().setGravity(Gravity.LEFT);
				
				// State 2 has no case, so, like any unlisted state, it keeps the empty description
				// set above and whatever progress bar visibility the holder already had.
				switch (model.getUploadState()) {
				case 0://正在上传
					holder.getProgressBar().setVisibility(View.VISIBLE);
					holder.getTvUploadDesc().setTextColor(mContext.getResources().getColor(R.color.gray_color));
					holder.getTvUploadDesc().setGravity(Gravity.RIGHT);
					// initDbAdapter creates the adapter once but calls open on every uploading row
					// that is bound.
					initDbAdapter();
					long uploadSize = dbAdapter.queryUploadSize(model.getId());
					// Progress is a whole percent from bytes read back from the database, not from
					// the cursor's UPLOADED_SIZE; a zero file size gives 0. For example, 512000 of
					// 2048000 bytes gives 25.
					holder.getProgressBar().setProgress(model.getFileSize() > 0 ? (int)(uploadSize * 100 / model.getFileSize()) : 0);
					// Shows whole kilobytes, for example 512000 of 2048000 bytes reads as 500K /
					// 2000K.
					holder.getTvUploadDesc().setText(initUploadSizeString(uploadSize, model.getFileSize()));
					// Reports the position of every uploading row each time it is bound; nothing
					// is reported when no callback is set.
					if (mCallBack != null) {
						mCallBack.ongoingPosition(groPosition, childPosition);
					}
					break;
				case 1://上传失败
					holder.getProgressBar().setVisibility(View.INVISIBLE);
					holder.getTvUploadDesc().setText(R.string.upload_failure);
					break;
				case 3:
					holder.getProgressBar().setVisibility(View.INVISIBLE);
					holder.getTvUploadDesc().setVisibility(View.VISIBLE);
					holder.getTvUploadDesc().setText(R.string.upload_waiting);
					break;
				case 4:
					holder.getProgressBar().setVisibility(View.INVISIBLE);
					holder.getTvUploadDesc().setText(R.string.upload_pause);
					break;
				case 5:
					holder.getProgressBar().setVisibility(View.INVISIBLE);
					String descMax = model.getDesc();
					if (MiguRingUtils.isEmpty(descMax)) {
						holder.getTvUploadDesc().setText(R.string.upload_max);
					}else {
						holder.getTvUploadDesc().setText(descMax);
					}
					break;
				case 6:
					holder.getProgressBar().setVisibility(View.INVISIBLE);
					holder.getTvUploadDesc().setVisibility(View.VISIBLE);
					String descFileSize = model.getDesc();
					if (MiguRingUtils.isEmpty(descFileSize)) {
						holder.getTvUploadDesc().setText(R.string.upload_filesize);
					}else {
						holder.getTvUploadDesc().setText(descFileSize);
					}
					break;
				case 7:
					holder.getProgressBar().setVisibility(View.INVISIBLE);
					holder.getTvUploadDesc().setVisibility(View.VISIBLE);
					String descUserFailure = model.getDesc();
					if (MiguRingUtils.isEmpty(descUserFailure)) {
						holder.getTvUploadDesc().setText(R.string.upload_user_failure);
					}else {
						holder.getTvUploadDesc().setText(descUserFailure);
					}
					break;
				default:
					break;
				}
				
				model.getPictureUrl();
				holder.getIvTonePicture().setVisibility(View.GONE);
				
				// Passes the raw upload state to the holder after the views are configured for it.
				holder.setUploadState(model.getUploadState());
			}
			
			// Set on every bind because a recycled holder may now represent a different row.
			holder.setGroupPosition(groPosition);
			holder.setChildPosition(childPosition);
		}
		
		// Sets the same holder again as the tag, whether the view was new or recycled.
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	/**
	 * Moves the shared cursor to the requested row as a side effect and reads each field by column
	 * name; an empty or null cursor, or a failed move, gives null.
	 */
	private UploadToneModel getUploadToneModelFromCursor(Cursor cursor, int position) {
		UploadToneModel model = null;
		if (cursor != null && cursor.getCount() > 0) {
			if(cursor.moveToPosition(position)){
				model = new UploadToneModel();
                   model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                   model.setPictureId(cursor.getString(cursor.getColumnIndex("PICTURE_ID")));
                   model.setPictureUrl(cursor.getString(cursor.getColumnIndex("PICTURE_URL")));
                   model.setToneName(cursor.getString(cursor.getColumnIndex("TONE_NAME")));
                   model.setToneDesc(cursor.getString(cursor.getColumnIndex("TONE_DESC")));
                   
                   model.setFileName(cursor.getString(cursor.getColumnIndex("FILE_NAME")));
                   model.setFilePath(cursor.getString(cursor.getColumnIndex("FILE_PATH")));
                   model.setFileSize(cursor.getLong(cursor.getColumnIndex("FILE_SIZE")));
                   model.setFileType(cursor.getString(cursor.getColumnIndex("FILE_TYPE")));
                   model.setFileHash(cursor.getString(cursor.getColumnIndex("FILE_HASH")));
                   
                   model.setUploadedSize(cursor.getLong(cursor.getColumnIndex("UPLOADED_SIZE")));
                   model.setUploadState(cursor.getInt(cursor.getColumnIndex("UPLOAD_STATE")));
				   model.setUploadTime(cursor.getLong(cursor.getColumnIndex("UPLOAD_TIME")));

                   model.setFirstMenuName(cursor.getString(cursor.getColumnIndex("FIRST_MENU_NAME")));
                   model.setSecondMenuName(cursor.getString(cursor.getColumnIndex("SECOND_MENU_NAME")));
				   
					// Only the value 1 turns auto order on; any other stored integer turns it off.
					int autoOrderInt = cursor.getInt(cursor.getColumnIndex("AUTO_ORDER"));
					if (autoOrderInt == 1) {
						model.setAutoOrder(true);
					}else {
						model.setAutoOrder(false);
					}
					
					// The DATA1 column becomes desc, which pending rows in states 5 to 7 show in
					// place of their default message.
					model.setDesc(cursor.getString(cursor.getColumnIndex("DATA1")));
			}
		}
		return model;
	}
	
	/**
	 * 播放音乐过程中的处理。
	 */
	private void handleListen(Context mContext, NewUploadHolder holder, String itemListenUrl) {
		 // A row counts as playing only when its listen URL equals Constants.mCurListenUrl, so a
		 // null current URL matches no row. The buffer branch runs first and the play-state branch
		 // may then override it: bufferState 0 with bufferProgress 40 sets the stop icon and
		 // progress 40, but playState 2 then switches to the play icon and resets both bars to 0.
		 if (Constants.mCurListenUrl != null && Constants.mCurListenUrl.equals(itemListenUrl)) {
			 	// Both branches set the same tag value 2 on the play icon.
			 	holder.getIvPlay().setTag(2);
			 	
			 	if (Constants.bufferState == 3) {
					holder.getRingProgressBar().setProgress(0);
					holder.getSmallPlayBar().setProgress(0);
					holder.getIvPlay().setImageResource(R.drawable.icon_stop);
				}else if(Constants.bufferState == 0){
					holder.getIvPlay().setImageResource(R.drawable.icon_stop);
					holder.getRingProgressBar().setProgress(Constants.bufferProgress);
					holder.getSmallPlayBar().setProgress(Constants.bufferProgress);
				}else if (Constants.bufferState == 1) {
					holder.getIvPlay().setImageResource(R.drawable.icon_stop);
					holder.getRingProgressBar().setProgress(100);
					holder.getSmallPlayBar().setProgress(100);
				}else if (Constants.bufferState == 2) {
					holder.getIvPlay().setImageResource(R.drawable.icon_play);
					holder.getRingProgressBar().setProgress(0);
					holder.getSmallPlayBar().setProgress(0);
				}

				// Play state 1 changes only the icon and keeps whatever progress the buffer branch
				// set.
				if (Constants.playState == 1) {
					holder.getIvPlay().setImageResource(R.drawable.icon_stop);
				} else if(Constants.playState == 2){
					holder.getIvPlay().setImageResource(R.drawable.icon_play);
					holder.getRingProgressBar().setProgress(0);
					holder.getSmallPlayBar().setProgress(0);
				}else if (Constants.playState == 3) {
					holder.getIvPlay().setImageResource(R.drawable.icon_play);
					holder.getRingProgressBar().setProgress(0);
					holder.getSmallPlayBar().setProgress(0);
				}
			 
		}else {//reset
			holder.getIvPlay().setTag(2);
			
			// A row with no listen URL gets a transparent icon, so no play control is drawn for
			// it.
			if (MiguRingUtils.isEmpty(itemListenUrl)) {
				holder.getIvPlay().setImageResource(R.drawable.transparent_drawable);
				holder.getRingProgressBar().setProgress(0);
				holder.getSmallPlayBar().setProgress(0);
			}else {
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
	 * The adapter only keeps the reference and never closes a cursor.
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
	 * Sets both positions together; passing -1 for either means no real row matches, so every row
	 * shows the normal play state.
	 */
	public void setOpenedPosition(int openedGroupPosition, int openedChildPosition) {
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



	/**
	 * Passing null stops the position reports for uploading rows.
	 */
	public void setmCallBack(PositionCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}



	/**
	 * Integer division truncates, so 1536 bytes shows as 1K and anything under 1024 bytes shows as
	 * 0K.
	 */
	private String initUploadSizeString(long uploadSize, long totalSize) {
		StringBuffer sb = new StringBuffer();
		int uploadKb = (int)(uploadSize / 1024);
		int totalKb = (int)(totalSize / 1024);
		sb.append(uploadKb).append("K / ").append(totalKb).append("K");
		return sb.toString();
	}
	
	 /**
	  * Built at most once per adapter: image options that cache in memory and on disk and reset
	  * the view before loading, together with a first-display animation listener.
	  */
	 private void initDiplayOption() {
       if(mOptions == null){
           	mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
                       .build();
       }
       
       
       if(mListener == null){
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
	 * The adapter object is created only on the first call, but open is called on every call,
	 * including on an adapter that is already open.
	 */
	private void initDbAdapter() {
    	if (dbAdapter == null) {
			dbAdapter = new UploadDBAdapter(mContext);
		}
    	dbAdapter.open();
    }

}
