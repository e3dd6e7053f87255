/*
 * Manages the views of one upload list row and routes taps on its controls to a
 * GroupListItemOperateClickListener. It passes the row's group and child positions and a numeric
 * operation code. Each child view is found on first request and cached. The getters for clickable
 * views also register this holder as their click listener. The constructor looks up several
 * buttons early, so those respond from the start. The vote, SMS, reason, re-audit and play-icon
 * views get a listener only once their getters are called. itemState controls the bottom operation
 * panel: 1 shows it and 2 hides it. The change is applied instantly or through
 * ViewExpandAnimation, and inAnimation is true while that animation runs.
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

public class NewUploadHolder implements View.OnClickListener, Animation.AnimationListener {

	/**
	 * 播放按钮
	 */
	private ImageView ivPlay;

	/**
	 * 缓存播放
	 */
	private ProgressBar pbListenCache;

	/**
	 * 操作按钮所在 view
	 */
	private RelativeLayout layoutBottomOperate;

	/**
	 * crbt 操作按钮
	 */
	private Button btnCrbt;

	/**
	 * tone 操作按钮
	 */
	private Button btnTone;

	/**
	 * 分享
	 */
	private Button btnShare;

	/**
	 * 删除
	 */
	private Button btnDelete;

	private Button btnCancel;

	public GroupListItemOperateClickListener operateClickListener;

	/**
	 * 铃音描述
	 */
	private TextView tvUploadDesc;

	/**
	 * 铃音名
	 */
	private TextView tvUploadToneName;

	/**
	 * 进度条
	 */
	private ProgressBar pbUpload;

	/**
	 * 票数
	 */
	private TextView tvTicket;

	/**
	 * 排名
	 */
	private TextView tvRingking;
	/**
	 * 排名名次
	 */
	private TextView tvPaiMingOrder;

	/**
	 * 排名
	 */
	private TextView tvRingkingtable;
	/**
	 * 听歌人数
	 */
	private TextView tvUploadListenNum;

	/**
	 * CRBT 状态
	 */
	private TextView tvCrbtStatus;

	/**
	 * 上传铃音 图片
	 */
	private ImageView ivTonePicture;

	private TextView applycompetition;

	/**
	 * 是否正在 animate
	 */
	private boolean inAnimation = false;

	/**
	 * 当前的条目状态
	 */
	private int itemState = 2;

	/**
	 * 当前布局持有者容器
	 */
	private View mContentView;

	private Context mContext;

	private int groupPosition;

	private int childPosition;

	/**
	 * Only stored and returned here; this holder never reads it itself.
	 */
	private int uploadState = -1;

	private ImageView lineImageView;

	private Button btnVote;

	private Button btnSms;

	/**
	 * 上传失败原由
	 */
	private Button btnReason;

	/**
	 * 重新审核
	 */
	private Button btnReAudit;

	private ProgressBar playUploadProgressBar;

	public NewUploadHolder(Context context) {

		mContext = context;

		// Runs all the eager lookups, so getContentView never returns null once construction
		// finishes.
		initContentView();
	}

	public void initContentView() {

		getContentView();

		getLayoutBottomOperate();

		getProgressBar();

		// Looks up the listen-cache bar (pbListenCache), which is a different view from the upload
		// bar returned by getProgressBar.
		getRingProgressBar();

		getBtnCrbt();

		getBtnTone();

		getBtnShare();

		getBtnDelete();

		getBtnCancel();

		getSmallPlayBar();

		updateItemState(false);

		getApply();
	}

	/**
	 * Does nothing when the state is unchanged. For example, with itemState 2, setItemState(1,
	 * true) animates the panel open, while setItemState(2, true) changes nothing.
	 */
	public void setItemState(int newState, boolean needAnimation) {

		if (newState != itemState) {

			itemState = newState;

			updateItemState(needAnimation);
		}
	}

	public int getItemState() {

		return itemState;
	}

	/**
	 * Stores the state without touching the panel. A later setItemState(sameValue, anim) then sees
	 * no change and does not redraw.
	 */
	public void setItemState(int itemState) {

		this.itemState = itemState;
	}

	private void updateItemState(boolean needAnimation) {

		// Stops any running animation first. The getter call also guarantees the field is set for
		// the direct uses of layoutBottomOperate below.
		this.getLayoutBottomOperate().clearAnimation();

		if (needAnimation) {

			ViewExpandAnimation animation = null;

			// The second argument is false when the target state is 2 and true for any other
			// state.
			if (itemState == 2) {

				animation = new ViewExpandAnimation(this.getLayoutBottomOperate(), false);

			} else {

				animation = new ViewExpandAnimation(this.getLayoutBottomOperate(), true);
			}

			// Makes onAnimationStart and onAnimationEnd toggle inAnimation for this holder.
			animation.setAnimationListener(this);

			layoutBottomOperate.startAnimation(animation);

		} else {

			// Measures at the exact screen width with an unspecified height (spec 0), so
			// getMeasuredHeight gives the panel's full content height.
			int width = View.MeasureSpec.makeMeasureSpec(Constants.screenWidth, View.MeasureSpec.EXACTLY);

			layoutBottomOperate.measure(width, 0);

			// The cast requires the panel's parent to be a LinearLayout; any other parent throws
			// ClassCastException here.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutBottomOperate.getLayoutParams();

			switch (itemState) {

			case 1:
				layoutParams.bottomMargin = 0;
				layoutBottomOperate.setVisibility(View.VISIBLE);
				break;

			case 2:
				// With a measured height of 120 px, the margin becomes -120, which pulls the panel
				// fully out of view before it is set to GONE.
				layoutParams.bottomMargin = -layoutBottomOperate.getMeasuredHeight();
				layoutBottomOperate.setVisibility(View.GONE);
				break;

			// States other than 1 and 2 only measure the panel; they leave its margin and
			// visibility unchanged.
			default:
				break;
			}
		}
	}

	public View getContentView() {

		if (mContentView == null) {

			mContentView = LayoutInflater.from(mContext).inflate(R.layout.upload_list_item_layout, null);
		}

		return mContentView;
	}

	public ProgressBar getProgressBar() {

		if (pbUpload == null) {

			pbUpload = (ProgressBar) getContentView().findViewById(R.id.pbUpload);
		}

		return pbUpload;
	}

	public ProgressBar getSmallPlayBar() {

		if (playUploadProgressBar == null) {

			playUploadProgressBar = (ProgressBar) getContentView().findViewById(R.id.playuplaodsmallbar);
		}

		return playUploadProgressBar;
	}

	public TextView getTvUploadDesc() {

		if (tvUploadDesc == null) {

			tvUploadDesc = (TextView) getContentView().findViewById(R.id.tvUploadloadDesc);
		}

		return tvUploadDesc;
	}

	public TextView getTvUploadToneName() {

		if (tvUploadToneName == null) {

			tvUploadToneName = (TextView) getContentView().findViewById(R.id.tvUploadToneName);
		}

		return tvUploadToneName;
	}

	public Button getBtnCancel() {

		if (btnCancel == null) {

			btnCancel = (Button) getContentView().findViewById(R.id.btnUploadCancel);

			btnCancel.setOnClickListener(this);
		}

		return btnCancel;
	}

	public TextView getApply() {
		if (applycompetition == null) {
			applycompetition = (TextView) getContentView().findViewById(R.id.applycompetition);

			applycompetition.setOnClickListener(this);
		}

		return applycompetition;
	}

	public RelativeLayout getLayoutBottomOperate() {

		if (layoutBottomOperate == null) {

			layoutBottomOperate = (RelativeLayout) getContentView().findViewById(R.id.layoutBottomUploadOperation);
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

			btnDelete = (Button) getContentView().findViewById(R.id.btnItemDelete);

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
	public void onClick(View view) {

		if (this.operateClickListener != null) {

			// Stays 0 for any id without a case below, and the listener is still called with 0.
			int operateType = 0;

			switch (view.getId()) {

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
			case R.id.btnItemvote:
				operateType = 280;
				break;

			case R.id.btnUploadCancel:
				operateType = 272;
				break;
			case R.id.applycompetition:
				operateType = 281;
				break;
			case R.id.btnItemReason:
				operateType = 277;
				break;
			case R.id.btnItemReAudit:
				operateType = 278;
				break;

			default:
				break;
			}

			// Reports the row root, the tapped view and the positions last set through
			// setGroupPosition and setChildPosition; both default to 0.
			this.operateClickListener.viewOnClick(getContentView(), view, groupPosition, childPosition, operateType);
		}
	}

	/**
	 * Assigning the public field directly has the same effect. While it is null, onClick ignores
	 * every tap.
	 */
	public void setOperateClickListener(GroupListItemOperateClickListener operateClickListener) {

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

	public ProgressBar getRingProgressBar() {

		if (pbListenCache == null) {

			pbListenCache = (ProgressBar) getContentView().findViewById(R.id.pbListenCache);
		}

		return pbListenCache;
	}

	public ImageView getIvPlay() {

		if (ivPlay == null) {

			ivPlay = (ImageView) getContentView().findViewById(R.id.ivRingToneIcon);

			// The play icon gets its click listener only here, not in initContentView, so taps on
			// it are not reported until this getter has run once.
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

			// Unlike the button getters, no click listener is attached to this view.
			lineImageView = (ImageView) getContentView().findViewById(R.id.lineimageviewId);

		}

		return lineImageView;
	}

	public ImageView getIvTonePicture() {

		if (ivTonePicture == null) {

			ivTonePicture = (ImageView) getContentView().findViewById(R.id.ivTonePicture);
		}

		return ivTonePicture;
	}

	public TextView getTvCrbtStatus() {

		if (tvCrbtStatus == null) {

			tvCrbtStatus = (TextView) getContentView().findViewById(R.id.tvCrbtStatus);
		}

		return tvCrbtStatus;
	}

	public TextView getTvPiaoShu() {

		if (tvTicket == null) {

			tvTicket = (TextView) getContentView().findViewById(R.id.tvTicket);
		}

		return tvTicket;
	}

	public TextView getTvPaiMing() {

		if (tvRingking == null) {

			tvRingking = (TextView) getContentView().findViewById(R.id.tvPaiMing);
		}

		return tvRingking;
	}

	/**
	 * 排序名次
	 */
	public TextView getTvPaiMingOrder() {
		if (tvPaiMingOrder == null) {

			tvPaiMingOrder = (TextView) getContentView().findViewById(R.id.tvPaiMingOrder);
		}

		return tvPaiMingOrder;
	}

	public TextView getTvPaiMingtable() {

		if (tvRingkingtable == null) {

			tvRingkingtable = (TextView) getContentView().findViewById(R.id.tvpai);
		}

		return tvRingkingtable;
	}

	public TextView getTvUploadListenNum() {

		if (tvUploadListenNum == null) {

			tvUploadListenNum = (TextView) getContentView().findViewById(R.id.tvUploadListenNum);
		}

		return tvUploadListenNum;
	}

	public Button getBtnReAudit() {

		if (btnReAudit == null) {

			btnReAudit = (Button) getContentView().findViewById(R.id.btnItemReAudit);

			btnReAudit.setOnClickListener(this);
		}

		return btnReAudit;
	}

	public Button getBtnReason() {

		if (btnReason == null) {

			btnReason = (Button) getContentView().findViewById(R.id.btnItemReason);

			btnReason.setOnClickListener(this);
		}

		return btnReason;
	}

	/**
	 * True from onAnimationStart until onAnimationEnd. setInAnimation can override it outside
	 * those callbacks.
	 */
	public boolean isInAnimation() {

		return inAnimation;
	}

	public void setInAnimation(boolean inAnimation) {
		this.inAnimation = inAnimation;
	}
}
