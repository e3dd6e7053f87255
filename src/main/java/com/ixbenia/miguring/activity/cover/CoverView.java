/*
 * Full-screen cover view that draws a background image the user can drag upward, fling away or tap
 * to make it bounce. It shows a loading spinner until data arrives, then either tone controls with
 * text or a single more-info icon. Touch events change mMoveDistance, which dispatchDraw applies
 * as a vertical canvas translation; on release, onTouchEvent picks an animation type and one
 * reused ValueAnimator moves the offset to its target. Three animators (spinner rotation, cover
 * move, fade-in) share this view as listener, and their callbacks write mCircleAngle,
 * mMoveDistance and mFunctionAlpha before repainting. onSizeChanged must run before cover data or
 * the spinner are set, since it builds the CoverTools used for all layout and it unblocks touch by
 * leaving the -1 type.
 */
package com.ixbenia.miguring.activity.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.CoverModel;
import com.ixbenia.miguring.util.MiguRingUtils;

/**
 * Acts as its own listener for every animator it creates, telling them apart by comparing the
 * animation argument with each animator field.
 */
public class CoverView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
	
	/**
	 * Prefix for the log line printed when the fade-in ends.
	 */
	public static String ACTIVITY_TAG = "CoverView";
	
	/** 还原初始化状态 */
	private static final int ANIMATOR_TYPE_DEFAULT = 0x00;
	/** 收起动画 */
	private static final int ANIMATOR_TYPE_FOLD_UP = 0x01;
	/** 正常下拉动画 */
	private static final int ANIMATOR_TYPE_NORMAL_FALL = 0x02;
	/** 单击反弹动画 */
	private static final int ANIMATOR_TYPE_SINGLE_TOUCH = 0x03;
	/** 从上方落下动画 */
	private static final int ANIMATOR_TYPE_TOP_FALL = 0x04;
	/** 当前执行动画类型 */
	private int mCoverAnimatorType = -1;
	
	/** 当前封面数据实体类 */
	private CoverModel mCoverModel;
	/** 封面布局计算工具类 */
	private CoverTools mCoverTools;
	/** 控件宽度 */
	private int mViewWidth;
	/** 控件高度 */
	private int mViewHeight;
	/** 抗锯齿绘制过滤器 */
	private PaintFlagsDrawFilter mPaintFlagsDFilter;
	/** 当前旧的屏幕背景图，新背景图渐现完成后移除 */
	private Drawable mDraCover;
	/** 当前旧的屏幕背景图的矩阵 */
	private Matrix mMatCover;
	/** 即将显示的屏幕背景图，显示时渐现 */
	private Drawable mDraCoverNew;
	/** 即将显示的屏幕背景图的矩阵 */
	private Matrix mMatCoverNew;
	/**
	 * Set in onAnimationStart and cleared in onAnimationCancel of the spinner animator;
	 * startLoadingAnimation checks it so the endless rotation is not started twice.
	 */
	private boolean isCircleRotating = false;
	/** 新封面数据是否设置完毕 */
	private boolean isNewDataOver = false;
	/** 菊花图片 */
	private Drawable mDraCircle;
	/** 菊花图片显示及刷新区域 */
	private Rect mRectCircle = null;
	/** 菊花图片显示区域 */
	private Rect mRectCirclePosition = null;
	/** 咪咕LOGO图片 */
	private Drawable mDraMiguName;
	/** 文本内容画笔 */
	private TextPaint mPaintToneName;
	/** 显示的文本内容 */
	private String mShowToneName;
	/** 显示的文本内容上下左右边界范围 */
	private Rect mRectToneName;
	/** 歌手名画笔 */
	private TextPaint mPaintSingerName;
	/** 歌手名内容 */
	private String mShowSingerName;
	/** 歌手名上下左右边界范围 */
	private Rect mRectSingerName;
	/** 滚动上拉下滑速度计算工具 */
	private VelocityTracker mVelocityTracker;
	/** Down事件X轴坐标 */
	private float mEventDownX;
	/** Down事件Y轴坐标 */
	private float mEventDownY;
	/** 上次事件Y轴坐标 */
	private float mLastEventY;
	/** 封面在Y轴方向移动的距离（不大于0，收起时为负的控件高度） */
	private float mMoveDistance;
	/** 文本内容右侧边距 */
	private int mContentRight;
	/** 播放 */
	private Drawable mDraPlay;
	/** 停止 */
	private Drawable mDraStop;
	/** 缓存提示背景 */
	private Paint mPaintCacheBg;
	/** 缓存提示 */
	private Paint mPaintCache;
	/** 更多信息图标 */
	private Drawable mDraMoreInfo;
	/** 下载图标 */
	private Drawable mDraDownload;
	/**
	 * Full-width track of the cache bar, drawn only while playing; its left edge is also the fixed
	 * start of mRectCache.
	 */
	private Rect mRectCacheBg;
	/**
	 * Filled part of the cache bar; initFunctionData creates it with zero width and updateProgress
	 * moves only its right edge.
	 */
	private Rect mRectCache;
	/** 音乐播放图标区域 */
	private Rect mRectListen;
	/** 更多信息图标区域 */
	private Rect mRectMoreInfo;
	/** 下载图标区域 */
	private Rect mRectDownload;
	/** 菊花图片当前旋转角度 */
	private int mCircleAngle = 0;
	/** 功能图标当前显示透明度 */
	private int mFunctionAlpha = 0;
	/** 菊花旋转动画  */
	private ValueAnimator mVACircleRotate;
	/** 屏幕上下移动动画  */
	private ValueAnimator mVACoverMove;
	/** 功能图标渐现动画  */
	private ValueAnimator mVAFunctionFadeIn;
	
	/**
	 * Receives icon clicks, close counts, the end of a fold-up and the end of size layout; every
	 * call to it is null-checked.
	 */
	private CoverClickListener mListener;
	/** 是否需要执行封面切换动画 */
	private boolean isNeedReplaceAnimation = false;
	/** 缓存进度 */
	private int mCacheProgress = 0;
	/** 是否正在播放 */
	private boolean isPlaying = false;
	/** 下滑关闭次数 */
	private int mCloseCount = 0;
	
	
	public CoverView(Context context) {
		super(context);
	}
	
	public CoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The spinner is cancelled on detach, so it is restarted here when data still has not arrived
	 * and startLoadingAnimation already built the spinner drawable.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(!isNewDataOver && mDraCircle != null){
			startLoadingAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling goes through onAnimationCancel, which clears isCircleRotating so a later
		// reattach can start the spinner again.
		if(mVACircleRotate != null){
			mVACircleRotate.cancel();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * <div class="zh">
	 * 第一次设置完整的封面数据
	 * @param coverModel 封面数据
	 * @param coverBitmap 封面图片
	 * @param needFunction 是否需要立即显示功能及文字信息
	 * </div>
	 */
	public void setCoverModel(CoverModel coverModel, Bitmap coverBitmap, boolean needFunction){
		// On missing input the bundled default background is shown and mCoverModel keeps its
		// earlier value. Both branches use mCoverTools, so this must follow onSizeChanged.
		if(coverModel == null || coverBitmap == null){
			mDraCover = getResources().getDrawable(R.drawable.default_screen_bg);
			mDraCover.setBounds(mCoverTools.getCoverDrawableRect(mDraCover));
			mMatCover = mCoverTools.getDrawableMatrix(mDraCover, 1);
		}else{
			mCoverModel = coverModel;
			mDraCover = new BitmapDrawable(getResources(), coverBitmap);
			mDraCover.setBounds(mCoverTools.getCoverDrawableRect(mDraCover));
			mMatCover = mCoverTools.getDrawableMatrix(mDraCover, 1);
		}
		
		// With needFunction the icons appear at full alpha at once, with no fade-in, and setting
		// isNewDataOver moves dispatchDraw off the spinner branch.
		if(needFunction){
			initFunctionData();
			isNewDataOver = true;
			mFunctionAlpha = 255;
		}
		postInvalidate();
	}
	/**
	 * <div class="zh">
	 * 设置新封面模型，且加载动画
	 * </div>
	 */
	public void setNewCoverModel(CoverModel newCoverModel, Bitmap newCoverBitmap){
		// Without a model or bitmap only the icons fade in; with both, isNeedReplaceAnimation
		// makes dispatchDraw fade the new cover in over the old one using the same mFunctionAlpha.
		isNeedReplaceAnimation = false;
		if(newCoverModel == null || newCoverBitmap == null){
			mDraCoverNew = null;
			mMatCoverNew = null;
			isNeedReplaceAnimation = false;
		}else{
			mCoverModel = newCoverModel;
			mDraCoverNew = new BitmapDrawable(getResources(), newCoverBitmap);
			if(mDraCoverNew != null){
				mDraCoverNew.setBounds(mCoverTools.getCoverDrawableRect(mDraCoverNew));
				mMatCoverNew = mCoverTools.getDrawableMatrix(mDraCoverNew, 1);
			}
			isNeedReplaceAnimation = true;
		}
		// From here dispatchDraw takes the loaded branch, so the spinner is cancelled and the
		// fade-in animator starts again from alpha 0.
		isNewDataOver = true;
		if(mVACircleRotate != null){
			mVACircleRotate.cancel();
		}
		initFunctionData();
		invalidate();
		startFunctionAnimation();
	}
	/**
	 * <div class="zh">
	 * 初始化新数据，更新交互数据（坐标信息及屏幕显示信息）
	 * </div>
	 */
	private void initFunctionData() {
		// Type 1 gets play, pause and download icons, tone and singer text and a cache bar; types
		// 2 to 5 get only the more-info icon; any other type, or no model, gets nothing.
		if(mCoverModel != null){
			if(1 == mCoverModel.getType()){
				// 音乐功能图标
				// 播放
				if(MiguRingUtils.isEmpty(mCoverModel.getListenUrl())){
				}else{
					mDraPlay = getResources().getDrawable(R.drawable.screen_play);
					mRectListen = mCoverTools.getListenDrawableRect(getContext(), mDraPlay);
					mDraPlay.setBounds(mRectListen);
					// 暂停
					mDraStop = getResources().getDrawable(R.drawable.screen_pause);
					// Play and pause share one rect, so drawToneFunction swaps them in place
					// according to isPlaying.
					mDraStop.setBounds(mRectListen);
				}
				// 下载
				if(MiguRingUtils.isEmpty(mCoverModel.getDownloadUrl())){
				}else{
					mDraDownload = getResources().getDrawable(R.drawable.screen_download);
					mRectDownload = mCoverTools.getDownloadDrawableRect(getContext(), mDraDownload);
					mDraDownload.setBounds(mRectDownload);
				}
				
				if(MiguRingUtils.isEmpty(mCoverModel.getListenUrl())){
					
				}else{
					// Right margin for the text is the space from the listen icon's left edge to
					// the view's right edge, so the text ends before the icon; it is only updated
					// when a listen URL exists.
					mContentRight = mViewWidth - mRectListen.left;
				}
				// The text paint is built only once; while it exists, later calls keep the earlier
				// mShowToneName and its rect.
				if(mPaintToneName == null){
					// 歌名 || 文字信息
					String toneName = mCoverModel.getToneName();
					if(!MiguRingUtils.isEmpty(toneName)){
						mPaintToneName = new TextPaint();
						mPaintToneName.setAntiAlias(true);
						mPaintToneName.setFakeBoldText(false);
						mPaintToneName.setTextSize(CoverTools.transDipToPix(getContext(), 24));
						mPaintToneName.setColor(Color.WHITE);
						// Right alignment makes the x passed to drawText the right end of the
						// text, which is why drawing anchors at mRectToneName.right.
						mPaintToneName.setTextAlign(Paint.Align.RIGHT);
						mCoverTools.initTextPagram(getContext(), mPaintToneName, toneName, 2, mContentRight);
						mRectToneName = mCoverTools.getTextContenRect(mPaintToneName, toneName);
						int maxWidth = mCoverTools.getMaxTextWidth();
						
						mShowToneName = mCoverTools.computeTextContent(toneName, maxWidth, mPaintToneName);
					}
				}
				
				if(mPaintSingerName == null){
					// 歌手名 || 文字信息
				
					String singerName = mCoverModel.getSingerName();
					if(!MiguRingUtils.isEmpty(singerName)){
						mPaintSingerName = new TextPaint();
						mPaintSingerName.setAntiAlias(true);
						mPaintSingerName.setTextSize(CoverTools.transDipToPix(getContext(), 14));
						mPaintSingerName.setColor(Color.WHITE);
						mPaintSingerName.setTextAlign(Paint.Align.RIGHT);
						mCoverTools.initTextPagram(getContext(), mPaintSingerName, singerName, 3, mContentRight);
						mRectSingerName = mCoverTools.getTextContenRect(mPaintSingerName, singerName);
						int maxWidth = mCoverTools.getMaxTextWidth();
						
						mShowSingerName = mCoverTools.computeTextContent(singerName, maxWidth, mPaintSingerName);
					}
				}
				
				// 缓存提示 || 显示
				if(MiguRingUtils.isEmpty(mCoverModel.getListenUrl())){
					
				}else{
					mPaintCacheBg = new Paint();
					mPaintCacheBg.setAlpha(127);
					// Integer.MAX_VALUE as an ARGB int is 0x7FFFFFFF: white at alpha 127.
					mPaintCacheBg.setColor(Integer.MAX_VALUE);
					mPaintCacheBg.setAntiAlias(true);
					mRectCacheBg = mCoverTools.getCacheRect(getContext(), mContentRight);
					mPaintCache = new Paint();
					mPaintCache.setColor(Color.WHITE);
					mPaintCache.setAntiAlias(true);
					// Starts with left equal to right, an empty bar, until updateProgress widens
					// it.
					mRectCache = new Rect();
					mRectCache.left = mRectCacheBg.left;
					mRectCache.right = mRectCacheBg.left;
					mRectCache.top = mRectCacheBg.top;
					mRectCache.bottom = mRectCacheBg.bottom;
				}
			}else if(2 == mCoverModel.getType() || 3 == mCoverModel.getType() || 4 == mCoverModel.getType() || 5 == mCoverModel.getType()){
				// The more-info icon and its rect are created once and reused for later models.
				if(mDraMoreInfo == null){
					mDraMoreInfo = getResources().getDrawable(R.drawable.cover_more);
					mRectMoreInfo = mCoverTools.getMoreInfoDrawableRect(mDraMoreInfo);
					mDraMoreInfo.setBounds(mRectMoreInfo);
				}
			}
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Translating by mMoveDistance (zero or negative) shifts every layer up together; the clip
		// comes after, in shifted coordinates, so it moves with the cover.
		super.dispatchDraw(canvas);
		canvas.setDrawFilter(mPaintFlagsDFilter);
		canvas.translate(0, mMoveDistance);
		canvas.save();
		canvas.clipRect(0, 0, mViewWidth, mViewHeight);
		
		// Old cover is drawn first, underneath; during a replacement the new one is drawn over it
		// with rising alpha.
		if(mDraCover != null){
			canvas.save();
			if(mMatCover != null){
				canvas.concat(mMatCover);
			}
			mDraCover.draw(canvas);
			canvas.restore();
		}
		
		if(!isNewDataOver){
			// 数据尚未加载完成时，显示旋转的加载菊花
			if(mDraCircle != null){
				// The spinner is drawn only while its animator runs, rotated by mCircleAngle about
				// the center of mRectCirclePosition, with alpha chosen by mCoverTools from the
				// drag offset.
				if(mVACircleRotate != null && mVACircleRotate.isRunning()){
					canvas.save();
					canvas.rotate(mCircleAngle, mRectCirclePosition.left + mRectCirclePosition.width() / 2, mRectCirclePosition.top + mRectCirclePosition.height() / 2);
					mDraCircle.setAlpha(mCoverTools.getAlphaByPosition(mMoveDistance));
					mDraCircle.draw(canvas);
					canvas.restore();
				}
			}
		}else{
			// 数据加载完成后，显示封面&功能
			if(mDraCoverNew != null){
				canvas.save();
				if(mMatCoverNew != null){
					canvas.concat(mMatCoverNew);
				}
				// During the fade-in mFunctionAlpha drives the crossfade; afterwards, or when no
				// replacement was requested, the new cover is opaque.
				if(isNeedReplaceAnimation){
					mDraCoverNew.setAlpha(mFunctionAlpha);
				}else{
					mDraCoverNew.setAlpha(255);
				}
				mDraCoverNew.draw(canvas);
				canvas.restore();
			}
			if(mCoverModel != null){
				if(1 == mCoverModel.getType()){
					drawToneFunction(canvas);
				}else if(2 == mCoverModel.getType() || 3 == mCoverModel.getType() || 4 == mCoverModel.getType() || 5 == mCoverModel.getType()){
					if(mDraMoreInfo != null){
						mDraMoreInfo.setAlpha(mFunctionAlpha);
						mDraMoreInfo.draw(canvas);
					}
				}
			}
		}
		
		// 咪咕LOGO
		if(mDraMiguName != null){
			// Logo is drawn last in both branches, so it stays on top of cover, spinner and icons.
			mDraMiguName.draw(canvas);
		}
		canvas.restore();
	}
	
	private void drawToneFunction(Canvas canvas){
		if(isPlaying){//播放中
			if(mDraStop != null){
				mDraStop.draw(canvas);
			}
		}else{
			if(mDraPlay != null){
				mDraPlay.setAlpha(mFunctionAlpha);
				mDraPlay.draw(canvas);
			}
		}
		if(mDraDownload != null){
			mDraDownload.setAlpha(mFunctionAlpha);
			mDraDownload.draw(canvas);
		}
		if(mCoverModel != null){
			// 图铃文字信息
			if(MiguRingUtils.isEmpty(mShowToneName)){
				
			}else{
				mPaintToneName.setAlpha(mFunctionAlpha);
				// Baseline sits 5 dp above the rect bottom, and with right alignment the text ends
				// at the rect's right edge.
				canvas.drawText(mShowToneName, mRectToneName.right,
						mRectToneName.bottom - CoverTools.transDipToPix(getContext(), 5), mPaintToneName);
			}
			if(MiguRingUtils.isEmpty(mShowSingerName)){
				
			}else{
				mPaintSingerName.setAlpha(mFunctionAlpha);
				canvas.drawText(mShowSingerName, mRectSingerName.right,
						mRectSingerName.bottom - CoverTools.transDipToPix(getContext(), 5), mPaintSingerName);
			}
			
			// Cache track is drawn before the fill so the fill covers it.
			if(isPlaying){
				if(mPaintCacheBg != null){
					canvas.drawRect(mRectCacheBg, mPaintCacheBg);
				}
				if(mPaintCache != null){
					canvas.drawRect(mRectCache, mPaintCache);
				}
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		MiguRingUtils.print("CoverActivity onSizeChanged()");
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHeight = h;
		// CoverTools is rebuilt for each new size; every layout call in this class depends on it.
		mCoverTools = new CoverTools(w, h);
		mPaintFlagsDFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		System.gc();
		// The logo is created once, so its bounds keep the first size's layout on later size
		// changes.
		if(mDraMiguName == null){
			mDraMiguName = getResources().getDrawable(R.drawable.screen_migulogo);
			mDraMiguName.setBounds(mCoverTools.getMiguNameDrawableRect(getContext(), mDraMiguName));
		}
		// Leaving -1 lets onTouchEvent handle events.
		mCoverAnimatorType = ANIMATOR_TYPE_DEFAULT;
		// Listener is told last, after mCoverTools exists, so it can set cover data from this
		// callback.
		if(mListener != null){
			mListener.onSizeChangedOver();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 上推动画期间及尺寸未确定前屏蔽所有事件
		if(ANIMATOR_TYPE_FOLD_UP == mCoverAnimatorType || -1 == mCoverAnimatorType){
			return true;
		}
		float eventX = event.getX();
		float eventY = event.getY();
		// One VelocityTracker lives for a gesture; it is recycled after ACTION_UP starts a move
		// animation.
		if(mVelocityTracker == null){
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		int action = event.getAction();
		switch(action){
		case MotionEvent.ACTION_UP:
			if(isNewDataOver){
				// A tap counts only when isInClickRect accepts the down and up points and the
				// press lasted at most 200 ms; icons are hit-tested with the down X and the last
				// tracked Y.
				boolean eventClickCheck = CoverTools.isInClickRect(mEventDownX, mEventDownY, eventX, eventY);
				long eventTime = event.getEventTime() - event.getDownTime();
				if(eventClickCheck && eventTime <= 200){
					// 点击已被功能图标处理时不再执行移动动画
					if((mRectListen != null && mRectListen.contains((int) mEventDownX, (int) mLastEventY)
							&& mListener != null && mListener.listenOnClick())
							|| (mRectDownload != null && mRectDownload.contains((int) mEventDownX, (int) mLastEventY)
							&& mListener != null && mListener.downloadOnClick())
							|| (mRectMoreInfo != null && mRectMoreInfo.contains((int) mEventDownX, (int) mLastEventY)
							&& mListener != null && mListener.moreInfoOnClick())){
						break;
					}
				}
			}
			
			// Velocity in pixels per second; below -800 is a fast upward fling, which folds the
			// cover away whatever the distance.
			mVelocityTracker.computeCurrentVelocity(1000);
			float yVelocity = mVelocityTracker.getYVelocity();
			if(yVelocity < -800){
				if(ANIMATOR_TYPE_FOLD_UP != mCoverAnimatorType){
					mCoverAnimatorType = ANIMATOR_TYPE_FOLD_UP;
				}
			}else{
				float xDistance = Math.abs(eventX - mEventDownX);
				float yDistance = Math.abs(eventY - mLastEventY);
				// Under 40 px of movement on both axes while the cover sits within 40 px of rest
				// triggers the bounce. Otherwise a drag of at most a third of the height falls
				// back and anything farther folds up; for an 1800 px view the limit is -600, so
				// -500 falls back and -700 folds up.
				if(xDistance < 40 && yDistance < 40 && mMoveDistance <= 0 && mMoveDistance >= -40){
					mCoverAnimatorType = ANIMATOR_TYPE_SINGLE_TOUCH;
					// Both bounce and fall-back count as a failed close, and the running count
					// goes to the listener.
					mCloseCount++;
					if(mListener != null){
						mListener.updateCloseCount(mCloseCount);
					}
				}else{
					if(mMoveDistance >= -getHeight() / 3){
						mCoverAnimatorType = ANIMATOR_TYPE_NORMAL_FALL;
						mCloseCount++;
						if(null != mListener){
							mListener.updateCloseCount(mCloseCount);
						}
					}else{
						mCoverAnimatorType = ANIMATOR_TYPE_FOLD_UP;
					}
				}
			}
			startCoverMoveAnimation();
			if(mVelocityTracker != null){
				mVelocityTracker.clear();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running move, leaving mMoveDistance where it was, except that
			// a bounce is reset to 0 in onAnimationCancel.
			if(mVACoverMove != null && mVACoverMove.isStarted()){
				mVACoverMove.cancel();
			}
			mEventDownX = eventX;
			mEventDownY = eventY;
			mLastEventY = eventY;
			break;
		case MotionEvent.ACTION_MOVE:
			float moverDistance = eventY - mLastEventY;
			// The offset may never rise above 0, so the cover cannot be pulled below its rest
			// spot; a step that would cross 0 is dropped whole, e.g. at -10 a +30 step leaves -10.
			if(mMoveDistance + moverDistance <= 0){
				mMoveDistance += moverDistance;
			}
			mLastEventY = eventY;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Move updates repaint the whole view, spinner updates only mRectCircle, and fade-in the
		// whole view since cover and icons both change alpha.
		if(animation == mVACoverMove){
			mMoveDistance = (Float) mVACoverMove.getAnimatedValue();
			invalidate();
		}else if(animation == mVACircleRotate){
			mCircleAngle = (Integer) mVACircleRotate.getAnimatedValue();
			invalidate(mRectCircle);
		}else if(animation == mVAFunctionFadeIn){
			mFunctionAlpha = (Integer) mVAFunctionFadeIn.getAnimatedValue();
			invalidate();
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		if(animation == mVACoverMove){
			// A bounce may be stopped mid-offset, so it snaps back to 0; other cancelled moves
			// keep their offset so a new drag continues from there.
			if(mCoverAnimatorType == ANIMATOR_TYPE_SINGLE_TOUCH){
				mMoveDistance = 0;
			}
			mCoverAnimatorType = ANIMATOR_TYPE_DEFAULT;
		}else if(mVACircleRotate == animation){
			isCircleRotating = false;
			mCircleAngle = 0;
			invalidate(mRectCircle);
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if(animation == mVACoverMove){
			// A fold-up reports completion; a fall-back returns to default, and with that type
			// createCoverMoveAnimator leaves the animator's values alone. Bounce and top-fall keep
			// their type, which still lets touches through.
			switch(mCoverAnimatorType){
			case ANIMATOR_TYPE_FOLD_UP:/*ANIMATOR_TYPE_FOLD_UP*/
				mCoverAnimatorType = ANIMATOR_TYPE_DEFAULT;
				if(mListener != null){
					mListener.foldUpFinish();
				}
				break;
			case ANIMATOR_TYPE_NORMAL_FALL:/*ANIMATOR_TYPE_NORMAL_FALL*/
				mCoverAnimatorType = ANIMATOR_TYPE_DEFAULT;
				createCoverMoveAnimator();
				break;
			case ANIMATOR_TYPE_DEFAULT:/*ANIMATOR_TYPE_DEFAULT*/
				mCoverAnimatorType = ANIMATOR_TYPE_DEFAULT;
				break;
			case -1:
			case ANIMATOR_TYPE_SINGLE_TOUCH:/*ANIMATOR_TYPE_SINGLE_TOUCH*/
			case ANIMATOR_TYPE_TOP_FALL:/*ANIMATOR_TYPE_TOP_FALL*/
				break;
			default:
				mCoverAnimatorType = ANIMATOR_TYPE_DEFAULT;
				break;
			}
		}else if(animation == mVAFunctionFadeIn){
			// Once the new cover is fully opaque the hidden old cover's drawable and matrix are
			// released; mDraCoverNew stays as the drawn cover.
			isNeedReplaceAnimation = false;
			mFunctionAlpha = 255;
			MiguRingUtils.print(ACTIVITY_TAG + " onAnimationEnd |  " + isNeedReplaceAnimation);
			if(mDraCoverNew != null){
				mDraCover = null;
				mMatCover = null;
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// When the fade-in starts the spinner drawable is released; dispatchDraw already skips it
		// once isNewDataOver is true.
		if(animation == mVAFunctionFadeIn){
			if(mDraCircle != null){
				mDraCircle = null;
				mRectCircle = null;
			}
		}else if(animation == mVACircleRotate){
			// Marks rotation as running so startLoadingAnimation does not start it again.
			isCircleRotating = true;
			mCircleAngle = 0;
			invalidate(mRectCircle);
		}
	}

	/** 开启加载动画 */
	public void startLoadingAnimation(){
		// Builds the spinner once, placed by mCoverTools.getLeftBottomRect, with a padded rect
		// used to limit repaints; needs onSizeChanged to have run.
		if(mDraCircle == null){
			mDraCircle = getResources().getDrawable(R.drawable.screen_loading);
			mRectCirclePosition = mCoverTools.getLeftBottomRect(mDraCircle);
			mDraCircle.setBounds(mRectCirclePosition);
			mRectCircle = CoverTools.addTenDipPadding(getContext(), mRectCirclePosition);
			invalidate();
		}
		
		if(!isCircleRotating && mDraCircle != null){
			createCircleRotateAnimator();
			if(mVACircleRotate != null){
				mVACircleRotate.start();
			}
		}
		
	}
	
	/** 开启上拉下滑动画 */
	private void startCoverMoveAnimation() {
		// The move animator is reused; createCoverMoveAnimator rewrites its values, duration and
		// interpolator from mCoverAnimatorType before each start.
		createCoverMoveAnimator();
		if(mVACoverMove != null){
			mVACoverMove.start();
		}
	}

	/** 开启功能图标显示动画 */
	private void startFunctionAnimation() {
		createFunctionFadeInAnimator();
		if(mVAFunctionFadeIn != null){
			mVAFunctionFadeIn.start();
		}
	}

	/** 菊花旋转动画  */
	private void createCircleRotateAnimator() {
		if(mVACircleRotate == null){
			// 0 to 360 degrees every 2000 ms with a linear interpolator, repeated until cancelled.
			mVACircleRotate = ValueAnimator.ofInt(0, 360);
			mVACircleRotate.setDuration(2000);
			mVACircleRotate.setRepeatCount(ValueAnimator.INFINITE);
			mVACircleRotate.addListener(this);
			mVACircleRotate.addUpdateListener(this);
			mVACircleRotate.setInterpolator(new LinearInterpolator());
		}
	}
	/** 上下移动动画  */
	private void createCoverMoveAnimator(){
		if(mVACoverMove == null){
			// The values given here are replaced by the switch below for every type except
			// default.
			mVACoverMove = ValueAnimator.ofFloat(mMoveDistance, 0f).setDuration(1000);
			mVACoverMove.addListener(this);
			mVACoverMove.addUpdateListener(this);
		}
		switch(mCoverAnimatorType){
		case ANIMATOR_TYPE_NORMAL_FALL:/*ANIMATOR_TYPE_NORMAL_FALL*/
			mVACoverMove.setFloatValues(mMoveDistance , 0);
			mVACoverMove.setDuration(1000);
			mVACoverMove.setInterpolator(new CoverInterpolator());
			break;
		case ANIMATOR_TYPE_FOLD_UP:/*ANIMATOR_TYPE_FOLD_UP*/
			// Fold-up runs from the current offset to minus the full height in 350 ms, taking the
			// cover fully off screen.
			mVACoverMove.setFloatValues(mMoveDistance, -getHeight());
			mVACoverMove.setDuration(350);
			mVACoverMove.setInterpolator(new AccelerateDecelerateInterpolator());
			break;
		case ANIMATOR_TYPE_SINGLE_TOUCH:/*ANIMATOR_TYPE_SINGLE_TOUCH*/
			// Bounce with shrinking amplitude, using integer division: for an 1800 px view y is
			// -90, so values run 0, -90, 0, -45, 0, -22.5, 0 over 1000 ms.
			float y = -getHeight() / 20;
			mVACoverMove.setFloatValues(0, y, 0, y / 2f, 0, y / 4f, 0);
			mVACoverMove.setDuration(1000);
			mVACoverMove.setInterpolator(new LinearInterpolator());
			break;
		case ANIMATOR_TYPE_TOP_FALL:/*ANIMATOR_TYPE_TOP_FALL*/
			// Top-fall drops the cover from fully above back to rest in 800 ms, whatever the
			// current offset.
			mVACoverMove.setFloatValues(-getHeight(), 0);
			mVACoverMove.setDuration(800);
			mVACoverMove.setInterpolator(new CoverInterpolator());
			break;
		case ANIMATOR_TYPE_DEFAULT:/*ANIMATOR_TYPE_DEFAULT*/
		default:
			break;
		}
	}

	private void createFunctionFadeInAnimator() {
		if(mVAFunctionFadeIn == null){
			// Alpha 0 to 255 over 800 ms, shared by the new cover and all function icons.
			mVAFunctionFadeIn = ValueAnimator.ofInt(0, 255);
			mVAFunctionFadeIn.setDuration(800);
			mVAFunctionFadeIn.addListener(this);
			mVAFunctionFadeIn.addUpdateListener(this);
			mVAFunctionFadeIn.setInterpolator(new LinearInterpolator());
		}
	}
	

	public void setPlaying(boolean isPlaying) {
		// Repaints only when the state changes, and only the play icon and cache bar regions.
		if(this.isPlaying != isPlaying){
			this.isPlaying = isPlaying;
			invalidate(mRectListen);
			invalidate(mRectCacheBg);
			invalidate(mRectCache);
		}
		
	}

	/** 更新缓存进度 */
	public void updateProgress(int progress){
		// progress is read as a percentage; multiplying before dividing keeps integer precision,
		// e.g. a track from 100 to 500 at 25 gives right 100 + 400*25/100 = 200. Needs
		// initFunctionData to have built the cache rects.
		mCacheProgress = progress;
		mRectCache.left = mRectCacheBg.left;
		mRectCache.right = mRectCacheBg.left + (mRectCacheBg.right - mRectCacheBg.left) * mCacheProgress / 100;
		invalidate(mRectCache);
	}

	public CoverClickListener getListener() {
		return mListener;
	}

	public void setListener(CoverClickListener listener) {
		this.mListener = listener;
	}

	public void slidingOut() {
		// Plays the drop-from-above animation; the TOP_FALL type is kept after it ends.
		mCoverAnimatorType = ANIMATOR_TYPE_TOP_FALL;
		startCoverMoveAnimation();
	}

	
	public boolean isPlaying() {
		return isPlaying;
	}
}
