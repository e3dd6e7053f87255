/*
 * Builds and caches the views of one expandable list entry for an uploaded ringtone, and sends its
 * button clicks to a shared listener. The constructor inflates the layout, finds the bottom
 * operation panel and several child views, and hides that panel without animation. Each getter
 * looks its view up once under the content view and keeps it; button getters also register this
 * object as their click listener. The panel's shown or hidden state (1 or 2) is changed through
 * setItemState, either with an animation whose progress is tracked in inAnimation, or at once by
 * setting a negative bottom margin.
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
public class UploadHolderEntry implements View.OnClickListener,Animation.AnimationListener{


    private ImageView ivTonePicture;
    private ImageView ivPlay;
    private TextView tvUploadToneName;
    private TextView entryTvUploadToneName;
    private TextView tvUploadDesc;
    private TextView tvEntryUploadDesc;
    private TextView writer;//上传作者
    private ProgressBar pbUpload;//上传进度条
    private ProgressBar pbListenCache;
    private ProgressBar playUploadProgressBar;
    private TextView tvCrbtStatus;//订购状态
    private ImageView lineImageView;

    private TextView tvTicket;// 票数
    private TextView tvRingking;// 排名
    private TextView tvRingkingtable;
    private TextView tvPaiMingOrder;// 排名序号

 // 底层操作相关
    private int uploadState = -1;
    private View mContentView;
    private RelativeLayout layoutBottomOperate;
    private Button btnCancel;
    private Button btnCrbt;//彩铃设置
    private Button btnVote;
    private Button btnTone;
    private Button btnShare;
    private Button btnDelete;
    private Button btnSms;
    private Button btnReAudit;
    private Button btnReason;
    
    /**
     * Both positions are set by the owner and passed unchanged to the listener with every click.
     */
    private int childPosition;
    /**
     * Set and cleared by this object's own animation callbacks. Callers can check it to avoid
     * starting a second toggle while one is running.
     */
    private boolean inAnimation=false;
    private int groupPosition;
    private int itemState=2;//底层UI状态：1 显示，2 隐藏
    
    /**
     * While this is null, onClick forwards nothing, so clicks are silently dropped.
     */
    public GroupListItemOperateClickListener operateClickListener;
    private Context mContext;
    
    
    
    /**
     * The context is stored before initContentView, because the lazy inflation in getContentView
     * needs it.
     */
    public UploadHolderEntry(Context context) {
        mContext=context;
        initContentView();
    }
    
    /**
     * 初始化contentView
     */
    public void initContentView(){
        // The layout must be inflated first, and getLayoutBottomOperate must run before
        // updateItemState, because the non-animated branch reads the layoutBottomOperate field
        // directly. Only the crbt, tone, share and delete buttons get their click listener here;
        // the other buttons and the play icon are wired only when their getters are first called.
        getContentView();
        getLayoutBottomOperate();
        getProgressBar();
        getRingProgressBar();
        getBtnCrbt();
        getBtnTone();
        getBtnShare();
        getBtnDelete();
        getSmallPlayBar();
        // itemState starts at 2, so a new entry always begins with the bottom panel hidden and not
        // animated.
        updateItemState(false);
    }
    
    
    /**
     * Does nothing when the value is unchanged. Calling it with the current state therefore never
     * restarts or reverses an animation.
     */
    public void setItemState(int stateValue,boolean hasAnimation){
        if(stateValue!=itemState){
        	itemState = stateValue;
        	updateItemState(hasAnimation);
        }
       
    }
    
    public int getItemState() {
        return itemState;
    }

    /**
     * Only stores the value, with no UI refresh. The panel keeps its old look until the next
     * setItemState call with a different value.
     */
    public void setItemState(int itemState) {
        this.itemState = itemState;
    }


    /**
     * 更新UI的状态
     */
    private void updateItemState(boolean hasAnimation){
        // Cancels any toggle still running, so a new state is not overlapped by the previous
        // animation.
        getLayoutBottomOperate().clearAnimation();  
        if(hasAnimation){
                    //动画
                    Animation animation=null;
                    // Only 2 selects the false variant. Any other value, including ones other than
                    // 1, takes the true branch.
                    if(itemState==2){
                        animation=new ViewExpandAnimation(getLayoutBottomOperate(),false);
                    } else{
                        animation=new ViewExpandAnimation(getLayoutBottomOperate(),true);
                    }
                    // The listener is this object, which keeps inAnimation true from start to end
                    // of the animation.
                    animation.setAnimationListener(this);
                    layoutBottomOperate.startAnimation(animation);
           
            
        }else{
            //不带动画的
            int spec=View.MeasureSpec.makeMeasureSpec(Constants.screenWidth,View.MeasureSpec.EXACTLY);
            // A height spec of 0 is UNSPECIFIED mode, so the panel reports its natural height.
            layoutBottomOperate.measure(spec,0);
            // The cast requires the panel's parent to be a LinearLayout; any other parent throws
            // ClassCastException.
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)layoutBottomOperate.getLayoutParams();
            switch(itemState){
                case 1://显示底部按钮
                    params.bottomMargin=0;
                    layoutBottomOperate.setVisibility(View.VISIBLE);
                    break;
                case 2://隐藏底部按钮
                    // The margin is the measured height, negated. For example, a panel 120 px tall
                    // gets bottomMargin -120, which pulls it up by its full height. In the switch,
                    // values other than 1 or 2 leave the margin and visibility unchanged.
                    params.bottomMargin=-layoutBottomOperate.getMeasuredHeight();
                    layoutBottomOperate.setVisibility(View.GONE);
                    break;
            }
        }
        
    }
    
    
    /**
     * Inflated once with no parent, so the caller must attach the returned view itself. Every
     * getter goes through this method, so any of them can trigger the inflation.
     */
    public View getContentView() {
        if(mContentView==null){
            mContentView=LayoutInflater.from(mContext).inflate(R.layout.entrylayout,null);
        }
        return mContentView;
    }
    /**
     * Same pattern as all the getters below: the first call runs findViewById on the content view,
     * and later calls return the cached reference.
     */
    public ProgressBar getProgressBar(){
        if(pbUpload==null){
            pbUpload = (ProgressBar) getContentView().findViewById(R.id.hu_pbUpload);
        }
      
    	return pbUpload;
    	
    }
    
    public ProgressBar getSmallPlayBar() {
    	if(playUploadProgressBar==null){
    		playUploadProgressBar=(ProgressBar)getContentView().findViewById(R.id.playuplaodsmallbar);
    	}
    	return playUploadProgressBar;
    	
    }
    
    public TextView getTvUploadDesc(){
        if(tvUploadDesc==null){
            tvUploadDesc = (TextView) getContentView().findViewById(R.id.hu_tvUploadloadDesc);
        }
        return tvUploadDesc;
    }
    public TextView getEntryTvUploadDesc(){//另外一个描述
        if(tvEntryUploadDesc==null){
        	tvEntryUploadDesc = (TextView) getContentView().findViewById(R.id.hu_entrytvUploadloadDesc);
        }
        return tvEntryUploadDesc;
    }    
    
    public TextView getTvUploadToneName(){
        if(tvUploadToneName==null){
            tvUploadToneName = (TextView) getContentView().findViewById(R.id.hu_tvUploadToneName);
        }
        return tvUploadToneName;
    }
    
    public TextView getEntryTvUploadToneName(){
    	if(entryTvUploadToneName==null){
    		entryTvUploadToneName= (TextView) getContentView().findViewById(R.id.hu_entryTvUploadToneName);
        }
        return entryTvUploadToneName;
    }
    
    
    /**
     * The click listener is attached only on the first lookup. A cancel click is forwarded only
     * after this getter has been called at least once.
     */
    public Button getBtnCancel(){
        if(btnCancel==null){
            btnCancel=(Button)getContentView().findViewById(R.id.btnUploadCancel);
            btnCancel.setOnClickListener(this);
        }
        return btnCancel;
    }
    
    public RelativeLayout getLayoutBottomOperate() {
        if(layoutBottomOperate==null){
            layoutBottomOperate=(RelativeLayout)getContentView().findViewById(R.id.layoutBottomUploadOperation);
        }
        return layoutBottomOperate;
    }
    
   
    
    public Button getBtnCrbt(){
        // hu_btnItemCRBT
        if(btnCrbt==null){
            btnCrbt=(Button)getContentView().findViewById(R.id.hu_btnItemCRBT);
            btnCrbt.setOnClickListener(this);
        }
        return btnCrbt;
    }
    
    public Button getBtnTone(){
    	//hu_btnItemTone
        if(btnTone==null){
            btnTone=(Button)getContentView().findViewById(R.id.hu_btnItemTone);
            btnTone.setOnClickListener(this);
        }
        return btnTone;
    }
    
    public Button getBtnVote(){
    	if(btnVote==null){
    		btnVote=(Button)getContentView().findViewById(R.id.hu_btnItemvote);
            btnVote.setOnClickListener(this);
        }
        return btnVote;
    }
    
    public Button getBtnSms(){
        if(btnSms==null){
            btnSms=(Button)getContentView().findViewById(R.id.btnItemSms);
            btnSms.setOnClickListener(this);
        }
        return btnSms;
    }
    public Button getBtnShare(){
    	//hu_btnItemShareone
        if(btnShare==null){
            btnShare=(Button)getContentView().findViewById(R.id.hu_btnItemShareone);
            btnShare.setOnClickListener(this);
        }
        return btnShare;
        
        
    }
    
    public Button getBtnDelete(){
        if(btnDelete==null){
            btnDelete=(Button)getContentView().findViewById(R.id.hu_btnItemDelete);
            btnDelete.setOnClickListener(this);
        }
        return btnDelete;
    }

    public void onAnimationStart(Animation animation) {
        
        inAnimation=true;
    }

    public void onAnimationEnd(Animation animation) {
       
        inAnimation=false;
    }

    public void onAnimationRepeat(Animation animation) {
        
    }

    /**
     * 点击事件处理
     */
    public void onClick(View v) {
        // Maps the clicked view's id to a numeric operation code. An id with no case is still
        // forwarded, with code 0.
        if(operateClickListener!=null){
            int operateType=0;
            switch(v.getId()){
            case R.id.btnUploadCancel://取消
            	 operateType=272;
            	 break;
            case R.id.hu_btnItemCRBT://CRBT设置
           	    operateType=257;
            	break;
            case R.id.hu_btnItemTone://铃声设置
            	operateType=258;
            	break;
            case R.id.hu_btnItemShareone://分享
            	operateType=260;
            	break;
            case R.id.hu_btnItemDelete://删除
            	operateType=276; 
            	break;
            case R.id.hu_btnItemvote://投票
                operateType=280;
                break;
            case R.id.hu_btnItemReAudit://重新审核
               operateType=278;
               break;
            case R.id.hu_btnItemReason://原因
               operateType=277;
               break;
                case R.id.hu_ivRingToneIcon:// 播放点击范围
                    operateType=262;
                    break;
                    
            }
            // The listener receives the whole row view, the clicked view, both positions and the
            // code, so one listener can serve every entry.
            operateClickListener.viewOnClick(getContentView(), v, groupPosition, childPosition,operateType);
        }
    }
    
    
    /**
     * 设置子项操作事件监听器
     * @param listener
     */
    public void setOperateClickListener(GroupListItemOperateClickListener listener){
        this.operateClickListener=listener;
    }

    /**
     * 获取所属的组
     * @return
     */
    public int getGroupPosition() {
        return groupPosition;
    }

    /**
     * 设置所属的组
     * @param groupPosition
     */
    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }

	 /**
     * 获取听铃声进度条
     */
	public ProgressBar getRingProgressBar() {
		if (pbListenCache == null) {
			pbListenCache = (ProgressBar) getContentView().findViewById(R.id.pbListenCache);
		}
		return pbListenCache;
	}
	
	/**
	 * 获取listen ImageView
	 * @return
	 */
	public ImageView getIvPlay() {
			// Looking up the play icon also registers this object for its clicks, which onClick
			// maps to code 262.
			if (ivPlay == null) {
				ivPlay = (ImageView) getContentView().findViewById(R.id.hu_ivRingToneIcon);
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
	
	public ImageView getLineImageView(){
		if(lineImageView==null){
			lineImageView=(ImageView)getContentView().findViewById(R.id.hu_lineimageviewId);
		}
		return lineImageView;
	}
	public ImageView getIvTonePicture()  {
		if (ivTonePicture == null) {
			ivTonePicture = (ImageView) getContentView().findViewById(R.id.ivTonePicture);
		}
		return ivTonePicture;
	}
	
	public TextView getTvCrbtStatus(){//订购状态
		if(tvCrbtStatus==null){
			tvCrbtStatus=(TextView)getContentView().findViewById(R.id.hu_tvCrbtStatus);
		}
		return tvCrbtStatus;
		
	}
	public TextView getTvPiaoShu() {// 票数
		if (tvTicket == null) {
			tvTicket = (TextView) getContentView().findViewById(R.id.hu_tvUploadloadDesc);
		}
		return tvTicket;
	}
	
	public TextView getWriter(){
		 if(writer==null){
			 writer=(TextView) getContentView().findViewById(R.id.hu_writer);
		 }
		 return writer;
	}
	
	/**
	 * 获取个性铃声排名
	 */
	public TextView getTvPaiMing() {
		if (tvRingking == null) {
			tvRingking = (TextView) getContentView().findViewById(R.id.hu_tvPaiMing);
		}
		return tvRingking;

	}
	
	public TextView getTvPaiMingOrder() {
		if (tvPaiMingOrder == null) {
			tvPaiMingOrder = (TextView) getContentView().findViewById(R.id.hu_tvPaiMingOrder);
		}
		return tvPaiMingOrder;
	}

	
	public TextView getTvPaiMingtable() {
		if (tvRingkingtable == null) {
			tvRingkingtable = (TextView) getContentView().findViewById(R.id.tvpai);
		}
		return tvRingkingtable;
	}

	public Button getBtnReAudit() {
		if (btnReAudit == null) {
			btnReAudit = (Button) getContentView().findViewById(R.id.hu_btnItemReAudit);
			btnReAudit.setOnClickListener(this);
		}
		return btnReAudit;
	}
	  
    public Button getBtnReason(){
        if(btnReason==null){
            btnReason=(Button)getContentView().findViewById(R.id.hu_btnItemReason);
            btnReason.setOnClickListener(this);
        }
        return btnReason;
    }
	/**
	 * Reflects only animations started by updateItemState. setInAnimation can overwrite it from
	 * outside.
	 */
	public boolean isInAnimation() {
		return inAnimation;
	}

	public void setInAnimation(boolean inAnimation) {
		this.inAnimation = inAnimation;
	}

}
