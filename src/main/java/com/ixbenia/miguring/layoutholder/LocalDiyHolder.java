/*
 * Manages one row of a tone list with a play icon, progress bars and a collapsible options panel.
 * The constructor inflates the row, finds the tone-info and options containers, registers this
 * object for clicks on the CRBT, clock, message and delete buttons and on the play icon, then lays
 * the options panel out collapsed. Other views are looked up lazily by their getters and cached.
 * Clicks become MediaOperateType codes passed with the row view and mListPosition to
 * mOperateListener, and setItemState shows or hides the options panel, with or without a
 * ViewExpandAnimation whose callbacks keep inAnimation current.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.animation.ViewExpandAnimation;

public class LocalDiyHolder extends DefaultItemHolder implements View.OnClickListener, Animation.AnimationListener {
	/**
	 * Values for mItemState; a new row starts with its options hidden.
	 */
	public static final int STATE_OPERATION_VISIBLE = 1;
	public static final int STATE_OPERATION_INVISIBLE = 2;
	
	public TextView tvTitle;
	private TextView tvListenTime;
	public TextView tvDesc;
	

	// 播放图标
	public ImageView ivPlayImg;
	private ImageView ivToneImg;
	
	public Button btnCrbt;
	public Button btnGive;
	public Button btnShare;
	
	private Button btnItemCRBT;
	private Button btnItemClock;
	private Button btnItemMsg;
	private Button btnItemDelete;
	// 铃声描述布局容器
	public View mLayoutToneInfo;
	// 项操作按钮容器
	public View mLayoutOptions;
	/**
	 * Reported unchanged with every click, so it reflects the last setPosition call.
	 */
	public int mListPosition;
	public Context mContext;
	private int mItemState = STATE_OPERATION_INVISIBLE;
	private boolean inAnimation = false;
	public MediaItemOperateListener mOperateListener;
	private TextView tvRanking;
	public Button btnVote;
	public Button btnAlertTone;
	public Button btnAudit;
	public View mContentView;
	public View mspaceView;
	public ProgressBar mBackPgsBar;
	public ProgressBar mLinePgsBar;
	public Button btnListenFullSong;
	private ImageView ivIconListen;
	private TextView listenNum;
	private TextView tvItemStateCRBT;
	private TextView tvItemStateClock;
	private TextView tvItemStateMsg;
	
	
	public LocalDiyHolder(Context context) {
		mContext = context;
		initContentView();
	}
	
	/**
	 * mLayoutOptions must be assigned before the clock, message and delete getters run, since they
	 * search only inside that container, and before updateItemState, which measures it.
	 */
	public void initContentView() {
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.localdiy_list_item_layout, null);
		
		mLayoutToneInfo = mContentView.findViewById(R.id.layoutTopToneInfo);
		mLayoutOptions = mContentView.findViewById(R.id.layoutBottomOperation);
		getBtnItemCRBT();
		getBtnItemClock();
		getBtnItemMsg();
		getBtnItemDelete();
		// Sets the play image and, through getIvPlayIcon, registers the play icon for clicks.
		updateViewType();
		updateItemState(false);
		
	}

	public View getSpaceView(){
		if(mspaceView==null){
			mspaceView=mContentView.findViewById(R.id.spaceView);
		}
		return mspaceView;
	}
	public TextView gettvRanking(){
		if(tvRanking==null){
			tvRanking=(TextView) mContentView.findViewById(R.id.tvRanking);
		}
		return tvRanking;
	}
	/**
	 * 更新铃声图标显示
	 */
	private void updateViewType() {
		getIvPlayIcon().setImageResource(R.drawable.icon_play);

	}
	
	public TextView getTvTitle() {
		if(tvTitle == null) {
			tvTitle = (TextView) getContentView().findViewById(R.id.tvItemTitle);
		}
		
		return tvTitle;
	}
	
	
	

	
	public TextView getListenNum() {
		if(listenNum == null) {
			listenNum = (TextView) getContentView().findViewById(R.id.tvItemListenNum);
		}
		
		return listenNum;
	}
	
	
	public TextView gettvItemStateCRBT() {
		if(tvItemStateCRBT == null) {
			tvItemStateCRBT = (TextView) getContentView().findViewById(R.id.tvItemStateCRBT);
		}
		
		return tvItemStateCRBT;
	}
	
	public TextView gettvItemStateClock() {
		if(tvItemStateClock == null) {
			tvItemStateClock = (TextView) getContentView().findViewById(R.id.tvItemStateClock);
		}
		
		return tvItemStateClock;
	}
	
	public TextView gettvItemStateMsg() {
		if(tvItemStateMsg == null) {
			tvItemStateMsg = (TextView) getContentView().findViewById(R.id.tvItemStateMsg);
		}
		
		return tvItemStateMsg;
	}
	
	
	/**
	 * The view with id anniu is cast to Button, cached in btnAudit and returned typed as TextView.
	 */
	public TextView getButton() {
		if(btnAudit == null) {
			btnAudit = (Button) getContentView().findViewById(R.id.anniu);
		}
		
		return btnAudit;
	}
	
	public TextView getTvDesc() {
		if(tvDesc == null) {
			tvDesc = (TextView) getContentView().findViewById(R.id.tvItemDesc);
		}
		
		return tvDesc;
	}
	
	
	
	public ImageView getIvPlayIcon() {
		if(ivPlayImg == null) {
			ivPlayImg = (ImageView) getContentView().findViewById(R.id.ivRingToneIcon);
			ivPlayImg.setOnClickListener(this);
		}
		return ivPlayImg;
	}
	
	public TextView getTvListenTime() {
		if(tvListenTime == null) {
			tvListenTime = (TextView) mContentView.findViewById(R.id.tvListenAndDownloadTime);
		}
		
		return tvListenTime;
	}
	
	public View getContentView() {
		return mContentView;
	}
	
	public int getPosition() {
		return mListPosition;
	}

	public void setPosition(int position) {
		this.mListPosition = position;
	}
	
	public int getItemState() {
		return mItemState;
	}
	
	/**
	 * No-op when the state is unchanged, so repeated calls do not restart the animation.
	 */
	public void setItemState(int itemState, boolean needAnimation) {
		if(mItemState != itemState) {
			mItemState = itemState;
			updateItemState(needAnimation);
		} 
	}
	
	public void updateItemState(boolean needAnimation) {
		// Cancels an unfinished expand or collapse so it cannot end on top of the new state.
		mLayoutOptions.clearAnimation();
		LinearLayout.LayoutParams param;
		if(needAnimation) {
			ViewExpandAnimation animation;
			// STATE_OPERATION_INVISIBLE passes false to ViewExpandAnimation and every other state
			// passes true.
			if(mItemState == STATE_OPERATION_INVISIBLE) {
				animation = new ViewExpandAnimation(mLayoutOptions, false);
			} else {
				animation = new ViewExpandAnimation(mLayoutOptions, true);
			}
			// The holder listens so inAnimation is true from the start callback to the end
			// callback.
			animation.setAnimationListener(this);
			mLayoutOptions.startAnimation(animation);
		} else {
			int width = View.MeasureSpec.makeMeasureSpec(Constants.screenWidth, View.MeasureSpec.EXACTLY);
			// Exact screen width with a height spec of 0, which is UNSPECIFIED, yields the panel's
			// natural height for the margin below.
			mLayoutOptions.measure(width, 0);
			// The cast requires the options container's parent to be a LinearLayout, otherwise
			// ClassCastException is thrown.
			param = (LinearLayout.LayoutParams) mLayoutOptions.getLayoutParams();
			
			// No hidden default precedes this switch, so a state other than the two constants
			// leaves margin and visibility as they were.
			switch(mItemState) {
			case STATE_OPERATION_VISIBLE:
				param.bottomMargin = 0;
				mLayoutOptions.setVisibility(View.VISIBLE);
				break;
			case STATE_OPERATION_INVISIBLE:
				// A 90-pixel-high panel gets a bottom margin of -90, cancelling the space it would
				// occupy.
				param.bottomMargin = -mLayoutOptions.getMeasuredHeight();
				mLayoutOptions.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	public Button getBtnItemCRBT() {
		if(btnItemCRBT == null) {
			// Searched in the whole row, while the clock, message and delete buttons are searched
			// only within mLayoutOptions.
			btnItemCRBT = (Button) getContentView().findViewById(R.id.btnItemCRBT);
			btnItemCRBT.setOnClickListener(this);
		}
		
		return btnItemCRBT;
	}
	
	public Button getBtnItemClock() {
		if(btnItemClock == null) {
			btnItemClock = (Button) mLayoutOptions.findViewById(R.id.btnItemClock);
			btnItemClock.setOnClickListener(this);
		}
		
		return btnItemClock;
	}
	
	public Button getBtnItemMsg() {
		if(btnItemMsg == null ) {
			btnItemMsg = (Button) mLayoutOptions.findViewById(R.id.btnItemMsg);
			btnItemMsg.setOnClickListener(this);
		}
		
		return btnItemMsg;
	}
	
	public Button getBtnItemDelete() {
		if(btnItemDelete == null) {
			btnItemDelete = (Button) mLayoutOptions.findViewById(R.id.btnItemDelete);
			btnItemDelete.setOnClickListener(this);
		}
		
		return btnItemDelete;
	}
	/**
	 * 背景进度条
	 * @return
	 */
	public ProgressBar getBackPgsBar()
	{
		if (mBackPgsBar == null) {
			mBackPgsBar = (ProgressBar)getContentView().findViewById(R.id.pbListenCache);
		}
		return mBackPgsBar;
	}
	/**
	 * icon上的线进度条
	 * @return
	 */
	public ProgressBar getLinePgsBar()
	{
		if (mLinePgsBar == null) {
			mLinePgsBar = (ProgressBar)getContentView().findViewById(R.id.pbIvPlayListenCache);
		}
		return mLinePgsBar;
	}
	/**
	 * Nothing is sent without a listener. Ids with no case, such as the full-song button
	 * registered in getBtnListenFullSong, reach the listener with code 0.
	 */
	public void onClick(View v) {
		if (mOperateListener != null) {
			int operateType = 0;
			switch (v.getId()) {
			case R.id.ivRingToneIcon:
				operateType = MediaOperateType.TYPE_PLAY_STOP;
				break;
			case R.id.btnItemDelete:
				operateType = MediaOperateType.TYPE_DELETE;
				break;
			case R.id.btnItemCRBT:
				operateType = MediaOperateType.TYPE_RINGTONE;
				break;
			case R.id.btnItemClock:
				operateType = MediaOperateType.TYPE_ALARM;
				break;
			case R.id.btnItemMsg:
				operateType = MediaOperateType.TYPE_NOTIFICATION;
				break;
				default:
					
			
			}

			mOperateListener.viewOnClick(mContentView, v, mListPosition, operateType);
		}
	}
	public MediaItemOperateListener getOperateListener() {
		return mOperateListener;
	}
	
	public void setOperateListener(
			MediaItemOperateListener operateListener) {
		this.mOperateListener = operateListener;
	}

	public Button getBtnListenFullSong() {
		if (btnListenFullSong == null) {
			btnListenFullSong = (Button) mContentView
					.findViewById(R.id.btnItemFullSong);
			btnListenFullSong.setOnClickListener(this);
		}
		return btnListenFullSong;
	}

	public ImageView getIvIconListen() {
		if (ivIconListen == null) {
			ivIconListen = (ImageView) mContentView
					.findViewById(R.id.ivIconListen);
		}
		return ivIconListen;
	}
	@Override
	public void onAnimationStart(Animation animation) {
		inAnimation = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		inAnimation = false;		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	public ImageView getIvTonePicture() {
		if (ivToneImg == null) {
			ivToneImg = (ImageView) getContentView().findViewById(
					R.id.ivTonePicture);
		}

		return ivToneImg;
	}
	public boolean isInAnimation() {
		return inAnimation;
	}

	/**
	 * Lets the owner override the flag outside the animation callbacks.
	 */
	public void setInAnimation(boolean inAnimation) {
		this.inAnimation = inAnimation;
	}
}
