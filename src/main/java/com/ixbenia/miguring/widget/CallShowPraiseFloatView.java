/*
 * A draggable LinearLayout for a WindowManager window: the window follows the finger after a few
 * move events and stays where the finger releases it. onTouchEvent records the press, moves the
 * window through updateViewPosition, and updates it once more on ACTION_UP. No tap handling is
 * done, and every touch event is consumed.
 */
package com.ixbenia.miguring.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixbenia.miguring.util.MiguRingUtils;

public class CallShowPraiseFloatView extends LinearLayout{
    
	private float mTouchStartX;
    private float mTouchStartY;
	private float x;
    private float y;
    private int screenWidth;
    private int count = 0;
    private float mInitX, mInitY;
    
    /**
     * The view must be added through this application-context WindowManager for its position
     * updates to take effect.
     */
    private WindowManager wm = (WindowManager)getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    private Context context;
	
	private float mTouchStartRawX;
	private float mTouchStartRawY;
	private float mTouchUpX;
	private float mTouchUpY;

	public CallShowPraiseFloatView(Context context) {
		super(context);
		this.context = context;
	}

	public CallShowPraiseFloatView(Context context, AttributeSet attrs) {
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
                
                // The first three move events only raise count to 3; the fourth starts the window
                // following the finger.
                if(count > 2){ //移动次数大于3，执行移动
                	updateViewPosition(false,false);
                	event.getY();
                	MiguRingUtils.print("aaaaaa ACTION_MOVE:"+y);
                }else{
                	count++;
                }
                break;   
            case MotionEvent.ACTION_UP:
            	
                // On release, x and y are set once more from the release point minus the touch
                // offset, so the window stays exactly where it was let go.
                mTouchUpX = x;
                mTouchUpY = y;
            	
            	updateViewPosition(true,false);
                
                MiguRingUtils.print("aaaaaa ACTION_UP:"+mTouchUpY);
                break;
        }
    	
        return true;
    }
    
    private void updateViewPosition(boolean isUp,boolean isClick){
        //更新浮动窗口位置参数
        if (getLayoutParams() instanceof WindowManager.LayoutParams) {
            // Uses the attached window's own params when available, so the update applies to the
            // live window.
            wmParams = (WindowManager.LayoutParams) getLayoutParams();
        }
    	if(isUp){
	        if(screenWidth == 0)
	            screenWidth = wm.getDefaultDisplay().getWidth();
	        
	    	int newX = (int) (x - mTouchStartX);
    	}
        	// Drag and release set x the same way: finger x minus the touch offset inside the
        	// view.
        	wmParams.x = (int) (x - mTouchStartX);
    	
    	if(!isClick){
    		wmParams.y = (int) (y - mTouchStartY);
    	}
        // Any Throwable from updateViewLayout is caught and ignored, so a failed move leaves the
        // window where it was.
        try {
            wm.updateViewLayout(this, wmParams);  //刷新显示
        }
        catch (Throwable t) {
        }
    }
}
