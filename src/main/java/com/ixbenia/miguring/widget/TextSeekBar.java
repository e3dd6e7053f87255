/*
 * A SeekBar that draws a text label centred on a fixed round thumb, and can show the same label in
 * a small floating window above the bar. The label starts from a styled attribute and is replaced
 * through SetValue, which forces a redraw. The floating window is created on the first
 * showHintTextView call and afterwards only moved and refreshed to follow the thumb.
 */
package com.ixbenia.miguring.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.BasicActivity;

public class TextSeekBar extends SeekBar {

	private String title = "";
	private Paint paint;
	private Drawable thumb;
	private float textHeight;
	/**
	 * Left offset used for the hint window's x; it starts from a dimension resource and is
	 * replaced by the bar's x in its window on the first showHintTextView call.
	 */
	float paddLeft;
	private TextView hintTextView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;

	float float_text_size;
	boolean thisOnfocus;

	// constructure
	public TextSeekBar(Context context) {
		super(context);
		initPaint(context);
	}

	public TextSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
		initPaint(context);
	}

	public TextSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
		initPaint(context);

	}

	/**
	 * Reads the label from index 1 of the SeekBarThumb styleable; the one-argument constructor
	 * skips this, leaving the label empty and both size fields zero.
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typedarray = context.obtainStyledAttributes(attrs,
				R.styleable.SeekBarThumb);
		title = typedarray.getString(1);

		paddLeft = getResources().getDimension(R.dimen.effectpro_layout_padding);
		float_text_size = getResources().getDimension(
				R.dimen.effect_seekfloat_textsize);

		typedarray.recycle();
	}

	private void initPaint(Context context) {
		paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);

		thumb = context.getResources().getDrawable(R.drawable.effect_markround);

		textHeight = context.getResources().getDimension(
				R.dimen.effect_seekbar_thumb_textsize);
		paint.setTextSize(textHeight);

		// A zero offset keeps the thumb from overhanging the ends of the track, so its bounds stay
		// within the bar.
		this.setThumb(thumb);
		setThumbOffset(0);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (title != null) {
			// Text is centred on the thumb: bounds left 100, right 140, top 0 and height 40 with
			// textHeight 20 give x 120 and baseline y 30.
			Rect bounds = this.thumb.getBounds();
			int x = bounds.right - bounds.width() / 2;
			float y = bounds.top + (bounds.height() + textHeight) / 2;
			canvas.drawText(title, x, y, this.paint);
		}
	}

	public void SetValue(String value) {
		this.title = value;
		this.invalidate();
	}

	/**
	 * Requires a context that is a BasicActivity; when that activity is embedded in a parent
	 * activity, the parent's window manager hosts the hint.
	 */
	void showHintTextView(MotionEvent event) {
		if (hintTextView == null) {
			Context context = getContext();
			Resources r = context.getResources();
			hintTextView = new TextView(getContext());
			hintTextView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
         	hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, float_text_size);
			hintTextView.setTextColor(r.getColor(R.color.gray_color)); 
			hintTextView.setBackgroundColor(r.getColor(R.color.transparent));
			BasicActivity activity = (BasicActivity) getContext();
			Activity parent = activity.getParent();
			if (parent==null) {
				parent=(Activity) getContext();
			}
			windowManager = parent.getWindowManager();
			int[] location = new int[2];
			getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			paddLeft = location[0];
			windowParams = new WindowManager.LayoutParams();
			// A toast-type window that neither takes focus nor blocks touches, so dragging on the
			// bar keeps working while the hint shows.
			windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			windowParams.format = PixelFormat.RGBA_8888;
			windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			windowParams.windowAnimations = android.R.style.Animation_Dialog;// 设置窗口浮动动画
		    windowManager.addView(hintTextView, windowParams);
			// Gravity is set after addView, so it only takes effect through the updateViewLayout
			// call below.
			windowParams.gravity = Gravity.LEFT | Gravity.TOP;

		}
		float dBottomOff = event.getRawY() - 25;
		float dTopOff = event.getY();
		// x follows the thumb's left edge, shifted by the bar's left position in the window.
		windowParams.x = (int) (paddLeft + thumb.getBounds().left);
		hintTextView.setText(title);
		int[] location = new int[2];
		getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
		System.out.println(getHeight());
		// Places the hint above the bar: with the bar at y 500, height 60 and text size 30, y is
		// 500 - 60 - 30 - 10 = 400.
		windowParams.y = (int) (location[1] - getHeight()-float_text_size-10);
		windowManager.updateViewLayout(hintTextView, windowParams);
		hintTextView.setVisibility(View.VISIBLE);
	}
}
