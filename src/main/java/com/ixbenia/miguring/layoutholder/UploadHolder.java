/*
 * Builds and drives one row of an upload list: it inflates the row layout, caches its child views
 * on first lookup, expands or collapses the bottom operation bar and forwards button taps to a
 * listener. The constructor eagerly fetches the bottom bar, both progress bars, the small play bar
 * and five buttons, which also registers this object as click listener on those buttons, then
 * collapses the bar without animation. Callers set group and child positions before taps arrive,
 * since onClick reports them with an operation code, and the animation callbacks keep inAnimation
 * current while the bar moves.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.animation.ViewExpandAnimation;

public class UploadHolder implements View.OnClickListener, Animation.AnimationListener {

	private View mContentView;

	private ProgressBar pbUpload;// 上传进度

	private ProgressBar pbListenCache;// 试听缓存进度

	private ProgressBar playUploadProgressBar;

	private TextView tvUploadDesc;

	private TextView tvUploadToneName;

	private TextView tvUploadListenNum;//收听次数

	private Button btnCrbt;

	private Button btnTone;

	private Button btnVote;

	private Button btnSms;

	private Button btnShare;

	private Button btnDelete;

	private Button btnCancel;

	private Button btnReAudit;// 审核不通过按钮

	private Button btnReason;// 审核不通过原因说明按钮

	private ImageView ivPlay;

	private ImageView ivTonePicture;

	private ImageView lineImageView;//虚线黄线

	private TextView tvTicket;//票数或未登陆状态下的投票

	private TextView tvRingking;

	private TextView tvPaiMingOrder;

	private TextView tvRingkingtable;// 排名那个表

	private TextView tvCrbtStatus;

	private RelativeLayout layoutBottomOperate;

	private Context mContext;

	/**
	 * Set true by onAnimationStart and back to false by onAnimationEnd, so it reads true only
	 * while an expand or collapse animation runs, unless changed through setInAnimation.
	 */
	private boolean inAnimation = false;

	/**
	 * Receives every tap routed through onClick; while it is null, taps are ignored.
	 */
	public GroupListItemOperateClickListener operateClickListener;

	/**
	 * Row coordinates echoed back in each click callback; they are plain stored values, so the
	 * caller must update them whenever the holder is reused for another row.
	 */
	private int groupPosition;

	private int childPosition;

	/** 当前状态 1 为展开 2 收起 */
	private int itemState = 2;

	/**
	 * Starts at -1 and is only stored and returned here; nothing in this class reads it.
	 */
	private int uploadState = -1;

	public UploadHolder(Context mContext) {
		this.mContext = mContext;
		initContentView();
	}

	/**
	 * Calling these getters in order forces inflation first, then wires click listeners on the
	 * crbt, tone, share, delete and cancel buttons; the vote, sms, play, re-audit and reason views
	 * get their listener only when their own getter is first called. The final call applies the
	 * initial state 2 with no animation.
	 */
	public void initContentView() {
		getContentView();
		getLayoutBottomOperate();
		getProgressBar();
		getRingProgressBar();
		getBtnCrbt();
		getBtnTone();
		getBtnShare();
		getBtnDelete();
		getBtnCancel();
		getSmallPlayBar();
		updateItemState(false);
	}

	/**
	 * Re-renders only when the state actually changes, so passing the current state again does not
	 * restart an animation.
	 */
	public void setItemState(int state, boolean withAnimation) {
		if (state != itemState) {
			itemState = state;
			updateItemState(withAnimation);
		}
	}

	public int getItemState() {
		return itemState;
	}

	/**
	 * Stores the state without touching the views; the bar keeps its current layout until the
	 * two-argument setter runs updateItemState.
	 */
	public void setItemState(int itemState) {
		this.itemState = itemState;
	}

	private void updateItemState(boolean withAnimation) {
		// Cancels any running animation on the bar first, and this getter call also guarantees
		// layoutBottomOperate is loaded before the direct field uses below.
		getLayoutBottomOperate().clearAnimation();
		if (withAnimation) {
			ViewExpandAnimation animation;
			// State 2 passes false to ViewExpandAnimation; any other value, including 1, passes
			// true.
			if (itemState == 2) {
				animation = new ViewExpandAnimation(getLayoutBottomOperate(),
						false);
			} else {
				animation = new ViewExpandAnimation(getLayoutBottomOperate(),
						true);
			}
			// Registering this holder lets onAnimationStart and onAnimationEnd track inAnimation.
			animation.setAnimationListener(this);
			layoutBottomOperate.startAnimation(animation);
		} else {
			// Measures the bar at exactly the screen width with an unspecified height (spec 0), so
			// getMeasuredHeight yields its natural height even while it is hidden.
			int width = View.MeasureSpec.makeMeasureSpec(Constants.screenWidth,
					View.MeasureSpec.EXACTLY);
			layoutBottomOperate.measure(width, 0);
			// The cast requires the bar's layout params to be LinearLayout params, i.e. its parent
			// must be a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutBottomOperate
					.getLayoutParams();
			switch (itemState) {
			case 1:
				lp.bottomMargin = 0;
				layoutBottomOperate.setVisibility(View.VISIBLE);
				break;
			case 2:
				// A negative bottom margin equal to the full height pulls the bar out of the
				// layout; for a measured height of 120 px the margin becomes -120.
				lp.bottomMargin = -layoutBottomOperate.getMeasuredHeight();
				layoutBottomOperate.setVisibility(View.GONE);
				break;
			// Values other than 1 and 2 leave margin and visibility unchanged.
			default:
				break;
			}
		}
	}

	/**
	 * Inflated once without a parent and reused; every other getter searches under this root.
	 */
	public View getContentView() {
		if (mContentView == null) {
			mContentView = LayoutInflater.from(mContext).inflate(
					R.layout.upload_list_item_layout, null);
		}
		return mContentView;
	}

	/** 上传进度条 */
	public ProgressBar getProgressBar() {
		if (pbUpload == null) {
			pbUpload = (ProgressBar) getContentView()
					.findViewById(R.id.pbUpload);
		}
		return pbUpload;
	}

	public ProgressBar getSmallPlayBar() {
		if (playUploadProgressBar == null) {
			playUploadProgressBar = (ProgressBar) getContentView().findViewById(
					R.id.playuplaodsmallbar);
		}
		return playUploadProgressBar;
	}

	public TextView getTvUploadDesc() {
		if (tvUploadDesc == null) {
			tvUploadDesc = (TextView) getContentView().findViewById(
					R.id.tvUploadloadDesc);
		}
		return tvUploadDesc;
	}

	public TextView getTvUploadToneName() {
		if (tvUploadToneName == null) {
			tvUploadToneName = (TextView) getContentView().findViewById(
					R.id.tvUploadToneName);
		}
		return tvUploadToneName;
	}

	/**
	 * Looking the button up also makes this holder its click listener, which happens only once
	 * because the field is cached afterwards.
	 */
	public Button getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = (Button) getContentView().findViewById(
					R.id.btnUploadCancel);
			btnCancel.setOnClickListener(this);
		}
		return btnCancel;
	}

	public RelativeLayout getLayoutBottomOperate() {
		if (layoutBottomOperate == null) {
			layoutBottomOperate = (RelativeLayout) getContentView()
					.findViewById(R.id.layoutBottomUploadOperation);
		}
		return layoutBottomOperate;
	}

	public Button getBtnCrbt() {
		if (btnCrbt == null) {
			btnCrbt = (Button) getContentView().findViewById(R.id.btnItemCRBT);
			btnCrbt.setOnClickListener(this);
		}
		return btnCrbt;
	}

	public Button getBtnTone() {
		if (btnTone == null) {
			btnTone = (Button) getContentView().findViewById(R.id.btnItemTone);
			btnTone.setOnClickListener(this);
		}
		return btnTone;
	}

	public Button getBtnVote() {
		if (btnVote == null) {
			btnVote = (Button) getContentView().findViewById(R.id.btnItemvote);
			btnVote.setOnClickListener(this);
		}
		return btnVote;
	}

	public Button getBtnSms() {
		if (btnSms == null) {
			btnSms = (Button) getContentView().findViewById(R.id.btnItemSms);
			btnSms.setOnClickListener(this);
		}
		return btnSms;
	}

	public Button getBtnShare() {
		if (btnShare == null) {
			btnShare = (Button) getContentView().findViewById(R.id.btnItemShare);
			btnShare.setOnClickListener(this);
		}
		return btnShare;
	}

	public Button getBtnDelete() {
		if (btnDelete == null) {
			btnDelete = (Button) getContentView().findViewById(
					R.id.btnItemDelete);
			btnDelete.setOnClickListener(this);
		}
		return btnDelete;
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

	@Override
	public void onClick(View v) {
		// Ids not matched below, such as btnItemSms, leave the code at 0, and that 0 is still
		// forwarded to the listener.
		int operateType = 0;
		// Without a listener the tap is dropped and no code is computed.
		if (operateClickListener != null) {
			switch (v.getId()) {
			// Each known id maps to a fixed operation code for the listener to switch on.
			case R.id.ivRingToneIcon:
				operateType = 262;
				break;
			case R.id.btnItemCRBT:
				operateType = 257;
				break;
			case R.id.btnItemTone:
				operateType = 258;
				break;
			case R.id.btnItemShare:
				operateType = 260;
				break;
			case R.id.btnItemDelete:
				operateType = 276;
				break;
			case R.id.btnUploadCancel:
				operateType = 272;
				break;
			case R.id.btnItemvote:
				operateType = 280;
				break;
			case R.id.btnItemReAudit:
				operateType = 278;
				break;
			case R.id.btnItemReason:
				operateType = 277;
				break;
			}
			// Passes the row root, the tapped view, the stored positions and the code; a tap on
			// btnItemDelete with group 1 and child 3 reports (root, button, 1, 3, 276).
			operateClickListener.viewOnClick(getContentView(),v, groupPosition,
					childPosition, operateType);
		}
	}

	public void setOperateClickListener(
			GroupListItemOperateClickListener operateClickListener) {
		this.operateClickListener = operateClickListener;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public int getChildPosition() {
		return childPosition;
	}

	public void setChildPosition(int childPosition) {
		this.childPosition = childPosition;
	}

	/** 获取下载进度条 */
	public ProgressBar getRingProgressBar() {
		if (pbListenCache == null) {
			pbListenCache = (ProgressBar) getContentView().findViewById(
					R.id.pbListenCache);
		}
		return pbListenCache;
	}

	/**
	 * The play icon forwards taps as code 262, but only after this getter has run once to attach
	 * the listener.
	 */
	public ImageView getIvPlay() {
		if (ivPlay == null) {
			ivPlay = (ImageView) getContentView().findViewById(
					R.id.ivRingToneIcon);
			ivPlay.setOnClickListener(this);
		}
		return ivPlay;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public ImageView getLineImageView() {
		if (lineImageView == null) {
			lineImageView = (ImageView) getContentView().findViewById(R.id.lineimageviewId);
		}
		return lineImageView;
	}
	
	public ImageView getIvTonePicture() {
		if (ivTonePicture == null) {
			ivTonePicture = (ImageView) getContentView().findViewById(
					R.id.ivTonePicture);
		}
		return ivTonePicture;
	}
	
	public TextView getTvCrbtStatus() {
		if (tvCrbtStatus == null) {
			tvCrbtStatus = (TextView) getContentView().findViewById(
					R.id.tvCrbtStatus);			
		}
		return tvCrbtStatus;
	}

	/**获取票数*/
	public TextView getTvPiaoShu() {
		if (tvTicket == null) {
			tvTicket= (TextView) getContentView().findViewById(
					R.id.tvTicket);
		}
		return tvTicket;
	}
	
	/**获取排名*/
	public TextView getTvPaiMing() {
		if (tvRingking == null) {
			tvRingking= (TextView) getContentView().findViewById(
					R.id.tvPaiMing);
		}
		return tvRingking;
	}
	
	public TextView getTvPaiMingOrder() {
		if (tvPaiMingOrder == null) {
			tvPaiMingOrder= (TextView) getContentView().findViewById(
					R.id.tvPaiMingOrder);
		}
		return tvPaiMingOrder;
	}
	
	public TextView getTvPaiMingtable() {
		if (tvRingkingtable == null) {
			tvRingkingtable= (TextView) getContentView().findViewById(
					R.id.tvpai);
		}
		return tvRingkingtable;
	}
	
	/**获取收听次数*/
	public TextView getTvUploadListenNum() {
		if (tvUploadListenNum == null) {
			tvUploadListenNum = (TextView) getContentView().findViewById(
					R.id.tvUploadListenNum);			
		}
		return tvUploadListenNum;
	}
	
	/**
	 * The re-audit and reason buttons are wired only in their getters, yielding codes 278 and 277
	 * in onClick once fetched.
	 */
	public Button getBtnReAudit() {
		if (btnReAudit == null) {
			btnReAudit = (Button) getContentView().findViewById(
					R.id.btnItemReAudit);

			btnReAudit.setOnClickListener(this);
		}
		return btnReAudit;
	}
	
	public Button getBtnReason() {
		if (btnReason == null) {
			btnReason = (Button) getContentView().findViewById(
					R.id.btnItemReason);

			btnReason.setOnClickListener(this);
		}
		return btnReason;
	}

	/**
	 * True between onAnimationStart and onAnimationEnd of the bar animation, unless overridden
	 * through setInAnimation.
	 */
	public boolean isInAnimation() {
		return inAnimation;
	}

	/**
	 * Overwrites the flag directly; the next animation start or end callback sets it again.
	 */
	public void setInAnimation(boolean inAnimation) {
		this.inAnimation = inAnimation;
	}
	
}
