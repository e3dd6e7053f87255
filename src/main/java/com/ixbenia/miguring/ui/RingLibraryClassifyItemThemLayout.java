/*
 * Compound view that shows one tag area. It puts the first tag in a large image, tags 2 to 5 in
 * four fixed slots, and any further tags in a grid. Callers first create the view, then call
 * setTagAreaModel: initTagView sizes the view from the screen width, binds the grid adapter and
 * finds the slot views, and then setMainTagData fills in images, names and click handlers. Each
 * click opens the tag music list screen and records tracking events. The view height is counted in
 * rows a quarter of the screen width tall.
 */
package com.ixbenia.miguring.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.adapter.ClassifyGridAdapter;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.model.TagAreaModel;
import com.ixbenia.miguring.model.TagModel;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RingLibraryClassifyItemThemLayout extends LinearLayout {

	private ImageView classify_mainTag;
	private ImageView classify_mainTab1_img;
	private ImageView classify_mainTab2_img;
	private ImageView classify_mainTab3_img;
	private ImageView classify_mainTab4_img;

	private TextView classify_mainTag_Name;
	private TextView classify_mainTab1_Name;
	private TextView classify_mainTab2_Name;
	private TextView classify_mainTab3_Name;
	private TextView classify_mainTab4_Name;

	private List<TagModel> tagList;
	private TagAreaModel tagAreaModel;
	/**
	 * The screen width in pixels, read in caculationParams; every height in this view is derived
	 * from it.
	 */
	private int width;
	private WindowManager wm;

	private Bitmap bitmap;
	private GridView gridView;
	ClassifyGridAdapter gridAdapter;
	/**
	 * Holds the tags from index 5 on. The adapter keeps this very list, so it is refilled in place
	 * and then notifyDataSetChanged is called.
	 */
	List<TagModel> grid_tagModels = new ArrayList<TagModel>();
	/**
	 * Placeholder image used when a tag has no image URL.
	 */
	private Drawable imgdrawable;
	private DisplayImageOptions mOptions = null;
	private AnimateFirstDisplayListener mListener = null;

	/**
	 * The four slot frames for tags 1 to 4; they start hidden and are shown only when the tag list
	 * reaches them.
	 */
	private FrameLayout tagLayout01;
	private FrameLayout tagLayout02;
	private FrameLayout tagLayout03;
	private FrameLayout tagLayout04;

	private Context mContext;
	private BasicActivity activity;

	private String secondMenuName;

	/**
	 * mContext must be set before initImageOptions, which reads resources through it. activity
	 * stays null until setTagAreaModel.
	 */
	public RingLibraryClassifyItemThemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout, this);
		mContext = context;
		initImageOptions();
	}

	public RingLibraryClassifyItemThemLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout, this);
		mContext = context;
		initImageOptions();
	}

	/**
	 * Unlike the other two constructors, this one inflates ringlibrary_classify_item_layout and
	 * receives the activity at once.
	 */
	public RingLibraryClassifyItemThemLayout(Context context, BasicActivity activity,
			String secondMenuName) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.ringlibrary_classify_item_layout, this);
		this.activity = activity;
		mContext = context;
		this.secondMenuName = secondMenuName;
		initImageOptions();
	}

	/**
	 * Builds the image options and listener only once. default_bg is shown while loading, on
	 * failure and for an empty URI, with memory and disk caching and with the view reset before
	 * each load.
	 */
	public void initImageOptions() {
		if (mOptions == null) {
			mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.showImageOnLoading(R.drawable.default_bg)
					.showImageOnFail(R.drawable.default_bg)
					.showImageForEmptyUri(R.drawable.default_bg).cacheOnDisk(true)
					.resetViewBeforeLoading(true).build();

		}
		if (mListener == null) {
			mListener = new AnimateFirstDisplayListener();
		}
		imgdrawable = mContext.getResources().getDrawable(R.drawable.default_bg);

	}

	/**
	 * activity must be stored before initTagView, because caculationParams reads the window
	 * manager from it. getTagList() must not be null here, since size() is called on it.
	 */
	public void setTagAreaModel(TagAreaModel tagAreaModel, BasicActivity activity) {

		this.tagAreaModel = tagAreaModel;
		this.activity = activity;
		initTagView(tagAreaModel.getTagList().size());
		setMainTagData(tagAreaModel);
	}

	/**
	 * caculationParams must run first, because it assigns gridView and wm, which are used below.
	 */
	private void initTagView(int size) {
		caculationParams(size);
		gridView.setSelector(new ColorDrawable(0));
		ScreenUtils.initScreen(activity);
		// The width of one of four columns, less 10dp; for example, on a 1080-pixel screen where
		// dp2px(10) is 30, this gives 270 - 30 = 240.
		int itemWidth = wm.getDefaultDisplay().getWidth() / 4 - ScreenUtils.dp2px(10);
		// The adapter is bound to grid_tagModels, which stays empty until setMainTagData fills it.
		gridAdapter = new ClassifyGridAdapter(grid_tagModels, mContext, itemWidth);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				doMainTagClick(grid_tagModels.get(position));
			}
		});

		LinearLayout linear = (LinearLayout) findViewById(R.id.classify_linear);

		// Half as tall as it is wide: width / 4 * 2, so 1080 gives 270 * 2 = 540.
		LinearLayout.LayoutParams linear_params = new LinearLayout.LayoutParams(
				width , width / 4 * 2);

		linear.setLayoutParams(linear_params);

		classify_mainTag = (ImageView) findViewById(R.id.classify_mainTag);

		classify_mainTab1_img = (ImageView) findViewById(R.id.classify_mainTab1_img);

		classify_mainTab2_img = (ImageView) findViewById(R.id.classify_mainTab2_img);

		classify_mainTab3_img = (ImageView) findViewById(R.id.classify_mainTab3_img);

		classify_mainTab4_img = (ImageView) findViewById(R.id.classify_mainTab4_img);

		classify_mainTag_Name = (TextView) findViewById(R.id.classify_mainTag_Name);
		classify_mainTab1_Name = (TextView) findViewById(R.id.classify_mainTab1_Name);
		classify_mainTab2_Name = (TextView) findViewById(R.id.classify_mainTab2_Name);
		classify_mainTab3_Name = (TextView) findViewById(R.id.classify_mainTab3_Name);
		classify_mainTab4_Name = (TextView) findViewById(R.id.classify_mainTab4_Name);

		tagLayout01 = (FrameLayout) findViewById(R.id.tagLayout01);
		tagLayout02 = (FrameLayout) findViewById(R.id.tagLayout02);
		tagLayout03 = (FrameLayout) findViewById(R.id.tagLayout03);
		tagLayout04 = (FrameLayout) findViewById(R.id.tagLayout04);
		// All four slots start hidden; setMainTagData shows only those that have a tag.
		tagLayout01.setVisibility(View.INVISIBLE);
		tagLayout02.setVisibility(View.INVISIBLE);
		tagLayout03.setVisibility(View.INVISIBLE);
		tagLayout04.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets this view's height in rows of width / 4. Up to 4 tags (including 0) gives 2 rows, 9 or
	 * 13 tags give ceil(size / 4) rows, and any other count gives ceil(size / 4) + 1. On a 1080
	 * screen: 4 gives 540, 9 gives 3 rows or 810, and 10 gives 4 rows or 1080.
	 */
	public void caculationParams(int size) {
		wm = activity.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		gridView = (GridView) findViewById(R.id.classify_gridView);

		if (size <= 4) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
					width / 4 * 2);
			setLayoutParams(params);
		} else if (size == 9 || size == 13) {
			int line ;
			// Rounds up, so a partly filled last row still counts as a row.
			if (size % 4 == 0) {
				line = size / 4;
			} else {
				line = size / 4 + 1;
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
					width / 4 * line);
			setLayoutParams(params);
		} else {
			int line ;
			if (size % 4 == 0) {
				line = size / 4;
			} else {
				line = size / 4 + 1;
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
					width / 4 * (line + 1));
			setLayoutParams(params);
		}

	}

	/**
	 * A null tag is ignored. Otherwise it opens the tag music list with the tag and its name as
	 * firstMenuName, then records a key-value tracking event and an action log entry.
	 */
	private void doMainTagClick(TagModel tagModel) {
		if (tagModel != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("TAG_MODEL", tagModel); // 设置 标签
			bundle.putString("firstMenuName", tagModel.getTagName());
			ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_TAG_MUSIC_LIST, bundle, 0, null);
			HashMap<String, String> infos = new HashMap<String, String>();
			infos.put("tagtype", tagModel.getTagType());
			infos.put("tagName", tagModel.getTagName());
			infos.put("tagId", tagModel.getTagId());
			Track.onKVEvent(mContext, Constants.MGR_RINGLIBRARY_KIND_CLICK, "flag", infos, "",
					"", "", "", "", "");
			MiguRingUtils.writeActionLog(mContext, R.string.mobstat_tag_music_list_detail,
					tagModel.getTagName());
		}
	}

	/**
	 * Index 0 goes to the main image and indexes 1 to 4 to the slots. An empty name hides slots 2
	 * to 4 (GONE), but slot 1 stays visible with its old text.
	 */
	private void setMainTagData(TagAreaModel tagAreaModel) {

		if (tagAreaModel.getTagList() == null || tagAreaModel.getTagList().isEmpty()) {
			return;
		}

		final List<TagModel> tagModels = tagAreaModel.getTagList();
		if (tagModels.size() > 0) {

			String imgUrl = tagModels.get(0).getTagImgUrl();
			String name = tagModels.get(0).getTagName();

			if (!MiguRingUtils.isEmpty(imgUrl)) {
				ImageLoaderTools.displayImage(imgUrl, classify_mainTag, mOptions, mContext,
						mListener);
			} else {
				classify_mainTag.setImageDrawable(imgdrawable);
			}

			if (!TextUtils.isEmpty(name)) {
				classify_mainTag_Name.setText(name);
			}

			// The listener captures the final list, so a click uses the tags that were present
			// when this method ran.
			classify_mainTag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					doMainTagClick(tagModels.get(0));
				}
			});
		}

		if (tagModels.size() > 1) {
			tagLayout01.setVisibility(View.VISIBLE);
			String imgUrl = tagModels.get(1).getTagImgUrl();
			String name = tagModels.get(1).getTagName();

			if (!MiguRingUtils.isEmpty(imgUrl)) {
				ImageLoaderTools.displayImage(imgUrl, classify_mainTab1_img, mOptions,
						mContext, mListener);
			} else {
				classify_mainTab1_img.setImageDrawable(imgdrawable);
			}

			if (!TextUtils.isEmpty(name)) {
				classify_mainTab1_Name.setText(name);
			}

			classify_mainTab1_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					doMainTagClick(tagModels.get(1));
				}
			});
		}

		if (tagModels.size() > 2) {
			String imgUrl = tagModels.get(2).getTagImgUrl();
			String name = tagModels.get(2).getTagName();

			tagLayout02.setVisibility(View.VISIBLE);
			if (!MiguRingUtils.isEmpty(imgUrl)) {
				ImageLoaderTools.displayImage(imgUrl, classify_mainTab2_img, mOptions,
						mContext, mListener);
			} else {
				classify_mainTab2_img.setImageDrawable(imgdrawable);
			}

			if (!TextUtils.isEmpty(name)) {
				classify_mainTab2_Name.setText(name);
			} else {
				// An empty name removes this slot from the layout, which slot 1 does not do.
				tagLayout02.setVisibility(View.GONE);
			}
			classify_mainTab2_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doMainTagClick(tagModels.get(2));
				}
			});
		}

		if (tagModels.size() > 3) {
			String imgUrl = tagModels.get(3).getTagImgUrl();
			String name = tagModels.get(3).getTagName();

			tagLayout03.setVisibility(View.VISIBLE);
			if (!MiguRingUtils.isEmpty(imgUrl)) {
				ImageLoaderTools.displayImage(imgUrl, classify_mainTab3_img, mOptions,
						mContext, mListener);
			} else {
				classify_mainTab3_img.setImageDrawable(imgdrawable);
			}

			if (!TextUtils.isEmpty(name)) {

				classify_mainTab3_Name.setText(name);
			} else {
				tagLayout03.setVisibility(View.GONE);
			}
			classify_mainTab3_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doMainTagClick(tagModels.get(3));
				}
			});
		}

		if (tagModels.size() > 4) {
			String imgUrl = tagModels.get(4).getTagImgUrl();
			String name = tagModels.get(4).getTagName();

			tagLayout04.setVisibility(View.VISIBLE);
			if (!MiguRingUtils.isEmpty(imgUrl)) {
				ImageLoaderTools.displayImage(imgUrl, classify_mainTab4_img, mOptions,
						mContext, mListener);
			} else {
				classify_mainTab4_img.setImageDrawable(imgdrawable);
			}

			if (!TextUtils.isEmpty(name)) {
				classify_mainTab4_Name.setText(name);
			} else {
				tagLayout04.setVisibility(View.GONE);
			}

			classify_mainTab4_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doMainTagClick(tagModels.get(4));
				}
			});

		}

		if (tagModels.size() > 5) {
			gridView.setVisibility(View.VISIBLE);
			// Cleared and refilled in place, because the adapter holds this same list object.
			grid_tagModels.clear();
			for (int i = 0; i < tagModels.size() - 5; i++) {
				grid_tagModels.add(tagModels.get(i + 5));
			}
			wm = activity.getWindowManager();

			// The height is worked out again from the number of named tags in the whole list,
			// using a copy so tagModels is not changed. For example, 12 tags with 1 unnamed gives
			// 11, so ceil is 3, and since 11 is not 9 or 13 there are 4 rows.
			List<TagModel> filtered = FilterList(new ArrayList<TagModel>(tagModels));
			caculationParams(filtered.size());
			gridAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Removes the entries with empty names from the given list in place and returns that same
	 * list. For example, [a, "", ""]: at i = 1 the first empty entry is removed, i goes back to 1,
	 * and the second is removed, leaving [a].
	 */
	private List<TagModel> FilterList(List<TagModel> tagModels) {

		for (int i = 0; i < tagModels.size(); i++) {
			String name = tagModels.get(i).getTagName();

			if (TextUtils.isEmpty(name)) {
				tagModels.remove(i);
				// stay on this index, the next element has moved into it
				i--;
			}
		}
		return tagModels;

	}

}
