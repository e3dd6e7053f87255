/*
 * Shows the user's DIY ringtones as up to two swipeable tabs, uploaded ringtones and local DIY
 * ringtones, each tab holding the window view of a child activity. The child activities run inside
 * DiyProduceActivityGroup's LocalActivityManager. onCreate reads extras from the parent activity's
 * intent and sets up the title, then initWidget chooses which child intents to pass to setData. It
 * chooses from login state, membership type and the two counts. setData fills viewNames and
 * mViewMap in tab order, and the pager adapter and indicator are built from those. When the user
 * is logged out or the group is null, no tabs are added.
 */
package com.ixbenia.miguring.activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.myring.DiyProduceActivityGroup;
import com.ixbenia.miguring.activity.myring.DiyProduceEmptyActivity;
import com.ixbenia.miguring.activity.myring.LocalDiyListActivity;
import com.ixbenia.miguring.adapter.HitSongPagerAdapter;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MessageCenter;
import com.ixbenia.miguring.widget.SwitchViewPager;
import com.ixbenia.miguring.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的DIY作品：<br>
 * 在上传的DIY彩铃与本地DIY两个标签之间切换
 */
public class DiyProduceActivity extends BasicActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Extra key whose value setData passes to LocalActivityManager.startActivity as the child's
	 * id.
	 */
	private final static String KEY_ID = "id";
	private boolean hasTag = false;
	/** 标签名字 */
	private List<String> viewNames;
	/** 标签跟内容的对应关系 */
	private Map<String, View> mViewMap;
	/** 切换的适配类 */
	private HitSongPagerAdapter hitSongPagerAdapter;
	/** 滑块指示器 */
	private TabPageIndicator mIndicator;
	/** 显示主要内容 */
	private SwitchViewPager mPager;
	/** 当前view的位置 */
	private int currentPosition = 0;
	/**
	 * Extras of the parent's intent, possibly null; only the upload page receives them.
	 */
	private Bundle bundle;
	/**
	 * Set to the newest instance at the end of onCreate.
	 */
	public static DiyProduceActivity topListActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydiy_activity_layout);
		View v = this.findViewById(R.id.mydiyActivityLayout);
		v.requestFocus();
		// The activity is embedded, so its launch extras come from getParent()'s intent rather
		// than its own.
		bundle = getParent().getIntent().getExtras();

		setActivityTitleType(2);
		setShowBackButton(true);
		getBtnTitleOptionMenu().setBackgroundResource(R.drawable.icon_tittle_search_selector);
		// Kept hidden until onPageSelected lands on the local tab.
		getBtnTitleOptionMenu().setVisibility(View.GONE);
		setTitleName(R.string.mine_Diy_production);

		initWidget();
		topListActivity = this;
	}

	private void initWidget() {
		mViewMap = new HashMap<String, View>();
		viewNames = new ArrayList<String>();

		Intent intent_upload = new Intent(this, UploadManagerActivity.class).putExtra(
				KEY_ID, "UploadManagerActivity");
		if (bundle != null) {
			intent_upload.putExtras(bundle);
		}
		Intent intent_local = new Intent(this, LocalDiyListActivity.class).putExtra(
				KEY_ID, "LocalDiyListActivity");
		// Placeholder page that takes the first tab's place for center-gateway users with no
		// uploads.
		Intent intent_empty = new Intent(this, DiyProduceEmptyActivity.class).putExtra(
				KEY_ID, "DiyProduceEmptyActivity").putExtra("type_key", "openDiy");

		// 只有在登入条件下才进入
		if (UserProfile.getInstance().isLogin()) {
			UserModel userModel = UserProfile.getInstance().getUserModel();
			// 上传的彩铃数量
			int uploadCount = userModel.getCountOfUpload();
			// 本地DIY彩铃
			int localCount = Constants.mLocalDIYDataList.size();

			// VIP and monthly users always get both tabs. Center-gateway users always get the
			// local tab, and the first tab is the empty page when uploadCount is 0. Other users
			// lose the tab whose count is zero, but keep both when both counts are zero. For
			// example, uploadCount 0 and localCount 3 gives only the local tab for other users,
			// and the empty page plus the local tab for center-gateway users.
			if ("VIP".equals(userModel.getMusicVipType())) {
				setData(intent_upload, intent_local);
			} else if (userModel.isOpenDIYMonthly()) {
				// /已经开通包月
				setData(intent_upload, intent_local);
			} else if (userModel.isCenterCrbtGateway()) {
				// /中心彩铃
				if (uploadCount == 0 && localCount != 0) {
					setData(intent_empty, intent_local);
				} else if (uploadCount != 0 && localCount == 0) {
					setData(intent_upload, intent_local);
				} else if (uploadCount == 0 && localCount == 0) {
					setData(intent_empty, intent_local);
				} else {
					setData(intent_upload, intent_local);
				}
			} else {
				/********************************** 投稿彩铃 ****************************************/
				if (uploadCount == 0 && localCount != 0) {
					setData(null, intent_local);
				} else if (uploadCount != 0 && localCount == 0) {
					setData(intent_upload, null);
				} else {
					setData(intent_upload, intent_local);
				}
			}
		}

		// pager相关
		hitSongPagerAdapter = new HitSongPagerAdapter(this, mViewMap, viewNames, hasTag);
		// Built after setData so the count matches the tabs actually added, including zero.
		hitSongPagerAdapter.setCount(viewNames.size());

		mPager = (SwitchViewPager) findViewById(R.id.pager);
		mPager.setAdapter(hitSongPagerAdapter);

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(this);

		// 大于1才显示滑块
		if (getViewCount() > 1) {
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mIndicator.setVisibility(View.GONE);
		}
		mPager.setCurrentItem(currentPosition);
		// Called directly so the title button and tracking event reflect the first page without
		// waiting for a swipe.
		onPageSelected(currentPosition);
	}

	/**
	 * Identifies the local tab by its label, not its index, because it is index 1 with both tabs
	 * but index 0 when alone. The size check returns false for an empty pager.
	 */
	private boolean isLocalTab(int position) {
		return position < viewNames.size()
				&& getString(R.string.myring_mydiy_localdiy).equals(viewNames.get(position));
	}

	/**
	 * The first intent becomes the DIY ringtone tab and the second the local tab, in that order. A
	 * null intent skips its tab, and nothing is added when the group is null.
	 */
	private void setData(Intent intent1, Intent intent2) {
		LocalActivityManager manager = null;
		if (DiyProduceActivityGroup.group != null) {
			manager = DiyProduceActivityGroup.group.getLocalActivityManager();
			if (intent1 != null) {
				String mydiy_diyring = getString(R.string.myring_mydiy_diyring);
				mViewMap.put(mydiy_diyring, manager.startActivity(intent1.getStringExtra(KEY_ID),
						intent1).getDecorView());
				viewNames.add(mydiy_diyring);
			}
			if (intent2 != null) {
				String mydiy_localdiy = getString(R.string.myring_mydiy_localdiy);
				mViewMap.put(mydiy_localdiy, manager.startActivity(intent2.getStringExtra(KEY_ID),
						intent2).getDecorView());
				viewNames.add(mydiy_localdiy);
			}
		}
	}

	private int getViewCount() {
		return viewNames.size();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the resume to the embedded activity owning the visible page, since hosted
		// children are not resumed by this activity's own lifecycle.
		View currentView = mPager.getChildAt(mPager.getCurrentItem());
		if (currentView != null) {
			Context context = currentView.getContext();
			if (context != null && context instanceof BasicActivity) {
				((BasicActivity) context).onResume();
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Only the local DIY page shows the title button as "delete all", and its click is broadcast through
	 * MessageCenter.
	 */
	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		/* 本地DIY标签显示全部删除 */
		if (isLocalTab(position)) {
			// Turns the title button into a text "delete all" button; leaving the tab hides it
			// again.
			getBtnTitleOptionMenu().setVisibility(View.VISIBLE);
			getBtnTitleOptionMenu().setText(R.string.operate_all_delete);
			getBtnTitleOptionMenu().setBackgroundColor(getResources().getColor(R.color.title_bg_color));
			Track.onEvent(this, Constants.MGR_MAIN_MY_DIYWORKS_LOCALDIY, "", "", "", "", "", "", "");
		} else {
			getBtnTitleOptionMenu().setVisibility(View.GONE);
			Track.onEvent(this, Constants.MGR_MAIN_MY_DIYWORKS_DIYCRBT, "", "", "", "", "", "", "");
		}
	}

	@Override
	public void titleOptionMenuBtnOnClick(View v) {
		super.titleOptionMenuBtnOnClick(v);
		MessageCenter.getInstance().sendEmptyMessage(3429189);
	}

	@Override
	protected void doExceptionNet(int asyTaskKey) {
		// Closes any progress dialog and shows a timeout toast after the base handling.
		super.doExceptionNet(asyTaskKey);
		dismissProgressDialog();
		Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void doExceptionIO(int asyTaskKey) {
		// Same as the network case but with the I/O error message.
		super.doExceptionIO(asyTaskKey);
		dismissProgressDialog();
		Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
	}
}
