/*
 * Builds and drives one row of the alert-tone list. The constructor inflates the row and, through
 * the getters, wires the bottom-bar buttons and the icon to this object as click listener, then
 * draws the row collapsed. The owner sets listPosition and operateClickListener, and each click is
 * turned into an integer operation code and handed to that listener, if one is set, with the row
 * view and position. setItemState with a flag shows or hides the bottom operation bar, either at
 * once by margin and visibility or through ViewExpandAnimation, whose start and end update
 * inAnimation.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.animation.ViewExpandAnimation;

public class AlertToneHolder implements View.OnClickListener,Animation.AnimationListener {

	private Context mContext;
	//左侧选择框
	private CheckBox checkBox;
	private ImageView imageView;
	//列表中间显示内容
	private TextView tvItemTitle,tvItemDesc;
	//顶部删除按钮
	private Button btnTopDelete;
	private Button btnContacts;
	//上传铃声
	private Button btnButtonUploadRing;
	private Button btnButtonSetRing;
	//底部操作区域
	private LinearLayout layoutBottomOperate;
	private Button btnPhone,btnSms,btnAlarm,btnBottomDelete;
	
	public static final int PLAY_STATE_PLAYING=1;
	public static final int PLAY_STATE_ERROR=2;
	public static final int PLAY_STATE_COMPLETE=3;
	/**
	 * Defaults to 0, which matches none of the PLAY_STATE constants until setPlayState is called.
	 */
	public int playstate;
	public int listPosition;
	public MediaItemOperateListener operateClickListener;
	
	private View mContentView;
	private boolean inAnimation=false;
	
	private String pySort;
	
	//记录列表项的状态，1：展开操作栏，2：收缩操作栏
	private int itemState=2;

	public AlertToneHolder(Context context){
		this.mContext=context;
		initContentView();
	}
	
	/**
	 * Calling the getters here, rather than on first use, registers this as click listener on the
	 * phone, SMS, alarm, bottom delete, contacts, set-ring and upload buttons and, via
	 * updateViewType, on the icon; the top delete button and the checkbox are only looked up when
	 * their getters are called.
	 */
	public void initContentView(){
		getContentView();
		getLayoutBottomOperate();
		getBtnPhone();
		getBtnSms();
		getBtnAlarm();
		getBtnBottomDelete();
		getBtnContacts();
		getBtnSetRing();
		getUploadBtn();
		
		updateViewType();
		updateItemState(false);
	}
	
	/**更新列表项的状态，是否需要动画*/
	public void setItemState(int itemState,boolean needAnimation){
		// Only a real change redraws; a repeated value leaves the bar, and any running animation,
		// untouched.
		if(itemState!=this.itemState){
			this.itemState=itemState;
			updateItemState(needAnimation);
		}
	}
	
	public int getItemState(){
		return itemState;
	}
	
	/**
	 * Stores the state without touching the views, so a later two-argument call with this same
	 * value will not redraw either.
	 */
	public void setItemState(int itemState){
		this.itemState=itemState;
	}
	
	/**根据当前状态，更新页面元素*/
	private  void updateItemState(boolean needAnimation){
		// Stops any animation still running on the bar before a new one starts or the bar is set
		// directly.
		getLayoutBottomOperate().clearAnimation();
		if(needAnimation){
			Animation operateAnimation=null;
			// Collapsing (state 2) builds the animation with false, and any other state builds it
			// with true.
			if(itemState==2){
				operateAnimation=new ViewExpandAnimation(getLayoutBottomOperate(), false);
			}else{
				operateAnimation=new ViewExpandAnimation(getLayoutBottomOperate(), true);
			}
			operateAnimation.setAnimationListener(this);
			layoutBottomOperate.startAnimation(operateAnimation);
		}
		else{
			// Measures at the exact screen width; the height spec 0 equals
			// MeasureSpec.UNSPECIFIED, so getMeasuredHeight gives the bar's full natural height.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(Constants.screenWidth, View.MeasureSpec.EXACTLY);
			layoutBottomOperate.measure(widthSpec, 0);
			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) layoutBottomOperate.getLayoutParams();
			// These hidden defaults stay in force for any state other than 1 or 2; the switch
			// below sets them again for the two known states.
			lp.bottomMargin=-layoutBottomOperate.getMeasuredHeight();
			//隐藏，显示两种状态
			layoutBottomOperate.setVisibility(View.GONE);
			switch(itemState){
			case 1:
				// Expanded: margin 0 and visible, so the bar takes its full measured height.
				lp.bottomMargin=0;
				layoutBottomOperate.setVisibility(View.VISIBLE);
				break;
			case 2:
				lp.bottomMargin=-layoutBottomOperate.getMeasuredHeight();
				layoutBottomOperate.setVisibility(View.GONE);
			}
			
		}
	}

	public int getPlayState() {
		return playstate;
	}

	public void setPlayState(int playstate) {
		this.playstate = playstate;
	}

	public View getContentView(){
		if(mContentView==null){
			mContentView=LayoutInflater.from(mContext).inflate(R.layout.set_alerttone_list_item_layout, null);
		}
		return mContentView;
	}
	
	public LinearLayout getLayoutBottomOperate(){
		if(layoutBottomOperate==null){
			layoutBottomOperate=(LinearLayout) getContentView().findViewById(R.id.layoutBottomDownloadOperation);
		}
		return layoutBottomOperate;
	}
	public Button getBtnPhone(){
		if(btnPhone==null){
			btnPhone=(Button) getContentView().findViewById(R.id.btnItemPhone);
			btnPhone.setOnClickListener(this);
		}
		return btnPhone;
	}
	public Button getBtnSetRing(){
		if(btnButtonSetRing==null){
			btnButtonSetRing=(Button) getContentView().findViewById(R.id.btnItemSetRing);
			btnButtonSetRing.setOnClickListener(this);
		}
		return btnButtonSetRing;
	}
	public Button getUploadBtn(){
		if(btnButtonUploadRing==null){
			btnButtonUploadRing=(Button) getContentView().findViewById(R.id.btnlocaltoneupload);
			btnButtonUploadRing.setOnClickListener(this);
		}
		return btnButtonUploadRing;
	}
	public Button getBtnSms(){
		if(btnSms==null){
			btnSms=(Button) getContentView().findViewById(R.id.btnItemSms);
			btnSms.setOnClickListener(this);
		}
		return btnSms;
	}
	public Button getBtnAlarm(){
		if(btnAlarm==null){
			btnAlarm=(Button) getContentView().findViewById(R.id.btnItemAlarm);
			btnAlarm.setOnClickListener(this);
		}
		return btnAlarm;
	}
	
	public Button getBtnBottomDelete(){
		if(btnBottomDelete==null){
			btnBottomDelete=(Button) getContentView().findViewById(R.id.btnItemDelete);
			btnBottomDelete.setOnClickListener(this);
		}
		return btnBottomDelete;
	}
	
	private void updateViewType() {
		getImageView().setImageResource(R.drawable.icon_play);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		inAnimation=true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		inAnimation=false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	/**底部按钮点击事件*/
	@Override
	public void onClick(View v) {
		if(operateClickListener!=null){
			// Ids not listed below keep code 0 but are still reported to the listener.
			int operatetype=0;
			switch(v.getId()){
			case R.id.btnItemPhone:
				operatetype=1;
				break;
			case R.id.btnItemSms:
				operatetype=2;
				break;
			case R.id.btnItemDelete:
				operatetype=276;
				break;
			case R.id.btnItemAlarm:
				operatetype=4;
				break;
			case R.id.ivlocalRingToneIcon:
				operatetype=262;
				break;
			case R.id.btnItemSetRing:
				operatetype=258;
				break;
			case R.id.btnDelete:
				operatetype=272;
				break;
			case R.id.btnlocaltoneupload:
				operatetype=279;
				break;
			case R.id.btnItemContact:
				operatetype=265;
				break;
			}
			// Passes the row view, the clicked view and listPosition so one listener can serve
			// every row; listPosition is whatever the owner last set for this holder.
			operateClickListener.viewOnClick(mContentView,v, listPosition, operatetype);
		}
	}

	public void setOperateClickListener(
			MediaItemOperateListener operateClickListener) {
		this.operateClickListener = operateClickListener;
	}	
	public void setListPosition(int position) {
		this.listPosition = position;
	}

	public int getListPosition() {
		return listPosition;
	}
	
	
	public CheckBox getCheckBox() {
		if (checkBox == null) {
			checkBox = (CheckBox) getContentView().findViewById(R.id.set_alerttone_check);
		}
		return checkBox;
	}
	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView) getContentView().findViewById(R.id.ivlocalRingToneIcon);
			imageView.setOnClickListener(this);
		}
		return imageView;
	}
	public TextView getTvItemTitle() {
		if(tvItemTitle==null){
			tvItemTitle=(TextView) getContentView().findViewById(R.id.tvItemTitle);
		}
		return tvItemTitle;
	}
	public TextView getTvItemDesc(){
		if(tvItemDesc==null){
			tvItemDesc=(TextView) getContentView().findViewById(R.id.tvItemDesc);
		}
		return tvItemDesc;
	}
	public Button getBtnTopDelete(){
		if(btnTopDelete==null){
			btnTopDelete=(Button) getContentView().findViewById(R.id.btnDelete);
			btnTopDelete.setOnClickListener(this);
		}
		return btnTopDelete;
	}
	public Button getBtnContacts(){
		if(btnContacts==null){
			btnContacts=(Button) getContentView().findViewById(R.id.btnItemContact);
			btnContacts.setOnClickListener(this);
		}
		return btnContacts;
	}

	/**
	 * Hides the whole set_relativie_view area; setPadding takes raw pixels, so the 25 below is not
	 * scaled for screen density.
	 */
	public void UpdateViewVisable(){
		getContentView().findViewById(R.id.set_relativie_view).setVisibility(View.GONE);
		//以下代码在checkBox control不可见的情况下，调整文字显示
		getContentView().findViewById(R.id.set_linearlayout_view).setPadding(25, 0, 0, 0);
	}

	public boolean isInAnimation() {
		return inAnimation;
	}

	/**
	 * Lets the owner override the flag that onAnimationStart and onAnimationEnd maintain.
	 */
	public void setInAnimation(boolean inAnimation) {
		this.inAnimation = inAnimation;
	}

	public String getPySort() {
		return pySort;
	}

	public void setPySort(String pySort) {
		this.pySort = pySort;
	}
	
}
