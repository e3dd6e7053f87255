/*
 * Draws a round progress indicator: a full background circle or ring, then a clockwise arc from
 * the top whose sweep is progress out of maxProgress. The attributes read at construction set the
 * size, stroke width and colours, and both paints are built from them. ringWidth decides, for both
 * paints and both draw calls, whether a stroked ring or a filled pie is drawn. The setters clamp
 * progress and call invalidate so that onDraw repaints.
 */
package com.ixbenia.miguring.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixbenia.miguring.R;

public class RingProgressBar extends View {

	/**
	 * Fallback for the circleRadius attribute; getDimension returns a default unconverted, so this
	 * is in pixels.
	 */
	private static final float default_circle_radius = 18;

	private Paint backgroundPaint;
	private Paint progressPaint;

	/**
	* background color
	*/
	private int circleColor;
	/**
	* ring progress color
	*/
	private int ringProgressColor;

	/**
	 * circle radius
	 */
	private float circleRadius;

	/**
	 * ring width
	 */
	private float ringWidth;

	/**
	* maxProgress
	*/
	private int maxProgress;
	/**
	* progress
	*/
	private int progress;

	public RingProgressBar(Context context) {
		super(context);
		initAttrs(context, null);

	}
	public RingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}

	public RingProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
	}

	private void initAttrs(Context context, AttributeSet attrs) {		
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.RingProgressBar);

		// Despite the name, onDraw uses this as the side of the square the circle is drawn in, so
		// it caps the diameter.
		circleRadius = typedArray.getDimension(R.styleable.RingProgressBar_circleRadius,default_circle_radius);
		// Zero, the default, gives filled shapes; any positive width switches both paints to
		// stroke mode.
		ringWidth= typedArray.getDimension(R.styleable.RingProgressBar_ringWidth,0);
		circleColor = typedArray.getColor(R.styleable.RingProgressBar_circleColor, context.getResources().getColor(R.color.gray_color));
		ringProgressColor = typedArray.getColor(R.styleable.RingProgressBar_ringColor,context.getResources().getColor(R.color.picwall_default_color));
		maxProgress = typedArray.getInt(R.styleable.RingProgressBar_maxProgress, 100);// 默认100进度	
		progress = typedArray.getInt(R.styleable.RingProgressBar_progress, 0);
		typedArray.recycle();
		initPaint();
	}

	private void initPaint() {
		//后面
		backgroundPaint=new Paint();
		backgroundPaint.setColor(circleColor);
		backgroundPaint.setAntiAlias(true);
		
		if(ringWidth >0){
			backgroundPaint.setStyle(Paint.Style.STROKE);
			backgroundPaint.setStrokeWidth(ringWidth);		
		}
		
		// 前面
		progressPaint = new Paint();
		progressPaint.setColor(ringProgressColor);
		progressPaint.setAntiAlias(true);
		
		if (ringWidth > 0) {
			progressPaint.setStyle(Paint.Style.STROKE);
			progressPaint.setStrokeWidth(ringWidth);
		}
	}

	public void setProgressResource(int id){		
		int color = getResources().getColor(id);
		// An unchanged colour skips rebuilding the paint and the redraw.
		if(color != ringProgressColor){
			ringProgressColor = color;
			// 前面
			progressPaint = new Paint();
			progressPaint.setColor(ringProgressColor);
			progressPaint.setAntiAlias(true);
			
			if (ringWidth > 0) {
				progressPaint.setStyle(Paint.Style.STROKE);
				progressPaint.setStrokeWidth(ringWidth);
			}
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		
		//获取可用宽度
		
		//去掉padding
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The shorter of the padded width and height, so the circle fits inside the padding.
		float surfaceSize = w > h ? h : w;

		// 外接矩形边长不超过circleRadius
		if (circleRadius < surfaceSize) {
			surfaceSize = circleRadius;
		}

		// 外接矩形的四个坐标
		float left = (getWidth() + getPaddingLeft() - getPaddingRight() - surfaceSize) / 2f;
		float top = (getHeight() + getPaddingTop() - getPaddingBottom() - surfaceSize) / 2f;
		float right = left + surfaceSize;
		float bottom = top + surfaceSize;

		//外接矩形
		RectF rectF = new RectF(left, top, right, bottom);

		if (ringWidth > 0) {
			// A start of 270 degrees is the top of the oval; useCenter false draws only the ring
			// outline, true fills a pie.
			canvas.drawArc(rectF, 270, 360, false, backgroundPaint); // 后面			
		} else {
			canvas.drawArc(rectF, 270, 360, true, backgroundPaint);
		}

		// Zero or negative progress draws no arc.
		if (progress > 0) {
			// Multiplying before dividing keeps integer precision: progress 25 of 100 gives
			// 25*360/100 = 90 degrees, a quarter turn clockwise from the top.
			int angle = progress * 360 / maxProgress;
			if (ringWidth > 0) {
				canvas.drawArc(rectF, 270, angle, false, progressPaint);// 前面
			} else {
				canvas.drawArc(rectF, 270, angle, true, progressPaint);
			}
		}

	}

	public int getMaxProgress() {
		return maxProgress;
	}
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;

		// 改变
		if (this.maxProgress < this.progress) {
			this.progress = this.maxProgress;
		}

		if (this.maxProgress == 0) {
			this.progress = 0;
		}
		invalidate();

	}

	/**
	 * 获取进度
	 * 
	 * @return
	 */
	public  int getProgress() {
		return progress;
	}
	public void setProgress(int progress){
		// Skips a needless redraw while the value stays at zero; values above maxProgress are
		// clamped, negative ones are stored but not drawn.
		if(this.progress == 0 && progress == 0){
			return;
		}
		
		this.progress = progress;		
		
		if(this.progress > this.maxProgress){
			this.progress = this.maxProgress;
		}
		invalidate();
	}


}
