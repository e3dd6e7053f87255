/*
 * Shows a rotating ad banner built on a ViewPager, with one page and one indicator dot per item.
 * Content comes either from ADModel entries or from ready Drawables; an ADModel image is read from
 * local storage first and otherwise fetched by a LoadDrawableAsyncTask. A background thread posts
 * timer messages to mHandler, which also receives download results, so all page and image changes
 * run on the thread that built the view. The isStop and isScroll flags are shared between that
 * thread and the UI callbacks. Callers set content with setImgUrlList or setDrawableList before
 * startThreadToAutoExchange, which needs at least two pages.
 */
package com.ixbenia.miguring.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.AdViewPagerAdapter;
import com.ixbenia.miguring.adapter.PictureWallAdapter;
import com.ixbenia.miguring.asyncTask.LoadDrawableAsyncTask;
import com.ixbenia.miguring.layoutholder.AdvertisementViewHolder;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Not itself a View: callers add getViewContent() to their layout. It listens to page changes, to
 * taps on pages and, below API 14, to single touches reported by ChildViewPager.
 */
public class AdvertisementView implements ViewPager.OnPageChangeListener, View.OnClickListener,ChildViewPager.OnSingleTouchListener{

    /**viewpager*/
    private ViewPager mViewPager;
    /** viewpager适配器*/
    private AdViewPagerAdapter mViewPagerAdapter;
    private static final int DELAY_TIME = 2000;// 间隔2秒
    private static final int EXCHANGE_VIEWPAGER = 0x1111;// 定时切换VIEWPAGER
    private static final int REPEAT_COUNT = 1;//重复下载次數
    /**
     * Only ever incremented in this class, so with REPEAT_COUNT 1 an instance starts at most one
     * retry batch.
     */
    private int repeatCount = 0;//已重复下载次數
    
    private Context mContext;
    
    private View mViewContent;
    
    private LinearLayout pointContainer;
    private List<ImageView> pointViewList;
    private List<AdvertisementViewHolder> contentViewHolderList;
    
    private Drawable defaultDrawable;
    
    private List<ADModel> adModellList;
    
    private List<Drawable> drawableList;
	
	private ADViewOnClickListener onClickListener;
	
    /**
     * True while no auto-rotation runs; once set, the timer loop exits and the handler ignores
     * EXCHANGE_VIEWPAGER messages.
     */
    private boolean isStop = true;
    /**
     * Set when the pager drags or settles and cleared by the timer thread; while it is set, one
     * timed switch is skipped.
     */
    private boolean isScroll;
    
    /**
     * URLs still missing after a failed download or a page visit; they are retried when the
     * download task reports that its batch has finished.
     */
    private ArrayList<String> waitingUrlList;//Url list
    private LoadDrawableAsyncTask loadDrawableAsyncTask;
    /**
     * When true, newly shown images fade in through setImageDrawable.
     */
    private boolean mFadeInBitmap = true;
    
    private Thread autoExchangeThread;

    private boolean goBack = false;//是否反向切换
    
    public AdvertisementView(Context context) {

		mContext = context;
		// Below API 14 the low layouts are used, otherwise the iscsw ones. Within each pair,
		// screens at least as wide as picture_wall_reference_screenwidth get the xh variant and
		// narrower screens get the h variant.
		int screenwidth = context.getResources().getDimensionPixelSize(R.dimen.picture_wall_reference_screenwidth);
		if(Build.VERSION.SDK_INT < 14){//if sdk version < 14
			if(Constants.screenWidth >= screenwidth){
				mViewContent = LayoutInflater.from(context).inflate(R.layout.advertisement_view_layout_for_low_xh, null, false);
			}else{//H
				mViewContent = LayoutInflater.from(context).inflate(R.layout.advertisement_view_layout_for_low_h, null, false);
			}
		}else{
			if(Constants.screenWidth >= screenwidth){
				mViewContent = LayoutInflater.from(context).inflate(R.layout.advertisement_view_layout_for_iscsw_xh, null, false);
			}else{//H
				mViewContent = LayoutInflater.from(context).inflate(R.layout.advertisement_view_layout_for_iscsw_h, null, false);
			}
		}
		
		// Placeholder for pages whose image is not loaded yet; setDefaultDrawable can replace it.
		defaultDrawable = context.getResources().getDrawable(R.drawable.transparent_drawable);
        
        initView();
    }
    
    private void initView(){
    	
    	pointContainer = (LinearLayout) mViewContent.findViewById(R.id.layoutPointContainer);
    	mViewPager = (ViewPager) mViewContent.findViewById(R.id.viewPagerAd);

        // The adapter starts with no pages because contentViewHolderList is still null here;
        // updateViewList hands it the real list later.
        mViewPagerAdapter = new AdViewPagerAdapter(contentViewHolderList);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        
        // Below API 14, taps come from ChildViewPager's single-touch callback instead, so the
        // pager in those layouts must be a ChildViewPager for this cast to work.
        if (android.os.Build.VERSION.SDK_INT < 14){
        	((ChildViewPager) mViewPager).setOnSingleTouchListener(this);
        }
    }
    
    /**
     * Rebuilds all pages and dots from whichever source is set, and the ADModel list takes
     * precedence over drawableList. Dots are only appended here, so callers must empty
     * pointViewList and pointContainer first; each public setter does this.
     */
    private void updateViewList(){
    	
		// The banner is hidden only when both sources are null or empty.
		if (!(adModellList != null && !adModellList.isEmpty())
				&& !(drawableList != null && !drawableList.isEmpty())) {// 如果两个列表都为空，就隐藏广告轮播
			// 隐藏广告轮播
			hideAdvertisementView();
		} else {
			showAdvertisementView();
			
			if(pointViewList == null){
				pointViewList = new ArrayList<ImageView>();
			}
			
			if (adModellList != null && !adModellList.isEmpty()) {
				
                if(contentViewHolderList != null){
                	contentViewHolderList.clear();
                }else{
                	contentViewHolderList = new ArrayList<AdvertisementViewHolder> ();
                }
                
                AdvertisementViewHolder contentViewHolder;
                String name;
                String imgeUrl;
                Drawable drawable;
                ImageView pointView;
                ArrayList<String> loadUrlList = new ArrayList<String>();
                ADModel nodeModel;
                
				for (int i = 0; i < adModellList.size(); i++) {

					nodeModel = adModellList.get(i);
					drawable = null;
					
					imgeUrl = nodeModel.getImgUrl();
					
					if(i < contentViewHolderList.size()){
						contentViewHolder = contentViewHolderList.get(i);
					}else {
						// 创建AdvertisementViewHolder 用作显示
						contentViewHolder = initOneContentViewHolder();
						contentViewHolderList.add(contentViewHolder);
					}
					
					contentViewHolder.getContentView().setOnClickListener(this);
					contentViewHolder.getContentView().setTag(contentViewHolder);

					if (!MiguRingUtils.isEmpty(imgeUrl))// 先从本地读取图片
						drawable = MiguRingUtils.loadDrawableFromLocal(mContext, Constants.density, imgeUrl);

					// 显示图片
					if (drawable == null) {
						// Tag 0 marks a page waiting for a download; tag 1 marks a page that is
						// finished or has no URL. onPageSelected and the download handler both
						// read this tag.
						contentViewHolder.getIvImageView().setImageDrawable(defaultDrawable);
						if (!MiguRingUtils.isEmpty(imgeUrl)) {
							loadUrlList.add(imgeUrl);
							contentViewHolder.getIvImageView().setTag(0);
						} else {
							contentViewHolder.getIvImageView().setTag(1);
						}
					} else {
						contentViewHolder.getIvImageView().setTag(1);
						setImageDrawable(contentViewHolder, drawable, mFadeInBitmap);
					}

					// 设置标题
					name = PictureWallAdapter.getShowName(nodeModel);
					contentViewHolder.getTvNameTextView().setText(name);
					contentViewHolder.getTvNameTextView().setBackgroundResource(R.color.picwall_default_color);

					// 创建底部原点容器
					pointView = initOnePointView();
					pointContainer.addView(pointView);
					pointViewList.add(pointView);
				}
				
				// The model branch reattaches the adapter and jumps to page 0, so the pager
				// rebuilds every page; the drawable branch below only notifies the adapter.
				mViewPager.removeAllViewsInLayout();
				mViewPagerAdapter.setmViewList(contentViewHolderList);
				mViewPager.setAdapter(mViewPagerAdapter);
				mViewPager.setCurrentItem(0);

				// All missing images go to one download task. If a task is already running,
				// startThreadToLoadDrawable drops this batch.
				if(!loadUrlList.isEmpty()){//读取不到的重新下载
					startThreadToLoadDrawable(loadUrlList);
				}
				
			} else if (drawableList != null && !drawableList.isEmpty()) {

                if(contentViewHolderList != null){
                	contentViewHolderList.clear();
                }else{
                	contentViewHolderList = new ArrayList<AdvertisementViewHolder> ();
                }

                AdvertisementViewHolder contentViewHolder;
                ImageView pointView;
                
                for (Drawable dr : drawableList) {

					contentViewHolder = initOneContentViewHolder();
					contentViewHolder.getIvImageView().setImageDrawable(dr);
					// These drawables are stretched to the page and never fetched, so these pages
					// carry no tag.
					contentViewHolder.getIvImageView().setScaleType(ImageView.ScaleType.FIT_XY);
					contentViewHolder.getContentView().setOnClickListener(this);
					contentViewHolder.getContentView().setTag(contentViewHolder);
					contentViewHolderList.add(contentViewHolder);

					// 创建底部原点容器
					pointView = initOnePointView();
					pointContainer.addView(pointView);
					pointViewList.add(pointView);
				}
                
                mViewPagerAdapter.setmViewList(contentViewHolderList);
                mViewPagerAdapter.notifyDataSetChanged();
			}

			// Runs after both branches so that the dot for the current item is the checked one.
			updateSelectIndexPage();
		}
    }

    private void updateSelectIndexPage(){
    	
		// Dot i is checked only when i equals the current item; for example, current item 2 of 4
		// gives unchecked, unchecked, checked, unchecked.
		for (int i = 0; i < pointViewList.size(); i++) {
			if (i == mViewPager.getCurrentItem()) {
				pointViewList.get(i).setImageResource(R.drawable.viewpager_checked);
			} else {
				pointViewList.get(i).setImageResource(R.drawable.viewpager_uncheck);
			}
		}
    }
    
    /**
     * Switches to model content. The old drawable list is cleared in place, so the list object the
     * caller passed to setDrawableList is emptied too. goBack is reset so rotation restarts
     * forward.
     */
    public void setImgUrlList(List<ADModel> imgUrlList){
    	this.adModellList = imgUrlList;
    	if(this.drawableList != null){
    		this.drawableList.clear();
    		this.drawableList = null;
    	}
    	if(pointViewList != null){
    		this.pointViewList.clear();
    	}
    	pointContainer.removeAllViews();
    	goBack = false;
    	updateViewList();
    }
    
    /**
     * Switches to ready Drawables. The previous model list is cleared in place, which also empties
     * the caller's own list object; goBack keeps its value.
     */
    public void setDrawableList(List<Drawable> drawableList){
    	this.drawableList = drawableList;
    	if(adModellList != null){
    		this.adModellList.clear();
    		adModellList = null;
    	}
    	if(pointViewList != null){
    		this.pointViewList.clear();
    	}
    	pointContainer.removeAllViews();
    	updateViewList();
    }
    
    /**
     * Replacing the placeholder rebuilds every page, which reloads local images and restarts
     * downloads for those still missing.
     */
    public void setDefaultDrawable(Drawable defaultDrawable){
    	
    	this.defaultDrawable = defaultDrawable;
    	if(pointViewList != null){
    		this.pointViewList.clear();
    	}
    	pointContainer.removeAllViews();
    	updateViewList();
    }
    
    /**
     * Returns null when no context is held.
     */
    private AdvertisementViewHolder initOneContentViewHolder(){
    	
    	AdvertisementViewHolder contentViewHolder = null;
    	 if(mContext != null){
    		 contentViewHolder = new AdvertisementViewHolder(mContext);
    	 }
    	 return contentViewHolder;
    }

    private ImageView initOnePointView(){
    	
    	ImageView pointImage = null;
    	if(mContext != null){
    		pointImage = new ImageView(mContext);
    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		pointImage.setLayoutParams(layoutParams);
    		// 2 px of padding on each side spaces the dots apart in the row.
    		pointImage.setPadding(2, 0, 2, 0);
    		pointImage.setScaleType(ImageView.ScaleType.FIT_XY);
    	}
    	return pointImage;
    }
    
	@Override
	public void onPageScrollStateChanged(int state) {
		// Timed switches use a smooth scroll, which also passes through SETTLING, so each
		// automatic switch sets this flag as well. The next timer tick then only clears it, and
		// the tick after that switches again, which with DELAY_TIME 2000 gives about 4 s between
		// automatic pages.
		if (state == ViewPager.SCROLL_STATE_DRAGGING
				|| state == ViewPager.SCROLL_STATE_SETTLING) // 只有列表进行拖拽或者 自动滚动时，标志位置 表示viewpager被拖动过
			isScroll = true;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		
	}

	/**
	 * Updates the dots, flips the direction at either end, and lazily loads the selected page's
	 * image.
	 */
	@Override
	public void onPageSelected(int curPage) {
		
		updateSelectIndexPage();
		
		// With 3 pages, rotation runs 0, 1, 2, then 1, 0, then forward again.
		if(curPage == 0){
			goBack = false;
		}else if(curPage == contentViewHolderList.size()-1){
			goBack = true;
		}
		
		// A failure reading the storage state leaves status null, which counts as not mounted.
		String status = null;
		try {
			status = Environment.getExternalStorageState();
		} catch (Exception e) {
		}
		// Without mounted storage nothing is loaded; only the dots and the direction were updated.
		if (!"mounted".equals(status)) {
			return;
		}

        AdvertisementViewHolder contentViewHolder = contentViewHolderList.get(curPage % contentViewHolderList.size());

        // A null tag also counts as not shown. This covers pages built from drawableList, which
        // return below because adModellList is null in that mode.
        if (contentViewHolder.getIvImageView().getTag() == null ||
                ((int) contentViewHolder.getIvImageView().getTag()) != 1) {//图片尚未显示

            if (adModellList == null || adModellList.get(curPage % contentViewHolderList.size()) == null) {
                return;
            } else {
                ADModel nodeModel = adModellList.get(curPage % contentViewHolderList.size());
                String imageUrl = nodeModel.getImgUrl();

                Drawable drawable = null;
                if (!MiguRingUtils.isEmpty(imageUrl))//get drawable from local
                    drawable = MiguRingUtils.loadDrawableFromLocal(mContext, Constants.density, imageUrl);

                // 设置标题
                String name = PictureWallAdapter.getShowName(nodeModel);
                contentViewHolder.getTvNameTextView().setText(name);
                contentViewHolder.getTvNameTextView().setBackgroundResource(R.color.picwall_default_color);

                // 显示图片
                if (drawable != null) {
                    contentViewHolder.getIvImageView().setTag(1);
                    contentViewHolder.getIvImageView().setScaleType(ImageView.ScaleType.FIT_XY);
                    setImageDrawable(contentViewHolder, drawable, mFadeInBitmap);
                } else if (MiguRingUtils.isEmpty(imageUrl)) {//url is empty
                    contentViewHolder.getIvImageView().setTag(1);
                    contentViewHolder.getIvImageView().setScaleType(ImageView.ScaleType.FIT_XY);
                    contentViewHolder.getIvImageView().setImageDrawable(defaultDrawable);
                } else {
                    // The URL is only queued here. It is fetched when the download task next
                    // reports completion, not right away.
                    if (waitingUrlList == null)//url not empty
                        waitingUrlList = new ArrayList<String>();

                    waitingUrlList.add(imageUrl);
                }
            }
        }

	}

	@Override
	public void onClick(View v) {
		
		// Each content view carries its holder as its tag (set in updateViewList), so the tapped
		// page's index is the holder's position in contentViewHolderList.
		AdvertisementViewHolder contentViewHolder = (AdvertisementViewHolder)v.getTag();
		int index = contentViewHolderList.indexOf(contentViewHolder);
		if(index != -1){
			if(onClickListener != null)
				onClickListener.adViewOnClick(index);
		}
	}
	
	private void exchangeItem(){
		// Skipped while isScroll is set by a drag or a previous scroll.
		if(!isScroll){
			int selectIndex = mViewPager.getCurrentItem();
			int newSelectIndex = selectIndex+1;
			if(goBack)
				newSelectIndex = selectIndex-1;
	    	mViewPager.setCurrentItem((newSelectIndex),true);
		}
	}
	
    /**
     * A no-argument Handler binds to the Looper of the thread that creates it, so this object must
     * be built on the UI thread for the view updates below.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if ((msg.what == EXCHANGE_VIEWPAGER) && !isStop) {
            	exchangeItem();
            } else if (msg.what == 10000) {//one image download finish
            	
                // Message 10000 carries a Bundle with the URL under imgUrl and the image under
                // Bitmap.
                Bundle bundle = (Bundle) msg.obj;
                String imgUrl = bundle.getString("imgUrl");
                Bitmap bitmap = bundle.getParcelable("Bitmap");

            	// The result goes to the first model whose URL matches, so duplicate URLs fill
            	// only the first matching page.
            	int index = -1;
            	if (adModellList != null && imgUrl != null) {
            		for (int i = 0; i < adModellList.size(); i++) {
            			if (imgUrl.equals(adModellList.get(i).getImgUrl())) {
            				index = i;
            				break;
            			}
            		}
            	}
            	// A null bitmap means this download failed; the URL is queued for the retry pass.
            	if(index != -1 && index < contentViewHolderList.size()){
            		AdvertisementViewHolder contentViewHolder = contentViewHolderList.get(index);
	                if (bitmap != null) {
	                    contentViewHolder.getIvImageView().setTag(1);
	                    contentViewHolder.getIvImageView().setScaleType(ImageView.ScaleType.FIT_XY);
	                    setImageDrawable(contentViewHolder, new BitmapDrawable(bitmap), mFadeInBitmap);
	                }else{
	                	if(waitingUrlList == null)
	                		waitingUrlList = new ArrayList<String>();
	                	waitingUrlList.add(imgUrl);
	                }
            	}
            	
            } else if (msg.what == 10001) {

                // Message 10001 marks the end of the whole batch.
                isLoadingDrawable = false;

                if (waitingUrlList != null && !waitingUrlList.isEmpty()) {//all list download finished,retry downloading again
                	
                	if (repeatCount < REPEAT_COUNT) {

                		// The new task gets a copy because waitingUrlList is cleared right after
                		// this. Once retries are used up, that clear drops the queued URLs.
                		ArrayList<String> newList = new ArrayList<String>(waitingUrlList);

                        repeatCount++;
                        startThreadToLoadDrawable(newList);
                    }
                	waitingUrlList.clear();
                }
            }

        }
	};
	
	private boolean isLoadingDrawable = false;

    /**start thread to loading list images's data*/
    private void startThreadToLoadDrawable(ArrayList<String> imgList) {

        // Without mounted external storage nothing is downloaded, and the URLs are not queued
        // either.
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        
        // Only one task runs at a time. A call made while the previous task is pending or running
        // is ignored, and its list is lost.
        if(loadDrawableAsyncTask == null || loadDrawableAsyncTask.getStatus() == AsyncTask.Status.FINISHED){
        	 loadDrawableAsyncTask = new LoadDrawableAsyncTask(mContext, mHandler);
             loadDrawableAsyncTask.execute(imgList);
             isLoadingDrawable = true;
        }
    }
    
    private void cancelLoadDrawable(){
    	if(loadDrawableAsyncTask != null){
    		// cancel(true) may interrupt the task's worker thread.
    		loadDrawableAsyncTask.cancel(true);
    		loadDrawableAsyncTask = null;
    	}
    	isLoadingDrawable = false;
    }
    
    Runnable exchangeAdRunnable = new Runnable() {
        
        @Override
        public void run() {
            // isStop is only checked between sleeps, so a stopped thread can live up to DELAY_TIME
            // longer; the handler's isStop check discards any message sent in that window.
            while (!isStop) {
                try {
                    Thread.sleep(DELAY_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(!isScroll)
                    mHandler.sendEmptyMessage(EXCHANGE_VIEWPAGER);
                else
                    isScroll = false;
            }
        }
    };
    
    public void startThreadToAutoExchange(){
    	// Requires more than one page and a stopped state, so repeated calls do not start extra
    	// loops.
    	if(contentViewHolderList != null && contentViewHolderList.size() > 1 && isStop){
	    	
	    	isStop = false;
	    	isScroll = false;
	    	
	        // If stop and start happen within one sleep, the old thread is still alive and keeps
	        // looping now that isStop is false again, so no second thread is created.
	        if(autoExchangeThread == null || !autoExchangeThread.isAlive()){
	        	autoExchangeThread = new Thread(exchangeAdRunnable);
	        	autoExchangeThread.start();
	        }
    	}
    }
    
    /**
     * With cancelAdLoadingData true, this also cancels pending image downloads.
     */
    public void stopExchangeThread(boolean cancelAdLoadingData){
    	isStop = true;
    	if(cancelAdLoadingData)
    		cancelLoadDrawable();
    }
	
	public void setOnClickListener(ADViewOnClickListener mOnClickListener){
		onClickListener = mOnClickListener;
	}
	
	public static interface ADViewOnClickListener {
		public void adViewOnClick(int pageIndex);
	}
	
	public View getViewContent(){
		return mViewContent;
	}
	
	public void hideAdvertisementView(){
		mViewContent.findViewById(R.id.adFrameLayout).setVisibility(View.GONE);
	}

	public void showAdvertisementView(){
		mViewContent.findViewById(R.id.adFrameLayout).setVisibility(View.VISIBLE);
	}
	
	/**
	 * When mFadeIn is set, the image fades in over 600 ms from a transparent first layer;
	 * otherwise it is swapped at once.
	 */
	private void setImageDrawable(AdvertisementViewHolder contentViewHolder, Drawable drawable, boolean mFadeIn) {

		if (mFadeIn) {

			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(android.R.color.transparent), drawable });

			contentViewHolder.getIvImageView().setImageDrawable(td);
			td.startTransition(600);
		} else {
			contentViewHolder.getIvImageView().setImageDrawable(drawable);
		}
	}

	@Override
	public void onSingleTouch() {

		// Used below API 14, where ChildViewPager reports taps. The index is the pager's current
		// item rather than a holder lookup.
		int index = mViewPager.getCurrentItem();
		if(index != -1){
			if(onClickListener != null)
				onClickListener.adViewOnClick(index);
		}
	}
	
    public boolean isFadeInBitmap() {
		return mFadeInBitmap;
	}

	public void setFadeInBitmap(boolean mFadeIn) {
		this.mFadeInBitmap = mFadeIn;
	}
}
