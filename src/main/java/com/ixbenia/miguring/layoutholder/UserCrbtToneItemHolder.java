/*
 * Holds the views of one list entry for a user's customised ringtone, and routes their clicks to a
 * shared listener together with the entry's group and child positions. The layout is inflated
 * eagerly in the constructor, and the bottom operation panel is found at once and then hidden
 * without animation. The play icon gets its image and click listener at construction. Each button
 * is found inside the bottom panel and wired only when its getter is first called. setItemState
 * toggles the panel between shown (1) and hidden (2), with an animation tracked by inAnimation or
 * instantly through a negative bottom margin.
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

/**
 * 用户定制的个性铃声
 * 在Group中的每个项
 * 
 */
public class UserCrbtToneItemHolder implements View.OnClickListener,Animation.AnimationListener{
    
    private ImageView ivPlayToneIcon;//播放图标
    /**
     * Only stored and returned; no method here reacts to its value.
     */
    private int playState;
    private TextView tvTitle;//标题
    private TextView tvDesc;//描述
    private TextView tvValid;//有效日期
    
    /**
     * Assigned in the constructor and never replaced, so getContentView returns it directly
     * without a null check.
     */
    private View contentView;
    private LinearLayout layoutTopToneInfo;//顶部铃声信息布局
    private RelativeLayout layoutBottomOperation;
    private Button btnShare;
    private Button btnDelete;
    private Button btnGive;
    private Button btnChangeStatus;//彩铃修改
    private Button btnInfo;
    private ProgressBar ringProgressBar;
    private ProgressBar userCrbtSmallBar;
    private View userCrbtItemDividerLine;

    
    private int childPosition;
    /**
     * Starts at 2, matching the hidden panel that initContentView sets up.
     */
    private int itemState=2;//底层UI状态：1 显示，2 隐藏
    private int groupPosition;
    private boolean inAnimation=false;
    
    private Context context;
    private GroupListItemOperateClickListener operateClickListener;
    
    /**
     * 构造函数
     * @param context
     */
    public UserCrbtToneItemHolder(Context context) {
        this.context=context;
        initContentView();
    }
    
    /**
     * The bottom panel must be assigned before updateItemState, which uses the field directly, and
     * before any button getter, since they search only inside it.
     */
    private void initContentView(){
        contentView=LayoutInflater.from(context).inflate(R.layout.user_crbt_list_item_layout,null);
        layoutTopToneInfo=(LinearLayout)contentView.findViewById(R.id.layoutTopToneInfo);
        layoutBottomOperation = (RelativeLayout)contentView.findViewById(R.id.layoutBottomOperation);
        
        // Through getIvPlayToneIcon, this also attaches the play icon's click listener, so icon
        // clicks are wired from construction.
        updateViewType();
        updateItemState(false);
     
    }
    
    /**
     * 更新界面样式
     */
    private void updateViewType(){
    	// Resets the icon to the play image. It runs again whenever the group position changes.
    	getIvPlayToneIcon().setImageResource(R.drawable.icon_play);
    }
  
    
    public TextView getTvTitle() {
        if(tvTitle==null){
        	tvTitle =(TextView)getContentView().findViewById(R.id.tvItemTitle);
        }
        return tvTitle;
    }

    public TextView getTvDesc() {
        if(tvDesc==null){
        	tvDesc=(TextView)getContentView().findViewById(R.id.tvItemDesc);
        }
        return tvDesc;
    }

    public TextView getTvValid() {
        if(tvValid==null){
        	tvValid=(TextView)getContentView().findViewById(R.id.tvItemValid);
        }
        return tvValid;
    }




    /**
     * 播放图标
     * @return
     */
    public ImageView getIvPlayToneIcon() {
		if(ivPlayToneIcon==null){
			ivPlayToneIcon=(ImageView)getContentView().findViewById(R.id.ivUserRingToneIcon);
			ivPlayToneIcon.setOnClickListener(this);
		}		
    	return ivPlayToneIcon;
    }
    

    public View getContentView() {
        return contentView;
    }
    //位置
    public int getPosition() {
        return childPosition;
    }


    public void setPosition(int position) {
        this.childPosition = position;
    }


    public int getPlayState() {
        return playState;
    }


    public void setPlayState(int playState) {
        this.playState = playState;
    }
    
    public int getItemState(){
    	return itemState;
    }
    
    /**
     * Does nothing when the state is unchanged, so repeated calls with the current value do not
     * replay the animation.
     */
    public void setItemState(int stateValue,boolean hasAnimation){
    	if(stateValue!=itemState){
    		itemState=stateValue;
    		updateItemState(hasAnimation);
    	}
    }

    
    /**
     * 更新UI的状态
     */
    private void updateItemState(boolean hasAnimation){
    	// Cancels any running toggle first, so the new one does not overlap it.
    	layoutBottomOperation.clearAnimation();
    	if(hasAnimation){
					//动画
					Animation animation=null;
			   		 // Only state 2 passes false. Every other value passes true.
			   		 if(itemState==2){
			   			 animation=new ViewExpandAnimation(layoutBottomOperation,false);
			   		 } else{
			   			 animation=new ViewExpandAnimation(layoutBottomOperation,true);
			   		 }
			   		 animation.setAnimationListener(this);
			   		 layoutBottomOperation.startAnimation(animation);
	   		
    	}else{
    		//不带动画的
    		int spec = View.MeasureSpec.makeMeasureSpec(Constants.screenWidth, View.MeasureSpec.EXACTLY);
    		// The exact screen width with an UNSPECIFIED height (spec 0) gives the panel's natural
    		// height to hide it by.
    		layoutBottomOperation.measure(spec, 0);
    		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)layoutBottomOperation.getLayoutParams();
    		switch(itemState){
    		case 1 :
    			params.bottomMargin=0;
    			layoutBottomOperation.setVisibility(View.VISIBLE);
        		break;
    		case 2 :
    			// For example, a measured height of 90 px gives bottomMargin -90, pulling the
    			// panel up by its full height. States other than 1 or 2 change nothing here.
    			params.bottomMargin=-layoutBottomOperation.getMeasuredHeight();
    			layoutBottomOperation.setVisibility(View.GONE);
        		break;
    		
    		}
    	}
    	
    }
    /**
     * 赠送
     * @return
     */
    public Button getBtnGive(){
    	if(btnGive==null){
    		// Searched in the bottom panel rather than the whole row, so the button must be inside
    		// that panel. Its clicks reach onClick only once this getter has run.
    		btnGive=(Button)layoutBottomOperation.findViewById(R.id.btnItemGive);
            btnGive.setOnClickListener(this);
    	}
    	return btnGive;
    	
    }

    

    
    /**
     * 详情
     * @return
     */
    public Button getBtnInfo(){
        if(btnInfo==null){
        	btnInfo=(Button)layoutBottomOperation.findViewById(R.id.btnItemDetail);
            btnInfo.setOnClickListener(this);
        }
        return btnInfo;
    }
   
     /**
     * 分享
     * @return
     */
    public Button getBtnShare(){
        if(btnShare==null){
        	btnShare=(Button)layoutBottomOperation.findViewById(R.id.btnItemShare);
            btnShare.setOnClickListener(this);
        }
        return btnShare;
    }
    
    /**
     * 获取听铃声进度条
     */
	public ProgressBar getRingProgressBar() {
		// Looked up lazily in the whole row and cached. No click listener is attached.
		if (this.ringProgressBar == null) {
			this.ringProgressBar = (ProgressBar) getContentView().findViewById(R.id.pbListenCache);
		}
		return this.ringProgressBar;
	}
	
	/**
	 * 获取铃声库进度条,播放.
	 * @return
	 */
	public ProgressBar getUserCrbtSmallBar(){
		if(this.userCrbtSmallBar==null){
			this.userCrbtSmallBar=(ProgressBar)getContentView().findViewById(R.id.playusercrbtsmallbar);
		}
		return this.userCrbtSmallBar;
		
	}
	
	
    /**
     * 点击事件处理
     */
    public void onClick(View v) {
        // With no listener set, clicks are ignored. Otherwise each recognised id maps to a code,
        // and unmatched ids send 0.
        if(operateClickListener!=null){
            int operateType=0;
            switch(v.getId()){
            case R.id.btnItemShare://分享
            	operateType=260;
            	break;
            case R.id.btnItemGive:
            	operateType=259;
            	break;
            case R.id.btnItemDelete:
            	operateType=276;
            	break;
            case R.id.ivUserRingToneIcon:
            	operateType=262;
            	break;
            case R.id.btnItemChangeCrbtStatus:
            	operateType=263;
            	break;
            case R.id.btnItemDetail:
        	  operateType=264;
        	  break;
  
            }
            // Forwards the row view, the clicked view, the current positions and the code.
            operateClickListener.viewOnClick(contentView, v, groupPosition, childPosition,operateType);
        }
    }
    
    
    
    public Button getBtnChangeStatus(){
        if(btnChangeStatus==null){
        	btnChangeStatus =(Button)layoutBottomOperation.findViewById(R.id.btnItemChangeCrbtStatus);
        	btnChangeStatus.setOnClickListener(this);
        	
        }
        return btnChangeStatus;
    }
    //返回layoutBottomOperation 布局
    public RelativeLayout getLayoutBottomOperation(){
    	return this.layoutBottomOperation;
    }
    
    /**
     * 删除
     * @return
     */
    public Button getBtnDelete(){
        if(btnDelete==null){
        	btnDelete=(Button)layoutBottomOperation.findViewById(R.id.btnItemDelete);
            btnDelete.setOnClickListener(this);
        }
        return btnDelete;
    }
    /**
     * 设置子项操作事件监听器
     * @param listener
     */
    public void setOperateClickListener(GroupListItemOperateClickListener listener){
        this.operateClickListener=listener;
    }

	/**
	 * The child position is always overwritten. The icon is reset only when the group changes, so
	 * reusing the holder within one group keeps its current icon.
	 */
	public void setGroupPositionAndChildPosition(int groupPosition, int childPosition) {
		this.childPosition = childPosition;
		if(this.groupPosition!=groupPosition){
			this.groupPosition = groupPosition;
            updateViewType();
           
		}
	}

	/**
	 * Together with onAnimationEnd, this brackets every animation started by updateItemState,
	 * since this object is that animation's listener.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		this.inAnimation=true;
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.inAnimation=false;
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	public boolean isInAnimation() {
		return inAnimation;
	}

	public void setInAnimation(boolean inAnimation) {
		this.inAnimation = inAnimation;
	}
  
}
