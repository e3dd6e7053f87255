/*
 * Draws a row of page dots, one for each item counted in updateUnderLine, with the selected index
 * in the selected color. The row is centered horizontally. Nothing is drawn with fewer than two
 * items, or when the row would not fit the width.
 */
package com.ixbenia.miguring.widget.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageShowView extends View {

	public static String ACTIVITY_TAG = PageShowView.class.getSimpleName();
	int mUnSelectedColor = 0xa0ffffff;
	int mSelectedColor = 0xffea4c89;
	int mTotalItemCount = 0;
	int mSelectedItem = 0;
	
	public PageShowView(Context context) {
		this(context, null);
	}
	
	public PageShowView(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	/**
	 * 更新选中项和总数并重绘
	 * @param selectedItem 选中项
	 * @param totalCount 总数
	 */
	public void updateUnderLine(int selectedItem, int totalCount){
		mSelectedItem  = selectedItem;
		mTotalItemCount = totalCount;
		invalidate();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int height = getHeight() - getPaddingBottom() - getPaddingBottom();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The slot size scales with height, for example height 40 gives circleR 4 and a 40 px
		// slot; the circles themselves are drawn with a fixed 10 px radius.
		int circleR = height/10;
		int circleW = circleR * 10;
		if(mTotalItemCount <= 1){
			return;
		}
		if(mTotalItemCount * circleW + (mTotalItemCount-1) * circleR > width){
			return;
		}
		// Centers slots spaced 3 * circleR apart: width 300, three dots and height 40 give a row
		// of 120 + 24 = 144, a start of 78, then x = 78, 130, 182.
		int gap = (width/2 - (mTotalItemCount * circleW + (mTotalItemCount-1) * circleR * 3)/2);
        Paint paint = new Paint();
        paint.setStrokeWidth(circleR);
        int position = gap;
        for (int i = 0; i < mTotalItemCount; i++) {
            if (i == mSelectedItem) {
                paint.setColor(mSelectedColor);
            } else {
                paint.setColor(mUnSelectedColor);
            }
			
			canvas.drawCircle(position , height/2, 10.0F, paint);
			position += circleW + circleR * 3;
		}
	}
	
}
