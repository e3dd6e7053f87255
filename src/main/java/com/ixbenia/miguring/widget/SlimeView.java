/*
 * Draws a pull-to-refresh blob: a top circle holding a refresh icon and a bottom circle that
 * follows the pull distance, joined by a band. The caller sets pullHeight and then calls setDraw,
 * which shrinks the circles and icon as the pull grows, grows them back as it recedes, and
 * invalidates so onDraw paints the new shape. setReset restores the starting sizes. x stores the
 * last pull height setDraw handled, so each call acts only on the change since the previous one.
 */
package com.ixbenia.miguring.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;

@SuppressLint("HandlerLeak")
public class SlimeView extends ImageView {  
  
	/**
	 * Starting radius of both circles, 18 scaled by Constants.density; when the pull recedes, a
	 * radius grows back only up to this value.
	 */
	private final static float INIT_CIRCLE = 18 * Constants.density; 
    private Bitmap Image = null;  
    private int imageWidth;
    /**
     * r is the bottom circle's radius and r_circle the top circle's.
     */
    private float r;  
    private float r_circle;  
    private int backgroundColor = 0xff7886f5;
    /**
     * Distance in pixels from the top of the view to the top edge of the bottom circle.
     */
    private int pullHeight = 0;
	private Paint mPaint;
	/**
	 * Last pull height handled by setDraw; it starts at 5, so the first 5 pixels of pull change
	 * nothing.
	 */
	private int x = 5 ;
	/**
	 * Accumulates 0.1 per pixel of change; reaching 1 steps the icon width by one pixel and resets
	 * it.
	 */
	private float temp = 0;
  
    public SlimeView(Context context) {  
        super(context);  
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xff888888);
		mPaint.setStrokeWidth(4);
		// Loads the default sr_refresh image so onDraw has a bitmap before any custom image is
		// set.
		setImage(null);
        init();  
    }  
  
    public SlimeView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        setFocusable(true);  
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xff888888);
		mPaint.setStrokeWidth(4);
		setImage(null);
        init();  
    }  
  
    private void init() {  
        r_circle = INIT_CIRCLE;  
        r = INIT_CIRCLE;  

    }  
  
    /** 
     * 重写绘制方法 
     */  
    @SuppressLint("DrawAllocation")
	@Override  
    protected void onDraw(Canvas canvas) {  
        canvas.drawColor(0xffffffff);  

        float center = canvas.getWidth() / 2; //中心点  
        /** 
         * 初始化画笔 
         */  
        Paint mPaint = new Paint();  
        mPaint.setAntiAlias(true);
        mPaint.setColor(backgroundColor);  
        // The top circle stays at the top of the view, while the bottom circle's top edge sits at
        // pullHeight.
        RectF ovalU = new RectF(  
                center - r_circle,  
                0,  
                center + r_circle,  
                (r_circle * 2));  
        RectF ovalD = new RectF(  
                center - r,  
                pullHeight,  
                center + r,  
                ((float)pullHeight+ r * 2));  
  
        // Quadrilateral from the top circle's horizontal diameter to the bottom circle's, filling
        // the gap between them.
        Path rectP = new Path();  
        rectP.moveTo(center - r_circle, r_circle);  
        rectP.lineTo(center + r_circle, r_circle);  
        rectP.lineTo(center + r, pullHeight + r);  
        rectP.lineTo(center - r, pullHeight + r);  
        rectP.lineTo(center - r_circle, r_circle);  

        Path leftP = new Path();  
        leftP.moveTo(center - r_circle, r_circle + 5 );  
        leftP.quadTo(center - r, (r_circle*2) + r, center - r, pullHeight + r);  
        Path rightP = new Path();  
        rightP.moveTo(center + r_circle, r_circle + 5);  
        rightP.quadTo(center + r, (r_circle*2) + r, center + r, pullHeight + r);

        /** 
         * 画椭圆 
         */  
        Paint whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setColor(Color.WHITE);  
        whitePaint.setStrokeWidth(1); 
        canvas.drawOval(ovalU, mPaint);  
        canvas.drawOval(ovalD, mPaint);  
        canvas.drawPath(rectP, mPaint);   
        
        /**
         * 绘制bitmap
         */
        
        if (imageWidth > Image.getWidth()) {
        	imageWidth = Image.getWidth();
		}
        Bitmap scaleImage =Bitmap.createScaledBitmap(Image, imageWidth, imageWidth, true);
		// Uses the field paint through this.mPaint, because the local mPaint shadows the field.
		canvas.drawBitmap(scaleImage, center-scaleImage.getWidth()/2,
				r_circle-scaleImage.getHeight()/2, this.mPaint);
        
        // Above 25 pixels of pull, the region between each side curve and the straight line back
        // to its start is filled white, reshaping the band's sides.
        if (pullHeight > 25) {  
            whitePaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(leftP, whitePaint);  
            canvas.drawPath(rightP, whitePaint);  
        }  
    }  
  
    /** 
     * 设置动画 
     */  
    public void setDraw() {  

        // Pulling further: with x = 5 and pullHeight = 25 the change is 20, so r_circle drops by
        // 1.0, r drops by 4.0 (rate 0.2, since pullHeight is at least 15) and temp gains 2.0,
        // which still shrinks the icon by only one pixel before temp resets.
        if (pullHeight > x) {  
            r_circle = r_circle - (pullHeight - x) * 0.05f;  
            if (pullHeight < 15) {  
                r = r - (pullHeight - x) * 0.05f;  
            } else {  
                r = r - (pullHeight - x) * 0.2f;  
            }  
            temp +=(pullHeight - x) * 0.1f;
            x =  pullHeight;  
            
            if (temp >= 1) {
            	// Keeps the icon at least 1 pixel wide.
            	if (imageWidth > 1) {
            		imageWidth -= 1;
            	}
            	temp = 0 ;
			}
        }  
        // Receding: each radius grows by the change times 0.05 or 0.2 only if the result stays
        // within INIT_CIRCLE, otherwise it keeps its value; a pullHeight of 0 skips this branch,
        // leaving the sizes for setReset to restore.
        if (pullHeight > 0 && pullHeight < x) {  
            if (r_circle + (x - pullHeight) * 0.05f <= INIT_CIRCLE)  
                r_circle = r_circle + (x - pullHeight) * 0.05f;  
            if (r + (x - pullHeight) * 0.2f <= INIT_CIRCLE)  
                r = r + (x - pullHeight) * 0.2f;  
            temp += (x - pullHeight) * 0.1f;
            x = pullHeight;  
            if (temp >= 1) {
            	imageWidth +=1;
            	temp = 0 ;
			}
        }  
        this.invalidate();  
    }  
  
  
    @Override
	public void setBackgroundColor(int color) {  

        // Only stores the blob colour that onDraw uses; the ImageView behaviour is not invoked,
        // and the view is not redrawn here.
        backgroundColor = color;   
    }  
  
    /** 
     * 设置中心图片 
     * 
     * @param drawable 
     */  
    public void setImage(Drawable drawable) {  

        // null falls back to sr_refresh; any drawable passed in must be a BitmapDrawable, or the
        // cast below fails.
        if (drawable == null) {
        	drawable = getResources().getDrawable(R.drawable.sr_refresh);
		}
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Image = bd.getBitmap();
        imageWidth = Image.getWidth();
    }  
  
    /**
     * Returns the radii, pull and x to their starting values; nothing is invalidated here, so the
     * view redraws on the caller's next invalidate or setDraw.
     */
    public void setReset() {  

        r_circle = INIT_CIRCLE;  
        r = INIT_CIRCLE;  
        pullHeight = 0;
        x = 5;
        imageWidth = Image.getWidth();
    }  
  
    public int getPullHeight() {  
        return pullHeight;  
    }  
  
    /**
     * Only stores the value; setDraw must follow to update the shape and redraw.
     */
    public void setPullHeight(int pullHeight) {  
        this.pullHeight = pullHeight;
    }  
  
}
