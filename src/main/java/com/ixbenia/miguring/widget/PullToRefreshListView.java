/*
 * Turns vertical drags at the top of the list into a pull-to-refresh header. onTouchEvent measures
 * finger travel from startY and moves state between DONE, PULL_To_REFRESH and REFRESHING. Most
 * changes go through changeHeaderViewByState, which swaps the visible header parts and starts
 * animations. Every size change goes through setHeaderScroll, either straight from the drag or
 * frame by frame from a SmoothScrollRunnable that smoothScrollTo starts. The listener runs once
 * the header has settled at its content height. Callers close the header with onRefreshComplete,
 * and reset then restores the idle sizes.
 */
package com.ixbenia.miguring.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.TopicMusicListActivity;
import com.ixbenia.miguring.util.AspLog;
import com.ixbenia.miguring.util.MiguRingUtils;

/**
 * ListView whose header row sits above the first item, hidden by a negative top padding equal to
 * its height. Pulling down from the top moves DONE to PULL_To_REFRESH; releasing past the header
 * height moves to REFRESHING. Pull handling stays off until setonRefreshListener is called.
 */
public class PullToRefreshListView extends ListView {

	private static final String TAG = "listview";
	private static final float SLIME_MAX_LENGTH  = 130 * Constants.density;
	
	
	/**
	 * Finger travel is divided by RATIO and then doubled, in integer math: a 100px drag gives 100
	 * / 3 * 2 = 66px of header.
	 */
	private static final int RATIO = 3; // 实际的padding的距离与界面上显示的距离比例

	/**
	 * State codes held in state. PULL_To_REFRESH is private, while the others are public so
	 * callers can compare the result of getState().
	 */
	private static final int PULL_To_REFRESH = 1;

	public static final int REFRESHING = 2;

	public static final int DONE = 3;

	public static final int LOADING = 4;

	public static final int REFRESH_COMPLETE = 5;

	/**
	 * Length in milliseconds of each 180-degree arrow rotation.
	 */
	private final int ROTATE_ANIM_DURATION = 180;

	/**
	 * Current pull state, one of the codes above. init sets it to DONE.
	 */
	private int state;

	private boolean isBack;

	private OnRefreshListener refreshListener;

	/**
	 * Stretchable text row of the header. On release, its height is compared with
	 * headContentHeight to decide whether to refresh.
	 */
	protected TextView slimeView;
	
	/**
	 * Natural height of slimeView measured in init. reset puts this height back after a stretch.
	 */
	protected int slimeViewHeight;
	
	protected TextView refreshTip;
	
	protected TextView headText;
	
	protected ProgressBar headerProgressBar;// show the progress bar

	/**
	 * True once startY holds the start point of the current gesture. ACTION_UP, ACTION_CANCEL and
	 * recoveryHeader clear it.
	 */
	private boolean isRecored;

	/**
	 * Measured natural height of the header. It serves as the hidden top padding, as the release
	 * threshold, and as the height the header settles at while REFRESHING.
	 */
	private int headContentHeight;

	/**
	 * Y coordinate within the view where the current pull began. Travel is tempY - startY.
	 */
	private int startY;

	/**
	 * False until setonRefreshListener is called. While false, every touch goes straight to
	 * ListView.
	 */
	private boolean isRefreshable;
	
	private boolean isDownRotate = true;
	
	private int headContentWidth;
	
	private LinearLayout headView ;

	private LinearLayout listLayout;
	
	private ImageView listImg;
	
	
	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}

	private int firstItemIndex = 0;
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * Every path returns ListView's own result for the event, so list scrolling and taps keep
	 * working. The pull logic only tracks finger travel alongside it.
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// 当榜单为摇一摇带来的音频时，直接显示下一页，无loading功能
		if (TopicMusicListActivity.MCHARTNAME != null
				&& TopicMusicListActivity.MCHARTNAME.equals(getResources().getString(R.string.mobstat_appshake))) {
			// For this chart the header parts are only hidden. No state changes happen, but the
			// event still reaches the ListView so normal scrolling works.
			headerProgressBar.setVisibility(View.GONE);
			headText.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
			slimeView.setVisibility(View.GONE);
		} else {
			if (!isRefreshable)// 没有刷新事件，直接返回
				return super.onTouchEvent(ev);

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// The start point is kept only while the top row is visible and no refresh is
				// running. isRecored holds it until ACTION_UP.
				if (getFirstVisiblePosition() == 0 && !isRecored && state != REFRESHING && state != LOADING) {
					isRecored = true;
					startY = (int) ev.getY(); // 手指按下时记录当前位置
				}
				break;
			case MotionEvent.ACTION_UP:

				AspLog.v(TAG, "state_up_start=" + state);

				// A release before the slime reaches the header's content height snaps back
				// without refreshing.
				if (state == PULL_To_REFRESH && slimeView.getHeight() <= headContentHeight) {// 小于一定高度不刷新
					Log.v(TAG, "不刷新只恢复原状态");
					state = DONE;
					changeHeaderViewByState();
				}

				// REFRESHING and LOADING are left alone, so a release during a refresh does not
				// collapse the header.
				if (state != REFRESHING && state != LOADING) {
					if (state == DONE) {
						// 什么都不做
						Log.v(TAG, "在up时处于DONE状态");
					}

					// Only a pull that is still PULL_To_REFRESH here, with the top row still
					// visible, starts a refresh.
					if (state == PULL_To_REFRESH && getFirstVisiblePosition() == 0) {
						state = REFRESHING;
						changeHeaderViewByState();
						Log.v(TAG, "getFirstVisiblePosition()=" + getFirstVisiblePosition());
						Log.v(TAG, "在up时处于REFRESHING状态");
					} else {
						// This branch only sets DONE and calls no header update. A pull released
						// after the top row has scrolled away is therefore not animated here.
						state = DONE;
					}
				}

				// Clears the per-gesture flags so the next gesture records a fresh start point.
				isRecored = false;
				isBack = false;

				AspLog.v(TAG, "state_up_end=" + state);
				break;

			// A cancelled gesture never refreshes. A pull in progress is animated back, and the
			// gesture flags are cleared as on ACTION_UP.
			case MotionEvent.ACTION_CANCEL:
				if (state == PULL_To_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				isRecored = false;
				isBack = false;
				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();

				// Also records the start on MOVE, because the list can reach the top partway
				// through a gesture that began lower down, with no DOWN at position 0.
				if (!isRecored && getFirstVisiblePosition() == 0 
						&& state != REFRESHING && state != LOADING) {
					isRecored = true;
					startY = tempY;
				}

				if (state != REFRESHING && isRecored && state != LOADING) {

					// 还没有到达显示松开刷新的时候,DONE或者是PULL_To_REFRESH状态

					if (state == PULL_To_REFRESH && (tempY - startY) <= 0) {
						state = DONE;
						changeHeaderViewByState();
						AspLog.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
					}

					if (state == DONE && tempY - startY > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
						Log.v(TAG, "由DOne状态转变到下拉刷新状态");
						AspLog.v(TAG, "state=" + state);
					}

					if (state == PULL_To_REFRESH) {

						// 更新head的size

						setHeaderScroll(-headContentHeight + (tempY - startY) / RATIO*2);
						// Past its content height the pull is armed. For y >= 0 the header and
						// slime heights are both headContentHeight + y, so this matches the slime
						// test on ACTION_UP.
						if (headView.getHeight() > headContentHeight) {// 满了
							slimeView.setText(getResources().getString(R.string.refresh_Release));
							// isDownRotate makes the arrow flip once per crossing of the
							// threshold. Dropping below it clears the flip and re-arms it.
							if(isDownRotate){
								isDownRotate = false;
								listImg.clearAnimation();
								listImg.startAnimation(mRotateUpAnim);
								AspLog.i("is", "mRotateUpAnim");
							}
		
						} else {// 没有满
						
							// Clearing the animation drops the fillAfter rotation, so the arrow
							// returns to its unturned look as soon as the pull falls back under
							// the threshold.
							listImg.clearAnimation();
							slimeView.setText(getResources().getString(R.string.refresh_drop_down));
							if(!isDownRotate){
								isDownRotate = true;
								AspLog.i("is", "isDwonRotate");
							}
						}

					}
				}

				break;
			}
		}
		
		return super.onTouchEvent(ev);
	}

	// 当状态改变时候，调用该方法，以更新界面
	private void changeHeaderViewByState() {
		// Only PULL_To_REFRESH, REFRESHING and DONE change anything. Any other code leaves the
		// header as it is.
		switch (state) {
	

		case PULL_To_REFRESH:
			// Shows the arrow row and slime text and hides the progress parts. The sizes are left
			// to the move handler.
			headerProgressBar.setVisibility(View.GONE);
			refreshTip.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			slimeView.setVisibility(View.VISIBLE);
			headText.setVisibility(View.GONE);
			break;

		case REFRESHING:// 正在刷新时，改为状态正在刷新
			// The header first animates to its content height. Only when that finishes do the
			// progress views show and the listener run.
			smoothScrollTo(headContentHeight, SLIME_BACK_TIME, 0,new OnSmoothScrollFinishedListener(){

				@Override
				public void onSmoothScrollFinished() {
					refreshTip.setVisibility(View.GONE);
					slimeView.setVisibility(View.GONE);
					listLayout.setVisibility(View.GONE);
					headerProgressBar.setVisibility(View.VISIBLE);
					headText.setVisibility(View.VISIBLE);
					headText.setText("正在刷新");
					onRefresh();
				}});
			
			break;
		case DONE:
			
			// The header is animated back while the top row is visible, else hidden at once.
			if(getFirstVisiblePosition() != 0){
				// If the header row has scrolled out of view, it is hidden at once with no
				// animation, and its views and sizes go back to idle.
				setHeaderScroll(-headContentHeight);
				reset();
			}else{
				if(headView.getHeight() > headContentHeight){//超过一定高度不刷新
					// Integer math: with a 60px header, 50px of extra slime gives
					// 50 * 265 / 60 = 220ms return.
					int time = (slimeView.getHeight()  - slimeViewHeight) * (int)HEADER_BACK_TIME / headContentHeight;
					// A two-stage return: the row first shrinks to its content height, then
					// headerViewBack slides it out.
					smoothScrollTo(headContentHeight,time,0, new OnSmoothScrollFinishedListener(){
						@Override
						public void onSmoothScrollFinished() {
							headerViewBack();
						}});

				}else{
					// At or below the content height there is nothing to shrink, so the header
					// slides straight out.
					headerViewBack();

				}
			}
			
			break;
		}

	}

	/**
	 * Turns the arrow 180 degrees about its centre. With fillAfter it stays turned until
	 * clearAnimation is called.
	 */
	Animation mRotateUpAnim;

	Animation mRotateDownAnim;

	OnTouchListener mGestureListener;

	private LoadingLayout mHeaderLayout;
	
	/**
	 * Both constructors run init, which builds and adds the header inside the constructor, before
	 * any adapter can be set.
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public PullToRefreshListView(Context context) {
		super(context);

		init(context);
	}
	
	private LayoutInflater inflater;
	
	@SuppressWarnings("deprecation")
	private void init(Context context) {
		isDownRotate = true;
		mGestureDetector = new GestureDetector(new YScrollDetector());
		
		// 设置拉动滚动条的时候，listview相关属性
		setFadingEdgeLength(0);

		// A transparent cache colour hint stops the list from painting a solid colour behind its
		// rows while scrolling.
		setCacheColorHint(context.getResources().getColor(
				R.color.transparent));

		inflater = LayoutInflater.from(context);

		// Inflated with no parent, so the layout root's own params are not kept. init sets
		// AbsListView params on it below.
		headView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_header_vertical, null);
		
		listLayout = (LinearLayout)headView.findViewById(R.id.list_layout);
		slimeView = (TextView)headView.findViewById(R.id.slimeView);		
		listImg = (ImageView)headView.findViewById(R.id.list_img);
		headerProgressBar = (ProgressBar)headView.findViewById(R.id.progressBar);
		headText = (TextView)headView.findViewById(R.id.head_text);
		refreshTip = (TextView)headView.findViewById(R.id.refreshTip);	

		// 转向下的动画
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);

		// 转向上的动画
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
		
		
		// Measured before layout because getHeight() is still 0 here. These natural heights are
		// the rest sizes reset() restores.
		measureView(slimeView);
		slimeViewHeight = slimeView.getMeasuredHeight();
		
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();

		// Starts at the measured height. Dragging and the return animations change this height
		// later.
		AbsListView.LayoutParams params =new AbsListView.LayoutParams( LayoutParams.MATCH_PARENT, headContentHeight);
		headView.setLayoutParams(params);

		// Negative top padding equal to the header height hides the header above the list.
		setPadding(0,  -1 * headContentHeight,  paddingRight , 0  );

		headView.invalidate();

		// The header is added as non-selectable.
		addHeaderView(headView,null,false);
		// Starts from the idle header in DONE. Pulling stays off until a listener is set.
		reset();
		state = DONE;
		isRefreshable = false;
	}
	
	/**
	 * 初始视图，前置，隐藏loading视图
	 */
	private void reset(){
		// Returns the header to its idle look: arrow and slime visible at their measured heights,
		// progress hidden.
		isDownRotate = true;
		headerProgressBar.setVisibility(View.GONE);
		headText.setVisibility(View.GONE);
		refreshTip.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		slimeView.setVisibility(View.VISIBLE);
		// New params replace any stretched slime height with the measured one.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, slimeViewHeight);
		slimeView.setLayoutParams(params);
		// The ListView's own params are kept (not replaced), so the header keeps its header view type
		// and is never recycled as an item row.
		AbsListView.LayoutParams headviewparams  = (AbsListView.LayoutParams) headView.getLayoutParams();
		headviewparams.height = headContentHeight;
		headView.setLayoutParams(headviewparams);
	}
	
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Reports a scroll only when vertical movement is at least the horizontal movement.
			return Math.abs(distanceY) >= Math.abs(distanceX);
		}
	}

	private GestureDetector mGestureDetector;

	/**
	 * Measures with an unconstrained width and, unless a positive fixed height is set, an
	 * unconstrained height. getMeasuredHeight() then gives the content's natural size.
	 */
	private void measureView(View child) {
		// A view with no params, such as an inflated root with no parent, is measured as
		// MATCH_PARENT width and WRAP_CONTENT height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 means an unspecified parent. A fixed width is therefore measured
		// exactly, and MATCH_PARENT or WRAP_CONTENT is left unconstrained.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setAdapter(BaseAdapter adapter) {
		
		super.setAdapter(adapter);
	}

	public void setContentText(String content) {
	}

	/**
	 * This is the only call that enables pulling. A null listener still enables it, and
	 * onRefresh() then does nothing.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	/**
	 * Implemented by callers to load new data. They call onRefreshComplete when done, which closes
	 * the header.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Callers end a refresh here; the header animates back to hidden.
	 */
	public void onRefreshComplete() {
		// Sets DONE whatever the current state, so it also collapses a pull that is still in
		// progress.
		state = DONE;

		changeHeaderViewByState();
	}
	
	/**
	 * Does nothing while REFRESHING or LOADING, so a running refresh is not collapsed.
	 */
	public void recoveryHeader(){
		MiguRingUtils.print("test ::recoveryHeader :"+state);
		if(state != LOADING &&  state != REFRESHING ){
			state = DONE;
			changeHeaderViewByState();
			// The gesture flags are cleared too, so the next touch records a new start point.
			isRecored = false;
			isBack = false;
			headView.invalidate();
		}
	}

	
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public int getState() {
		return state;
	}

	/**
	 * 设置刷新
	 */
	public void setListViewRefresh(){
		// Ignored while already REFRESHING, so repeated calls do not restart the header animation.
		if(state != REFRESHING){
			state = REFRESHING;
			changeHeaderViewByState();
			onRefresh();
		}
	}
	
	
	/**
	 * Right padding in pixels, passed on every setPadding call of the list. As a field
	 * initializer, it is already set when init runs from the constructor.
	 */
	private int paddingRight = 28;
	/**
	 * Animation lengths in milliseconds. HEADER_BACK_TIME is used for sliding out and as the base
	 * of the shrink time. SLIME_BACK_TIME is used for settling into REFRESHING.
	 */
	private static final long HEADER_BACK_TIME = 265L;
	private static final long REFRESH_TIP_TIME = 1000L;
	private static final long SLIME_BACK_TIME = 280L;
    /**
     * Created lazily by smoothScrollTo and shared by every SmoothScrollRunnable made after that.
     */
    private Interpolator mScrollAnimationInterpolator;
    /**
     * The one animation allowed to drive the header. smoothScrollTo stops it before starting
     * another.
     */
    private SmoothScrollRunnable mCurrentSmoothScrollRunnable;
    
	/**	
	 * 粘液头回弹，滚轮由大到小至消失的回弹效果
	 */
	private void headerViewBack(){
		// smoothScrollTo starts non-positive targets from 0, so this runs the padding from 0 down
		// to -headContentHeight, then restores idle sizes.
		smoothScrollTo(-headContentHeight, HEADER_BACK_TIME, 0,new OnSmoothScrollFinishedListener(){
			@Override
			public void onSmoothScrollFinished() {
				reset();
			}});
	}
	
	/**
	 * 设置当前刷新头视图展示
	 */
	private final void setHeaderScroll(int y){

		// y >= 0 grows the header to headContentHeight + y and clears the list's top padding.
		// Negative y keeps the header size and shifts it up by padding; y = -headContentHeight
		// hides it fully.
		if (y >= 0) {
			
			int newScrollY = y + headContentHeight;
			// The list's negative top padding is dropped, because the taller header row now shows
			// the pull by itself.
			setPadding(0, 0, paddingRight, 0);
			// Skipped in DONE, so a return animation leaves the list's scroll position as it is.
			if (getChildAt(0) != null && state != DONE) {

				// Keeps the header row on screen while it is being stretched.
				setSelection(0);
			}
			
			AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) headView.getLayoutParams();
			headerParams.height = newScrollY;
			headView.setLayoutParams(headerParams);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headContentHeight + y);
			slimeView.setLayoutParams(params);

			headView.setPadding(0, y, 0, 0);
		} else {
			// For negative y, the list's top padding decides how much shows. With a 60px header, y
			// = -20 reveals 40px.
			headView.setPadding(0, y, 0, 0);
			setPadding(0, y, paddingRight, 0);
		}
	}
	
	/**
	 * Stops any running animation so only one drives the header. A positive target starts from the
	 * header's current height, others from 0. When start equals target nothing is posted and the
	 * listener is never called.
	 */
	private final void smoothScrollTo(int newScrollValue, long duration,long delayMillis, OnSmoothScrollFinishedListener listener) {
		if (null != mCurrentSmoothScrollRunnable) {
			mCurrentSmoothScrollRunnable.stop();
		}

		final int oldScrollValue;
		if (newScrollValue > 0) {
			// A positive target starts from the laid-out height, so the shrink continues from
			// wherever the drag left the row.
			oldScrollValue = headView.getHeight();
		} else {
			oldScrollValue = 0;
		}

		if (oldScrollValue != newScrollValue) {
			if (null == mScrollAnimationInterpolator) {
				mScrollAnimationInterpolator = new DecelerateInterpolator();
			}
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, newScrollValue, duration,listener);

			if (delayMillis > 0) {
				postDelayed(mCurrentSmoothScrollRunnable, delayMillis);
			} else {
				post(mCurrentSmoothScrollRunnable);
			}
		}

	}
	
	/**
	 * Drives one header animation on the UI thread, one posted frame at a time. It calls
	 * setHeaderScroll on each frame and the listener after the last one.
	 */
	final class SmoothScrollRunnable implements Runnable {
		private boolean mContinueRunning = true;	

		/**
		 * Stays -1 until the first run. That run only records the start time and moves nothing.
		 */
		private long mStartTime = -1;
		
		private int mCurrentY = -1;

		private final int mScrollFromY;
		private final int mScrollToY;	 
		private final Interpolator mInterpolator;
		private final long mDuration;
		private OnSmoothScrollFinishedListener mListener;	

		public SmoothScrollRunnable(int fromY, int toY, long duration,OnSmoothScrollFinishedListener listener) {
			mScrollFromY = fromY;
			mScrollToY = toY;
			// Takes the shared interpolator at creation. smoothScrollTo creates it before building
			// this runnable.
			mInterpolator = mScrollAnimationInterpolator;
			mDuration = duration;
			mListener = listener;
		}
	

		@Override
		public void run() {

			/**
			 * Only set mStartTime if this is the first time we're starting,
			 * else actually calculate the Y delta
			 */
			if (mStartTime == -1) {
				mStartTime = System.currentTimeMillis();
			} else if (mDuration > 0) {

				/**
				 * We do do all calculations in long to reduce software float
				 * calculations. We use 1000 as it gives us good accuracy and
				 * small rounding errors
				 */
				long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
				// Progress is in thousandths and clamped to 0..1000. For example, 140ms into 280ms
				// gives 500.
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				// From 160 to 60 with an interpolated value of 0.75, deltaY = round(100 * 0.75) =
				// 75 and mCurrentY = 85.
				final int deltaY = Math.round((mScrollFromY - mScrollToY)* mInterpolator.getInterpolation(normalizedTime / 1000f));
				mCurrentY = mScrollFromY - deltaY;
				
				int setY ;
				// For a positive target this passes the remaining overshoot. From 160 to 60 it
				// runs 100 down to 0, so the header height goes from 160 to 60.
				if(mScrollToY > 0){ //scroll to 0 的时候不能设置padding,否则动画的时候会闪
					 setY = (mScrollFromY - mScrollToY) - deltaY;
				}else{
					setY = mCurrentY;
				}
				
				setHeaderScroll(setY);
			}

			// If we're not at the target Y, keep going...
			if (mContinueRunning && mScrollToY != mCurrentY) {
				
				// Stops only when mCurrentY equals the target exactly. The clamped time makes a
				// frame land on it once the duration has passed.
				PullToRefreshListView.this.postOnAnimation(this);
			}else{
				if(null != mListener){
					mListener.onSmoothScrollFinished();			
				}	
			}
		}
		
		/**
		 * Removes the pending frame, so a replaced animation's listener is not called.
		 */
		public void stop() {
			mContinueRunning = false;
			removeCallbacks(this);
		}
    }
	
	/**
	 * Called on the UI thread from the final frame of one smoothScrollTo animation.
	 */
	interface OnSmoothScrollFinishedListener{
		void onSmoothScrollFinished();
	}

}
