/*
 * Builds one row of a download list from an inflated layout and keeps lazy references to its
 * views, so each lookup by id happens once and is then cached. The constructor inflates the row,
 * registers this object as click listener on six buttons and lays the bottom operation panel out
 * collapsed. Button and icon clicks are turned into MediaOperateType codes and handed, with the
 * row view and listPosition, to the MediaItemOperateListener set by the owner. itemState decides
 * whether that panel is shown, either at once or through a ViewExpandAnimation whose start and end
 * callbacks keep inAnimation current.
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

public class DownloadingHolder implements View.OnClickListener, Animation.AnimationListener{
	private View mContentView;
	private Button btnPhone;
	private Button btnSms;
	private Button btnAlarm;
	private Button btnDelete;
	private TextView tvDownloadDesc;
	private TextView tvDownloadToneName;
	private Button btnCancel;
	private RelativeLayout layoutBottomOperate;
	public MediaItemOperateListener operateClickListener;
	public int listPosition;
	private ProgressBar pbDownload;
	private ProgressBar ringProgressBar;
	private ImageView ivPlay;
	private Button btnContacts;
	private Context mContext;
	// 1: operations visible, 2: operations hidden
	private int itemState = 2;
	/**
	 * True from the animation's start callback until its end callback; callers may also set it
	 * directly through setInAnimation.
	 */
	private boolean inAnimation = false;
	/**
	 * Held for the owner through its getter and setter; it is -1 until setDownloadState is called.
	 */
	private int downloadState = -1;
	
	public DownloadingHolder(Context mContext){
		this.mContext = mContext;
		initContentView();
	}
	
	/**
	 * The getter calls force inflation, the panel lookup that updateItemState relies on, and click
	 * registration for the phone, sms, alarm, delete, cancel and contacts buttons. The play icon
	 * is not among them, so its clicks reach onClick only after getIvPlay has been called. The
	 * last step collapses the panel without animation, matching the initial itemState of 2.
	 */
	public void initContentView() {
		getContentView();
		getLayoutBottomOperate();
		getBtnPhone();
		getBtnSms();
		getBtnAlarm();
		getBtnDelete();
		getBtnCancel();
		getBtnContacts();
		updateItemState(false);
	}
	
	/**
	 * Acts only on a change, so repeated calls with the current state start no new animation.
	 */
	public void setItemState(int itemState, boolean needAnimation) {
		if(itemState != this.itemState) {
			this.itemState = itemState;
			updateItemState(needAnimation);
		} 
	}
	
	public int getItemState() {
		return itemState;
	}
	
	/**
	 * Stores the state without redrawing the panel; a later two-argument call with this same value
	 * is then a no-op as well.
	 */
	public void setItemState(int itemState) {
		this.itemState = itemState;
	}
	
	private void updateItemState(boolean needAnimation) {
		// Clearing a running animation first keeps an old expand or collapse from finishing over
		// the new state, and the getter call guarantees the field used below is set.
		getLayoutBottomOperate().clearAnimation();
		LinearLayout.LayoutParams param;
		if(needAnimation) {
			ViewExpandAnimation animation;
			// State 2 passes false to ViewExpandAnimation and every other state passes true.
			if(itemState == 2) {
				animation = new ViewExpandAnimation(getLayoutBottomOperate(), false);
			} else {
				animation = new ViewExpandAnimation(getLayoutBottomOperate(), true);
			}
			// Registering this holder makes onAnimationStart and onAnimationEnd toggle inAnimation
			// around the run.
			animation.setAnimationListener(this);
			layoutBottomOperate.startAnimation(animation);
		} else {
			// Width is forced to the screen width and a height spec of 0 is UNSPECIFIED, so the
			// measured height is the panel's full natural height.
			int width = View.MeasureSpec.makeMeasureSpec(Constants.screenWidth, View.MeasureSpec.EXACTLY);
			layoutBottomOperate.measure(width, 0);
			// The cast requires the panel's parent to be a LinearLayout; any other parent throws
			// ClassCastException.
			param = (LinearLayout.LayoutParams) layoutBottomOperate.getLayoutParams();
			// Hidden defaults are set before the switch, so a state other than 1 or 2 leaves the
			// panel collapsed. A bottom margin of minus the measured height, e.g. -120 for a
			// 120-pixel panel, cancels the space the panel would take.
			param.bottomMargin = -layoutBottomOperate.getMeasuredHeight();
			layoutBottomOperate.setVisibility(View.GONE);
			switch(itemState) {
			case 1:
				param.bottomMargin = 0;
				layoutBottomOperate.setVisibility(View.VISIBLE);
				break;
			case 2:
				param.bottomMargin = -layoutBottomOperate.getMeasuredHeight();
				layoutBottomOperate.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	public View getContentView() {
		if(mContentView == null) {
			mContentView = LayoutInflater.from(mContext).inflate(R.layout.downloading_list_item_layout, null);
		}
		
		return mContentView;
	}
	
	public ProgressBar getProgressBar() {
		if(pbDownload == null) {
			pbDownload = (ProgressBar) getContentView().findViewById(R.id.pbDownload);
		}
		
		return pbDownload;
	}
	
	public TextView getTvDownloadDesc() {
		if(tvDownloadDesc == null) {
			tvDownloadDesc = (TextView)getContentView().findViewById(R.id.tvDownloadDesc);
		}
		
		return tvDownloadDesc;
	}
	
	public TextView getTvToneName() {
		if(tvDownloadToneName == null) {
			tvDownloadToneName = (TextView)getContentView().findViewById(R.id.tvDownloadToneName);
		}
		return tvDownloadToneName;
	}

	public Button getBtnCancel() {
		if(btnCancel == null) {
			btnCancel = (Button) getContentView().findViewById(R.id.btnDownloadCancel);
			btnCancel.setOnClickListener(this);
		}
		return btnCancel;
	}
	
	public RelativeLayout getLayoutBottomOperate() {
		if(layoutBottomOperate == null) {
			layoutBottomOperate = (RelativeLayout) getContentView().findViewById(R.id.layoutBottomDownloadOperation);
		}
		return layoutBottomOperate;
	}
	
	public Button getBtnPhone() {
		if(btnPhone == null) {
			btnPhone = (Button) getContentView().findViewById(R.id.btnItemPhone);
			btnPhone.setOnClickListener(this);
		}
		return btnPhone;
	}
	
	public Button getBtnSms() {
		if(btnSms == null) {
			btnSms = (Button) getContentView().findViewById(R.id.btnItemSms);
			btnSms.setOnClickListener(this);
		}
		
		return btnSms;
	}
	
	public Button getBtnAlarm() {
		if(btnAlarm == null ) {
			btnAlarm = (Button) getContentView().findViewById(R.id.btnItemAlarm);
			btnAlarm.setOnClickListener(this);
		}
		
		return btnAlarm;
	}
	
	public Button getBtnDelete() {
		if(btnDelete == null) {
			btnDelete = (Button) getContentView().findViewById(R.id.btnItemDelete);
			btnDelete.setOnClickListener(this);
		}
		
		return btnDelete;
	}

	public void onAnimationStart(Animation animation) {
		inAnimation = true;
	}

	public void onAnimationEnd(Animation animation) {
		inAnimation = false;
	}

	public void onAnimationRepeat(Animation animation) {
		
	}

	/**
	 * Nothing happens without a listener. Each known view id maps to one operation code, and an
	 * unknown id still notifies the listener, with code 0.
	 */
	public void onClick(View v) {
		if (operateClickListener != null) {
			int operateType = 0;
			switch (v.getId()) {
			case R.id.btnItemPhone:
				operateType = MediaOperateType.TYPE_RINGTONE;
				break;
			case R.id.btnItemSms:
				operateType = MediaOperateType.TYPE_NOTIFICATION;
				break;
			case R.id.btnItemAlarm:
				operateType = MediaOperateType.TYPE_ALARM;
				break;
			case R.id.btnDownloadCancel:
				operateType = MediaOperateType.TYPE_CANCEL;
				break;
			case R.id.btnItemDelete:
				operateType = MediaOperateType.TYPE_DELETE;
				break;
			case R.id.btnItemContact:
				operateType = MediaOperateType.TYPE_CONTACTS;
				break;
			case R.id.ivRingToneIcon:
				operateType = MediaOperateType.TYPE_PLAY_STOP;
				break;
			default:
				break;
			}

			// One listener can serve every row because it receives the row view and the
			// listPosition last set on this holder.
			operateClickListener.viewOnClick(getContentView(), v, listPosition,
					operateType);
		}
	}

	public void setOperateClickListener(
			MediaItemOperateListener operateClickListener) {
		this.operateClickListener = operateClickListener;
	}

	public void setListPosition(int listPosition) {
		this.listPosition = listPosition;
	}

	public int getListPosition() {
		return listPosition;
	}
	
	public ProgressBar getRingProgressBar() {
		if(ringProgressBar == null) {
			ringProgressBar = (ProgressBar) getContentView().findViewById(R.id.pbListenCache);
		}
		
		return ringProgressBar;
	}
	
	public ImageView getIvPlay() {
		if(ivPlay == null) {
			// Only here is the play icon registered for clicks, which onClick maps to
			// TYPE_PLAY_STOP.
			ivPlay = (ImageView) getContentView().findViewById(R.id.ivRingToneIcon);
			ivPlay.setOnClickListener(this);
		}
		
		return ivPlay;
	}
	
	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}
	
	public Button getBtnContacts() {
		if(btnContacts == null) {
			btnContacts = (Button) getContentView().findViewById(R.id.btnItemContact);
			btnContacts.setOnClickListener(this);
		}
		
		return btnContacts;
	}
 
	public boolean isInAnimation() {
		return inAnimation;
	}

	public void setInAnimation(boolean inAnimation) {
		this.inAnimation = inAnimation;
	}
}
