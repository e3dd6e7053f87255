/*
 * A LinearLayout, meant to live in its own WindowManager window, that the user can drag and that
 * snaps to the left or right screen edge on release. onTouchEvent records the press on ACTION_DOWN
 * and moves the window on ACTION_MOVE after a few ignored events. On ACTION_UP it uses onClick to
 * tell a tap, which is reported to FloatViewOnClickListener, from the end of a drag.
 * updateViewPosition turns the raw finger position, minus the touch offset inside the view, into
 * window coordinates.
 */
package com.ixbenia.miguring.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixbenia.miguring.util.MiguRingUtils;

public class BubbleFloatView extends LinearLayout{
    
	/**
	 * These hold the touch offset inside the view at ACTION_DOWN; subtracting it keeps the same
	 * spot under the finger while the window moves.
	 */
	private float mTouchStartX;
    private float mTouchStartY;
	private float x;
    private float y;
    private int screenWidth;
    private int count = 0;
    private float mInitX, mInitY;
    
    /**
     * The application context's WindowManager; the view must have been added through it for
     * updateViewLayout to move it.
     */
    private WindowManager wm = (WindowManager)getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    private Context context;
	
	/**
	 * Screen positions at ACTION_DOWN and ACTION_UP, both already shifted up by 25 px; onClick
	 * compares them.
	 */
	private float mTouchStartRawX;
	private float mTouchStartRawY;
	private float mTouchUpX;
	private float mTouchUpY;

	public BubbleFloatView(Context context) {
		super(context);
		this.context = context;
	}

	public BubbleFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

    @Override
    public void setOnClickListener(View.OnClickListener l) {
    	super.setOnClickListener(l);
    }
    
    /** 触摸监听事件 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
    	x = event.getRawX();
        y = event.getRawY() - 25; //减去状态栏高度
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX =  event.getX();
                mTouchStartY =  event.getY();
                count = 0;
                
				mTouchStartRawX =  x;
				mTouchStartRawY =  y;
                
                MiguRingUtils.print("aaaaaa ACTION_DOWN:"+y);
                break;
            case MotionEvent.ACTION_MOVE:
                
                // The first three ACTION_MOVE events are only counted (count goes 0, 1, 2, 3), and
                // the fourth starts moving the window, which absorbs jitter right after a press.
                if(count > 2){ //移动次数大于3，执行移动
                	updateViewPosition(false,false);
                	event.getY();
                	MiguRingUtils.print("aaaaaa ACTION_MOVE:"+y);
                }else{
                	count++;
                }
                break;   
            case MotionEvent.ACTION_UP:
            	
                mTouchUpX = x;
                mTouchUpY = y;
            	
            	// A tap fires the listener and then snaps only x, leaving y unchanged. A longer
            	// move snaps x and also sets y from the release point. With count at 1 or less,
            	// the position is not updated at all.
            	if(onClick(this)){
                	if(count > 1){
                		updateViewPosition(true,true);
                	}
            	}else{
                	if(count > 1){
                		updateViewPosition(true,false);
                	}
            	}
                
                MiguRingUtils.print("aaaaaa ACTION_UP:"+mTouchUpY);
                break;
        }
    	
        return true;
    }
    
    /**
     * isUp snaps x to a screen edge instead of following the finger; isClick keeps the current y.
     */
    private void updateViewPosition(boolean isUp,boolean isClick){
        //更新浮动窗口位置参数
        if (getLayoutParams() instanceof WindowManager.LayoutParams) {
            // When the view is attached through WindowManager, its own window params are edited,
            // so changes apply to the live window.
            wmParams = (WindowManager.LayoutParams) getLayoutParams();
        }
    	if(isUp){
	        if(screenWidth == 0)
	            screenWidth = wm.getDefaultDisplay().getWidth();
	        
	    	int newX = (int) (x - mTouchStartX);
	        // Snapping is decided by the view's left edge: with screenWidth 1080, a left edge at
	        // 500 goes to x 0, and one at 600 goes to 1080 minus the view width.
	        if(newX <= screenWidth / 2) {
	            wmParams.x = 0;
	        }
	        else {
	            wmParams.x = screenWidth - getWidth();
	        }
    	}else{
	        wmParams.x = (int) (x - mTouchStartX);
    	}
    	
    	if(!isClick){
    		wmParams.y = (int) (y - mTouchStartY);
    	}
    	
        wm.updateViewLayout(this, wmParams);  //刷新显示
    }
    
    
    /** 点击事件 */
    public boolean onClick(View v) {

		MiguRingUtils.print("aaaaaa 点击事件：mTouchUpY = "+mTouchUpY+"|mTouchStartRawY = "+mTouchStartRawY+"|"
				+(mTouchUpY-mTouchStartRawY));
		// A tap needs a listener and a release within 15 px of the press on both axes; for
		// example, down at y 300 and up at y 312 counts, but up at y 320 does not.
		if((floatViewOnClickListener != null) && (Math.abs(mTouchUpY-mTouchStartRawY) <= 15.0f) && (Math.abs(mTouchUpX-mTouchStartRawX) <= 15.0f)){
			MiguRingUtils.print("aaaaaa 点击事件");
			floatViewOnClickListener.onClick(v);
			return true;
		}
		return false;
	}

    private FloatViewOnClickListener floatViewOnClickListener;

    public void setFloatViewOnClickListener(FloatViewOnClickListener floatViewOnClickListener) {
        this.floatViewOnClickListener = floatViewOnClickListener;
    }

	public static interface FloatViewOnClickListener {
        public void onClick(View v);
    }
}
