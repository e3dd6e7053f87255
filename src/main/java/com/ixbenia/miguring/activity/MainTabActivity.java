/*
 * Builds the app's main screen: a tab host with five tabs, each showing its own activity group,
 * and a custom bottom bar whose look is restyled by hand. selectTab is the single place that
 * changes tabs: clicks on the bar, a result for request code 200 and onCreate all go through it,
 * and it relies on currentTab still naming the previously selected tab. onCreate also registers
 * the tab broadcast receiver, hides the floating cancel/save bar, starts the account-info task and
 * background services, and puts the cover activity on top. showFloatOperate and hideFloatOperate
 * toggle that bar through the floatOperateShown flag, and other screens reach its buttons through
 * the getters. onDestroy undoes what onCreate set up, clears shared data and ends the process.
 */
package com.ixbenia.miguring.activity;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.MiguRingApplication;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.holder.TabIndicatorHolder;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.service.CoverIntentService;
import com.ixbenia.miguring.task.AccountInfoTask;
import com.ixbenia.miguring.token.TokenService;
import com.ixbenia.miguring.util.MiguRingUtils;

/**
 * 主Activity，包含主界面5个TabActivity；
 */
public class MainTabActivity extends TabActivity implements View.OnClickListener {

	/**
	 * 分别表示5个TabActivity的下标;
	 */
	private int currentTab = 2;

	/**
	 * The five holders below are filled in onCreate and their root views become the tab
	 * indicators, so onClick and selectTab can match a clicked widget child against them.
	 */
	private TabHost tabHost;
	private TabIndicatorHolder hotRecomTab;
	private TabIndicatorHolder topListTab;
	private TabIndicatorHolder myRingTab;
	private TabIndicatorHolder friendGroupTab;
	private TabIndicatorHolder moreInfoTab;

	/**
	 * Registered in onCreate for the action "android.intent.action.MAIN_TAB" and unregistered in
	 * onDestroy; the two calls must stay paired.
	 */
	private TabActivityReceiver tabSwitchReceiver = new TabActivityReceiver(
			this);

	/**
	 * Receives the result of the AccountInfoTask started in onCreate.
	 */
	private Handler mainHandler = new MainTabHandler(this);

	/** 登录结果的接收者，由MiguRingUtils.startUserLogin设置 */
	public static Handler mLoginReturnHandler;

	/** 浮动操作layout */
	private LinearLayout floatOperateLayout;

	/** 浮动操作是否展示 */
	public boolean floatOperateShown;

	/** 浮动操作的取消、保存按钮 */
	private Button cancelButton, saveButton;

	/** 显示浮动操作框 */
	public final void showFloatOperate() {
		// The running animation is cleared before the enter animation starts, so a quick repeat
		// call replays it from the beginning.
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.float_operate_enter);
		floatOperateLayout.setVisibility(View.VISIBLE);
		floatOperateLayout.clearAnimation();
		floatOperateLayout.startAnimation(anim);

		// hideFloatOperate checks this flag, so a hide without an earlier show does nothing.
		floatOperateShown = true;
	}

	/** 选中指定的Tab，并还原原来选中的Tab */
	public final void selectTab(int currentTabActivity) {
		// 还原原来的Tab
		View v = tabHost.getTabWidget().getChildAt(currentTab);
		// Restores the old tab's text colour and clears its highlight before the new tab is
		// styled. Both indices must be 0 to 4, the order the tabs are added in onCreate, because
		// the widget child at that index is used without a null check.
		TextView tv = ((TextView) v.findViewById(R.id.tvTab));
		tv.setTextColor(getResources().getColor(R.color.tab_name_text_color));
		v.setBackgroundColor(getResources().getColor(R.color.transparent));

		if (currentTab == 0) {
			hotRecomTab.getTabIcon().setImageResource(
					R.drawable.tab_icon_hot_recom);
		} else if (currentTab == 1) {
			topListTab.getTabIcon().setImageResource(
					R.drawable.tab_icon_top_list);
		} else if (currentTab == 2) {
			myRingTab.getTabIcon().setImageResource(R.drawable.tab_icon_my_ring);
		} else if (currentTab == 3) {
			friendGroupTab.getTabIcon().setImageResource(
					R.drawable.tab_icon_friend_group);
		} else if (currentTab == 4) {
			moreInfoTab.getTabIcon().setImageResource(
					R.drawable.tab_icon_more_info);
		}

		// 设置新的Tab
		if (currentTabActivity == 0) {
			hotRecomTab.getTabIcon().setImageResource(
					R.drawable.tab_icon_hot_recom_click);
		} else if (currentTabActivity == 1) {
			topListTab.getTabIcon().setImageResource(
					R.drawable.tab_icon_top_list_click);
		} else if (currentTabActivity == 2) {
			myRingTab.getTabIcon().setImageResource(
					R.drawable.tab_icon_my_ring_click);
		} else if (currentTabActivity == 3) {
			friendGroupTab.getTabIcon().setImageResource(
					R.drawable.tab_icon_friend_group_click);
		} else if (currentTabActivity == 4) {
			moreInfoTab.getTabIcon().setImageResource(
					R.drawable.tab_icon_more_info_click);
		}
		// currentTab must be updated before the lookup below so the highlight goes on the new tab.
		// It also becomes the tab that the next call will reset.
		currentTab = currentTabActivity;

		v = tabHost.getTabWidget().getChildAt(currentTab);
		v.setBackgroundResource(R.drawable.tab_bg_click);
		tv = ((TextView) v.findViewById(R.id.tvTab));
		tv.setTextColor(getResources().getColor(R.color.white_color));
		// Changing tabs through the host shows the selected activity group. The styling above is
		// done by hand because the indicators are custom views.
		tabHost.setCurrentTab(currentTab);
	}

	/** 隐藏浮动操作框 */
	public final void hideFloatOperate() {
		// Repeated calls while hidden are ignored, so the close animation runs once per show.
		if (floatOperateShown) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.float_operate_close);
			// The view is set to GONE before the close animation starts on it.
			floatOperateLayout.setVisibility(View.GONE);
			floatOperateLayout.clearAnimation();
			floatOperateLayout.startAnimation(anim);

			floatOperateShown = false;
		}
	}

	/**
	 * 取到浮动操作的保存按钮
	 * 
	 * @return 保存按钮
	 */
	public final Button getSaveButton() {
		return saveButton;
	}

	/** 取到浮动操作的取消按钮 */
	public final Button getCancelButton() {
		return cancelButton;
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Only request code 200 with RESULT_OK switches tabs. The tab index comes from the
		// "gotoActivity" extra and defaults to 1 (the top list tab), so a result Intent has to be
		// present.
		if (arg0 == 200) {
			if (arg1 == RESULT_OK) {
				int position = arg2.getIntExtra("gotoActivity", 1);
				selectTab(position);
			}
		}
	}

	/**
	 * Back does not finish the activity. It shows the exit dialog instead.
	 */
	@Override
	public void onBackPressed() {
		// 捕获返回事件， 退出应用
		ExitDialogHelper helper = new ExitDialogHelper(this);
		helper.show();
	}

	/**
	 * Each widget child got this listener in onCreate. Clicks that match no holder fall through
	 * without effect.
	 */
	@Override
	public void onClick(View v) {
		// 底部导航部分rl颜色、字体颜色改变
		if (v == hotRecomTab.getRootView()) {
			selectTab(0);
		} else if (v == topListTab.getRootView()) {
			selectTab(1);
		} else if (v == myRingTab.getRootView()) {
			selectTab(2);
		} else if (v == friendGroupTab.getRootView()) {
			selectTab(3);
		} else if (v == moreInfoTab.getRootView()) {
			selectTab(4);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_activity);

		tabHost = getTabHost();
		// setup() is called explicitly on the host before any tab is added.
		tabHost.setup();

		// Each indicator starts with the normal text colour and the unselected icon; selectTab
		// later swaps in the highlighted look.
		hotRecomTab = new TabIndicatorHolder(this);
		hotRecomTab.getTabText().setText(R.string.tab_name_hot_recom);
		hotRecomTab.getTabText().setTextColor(
				getResources().getColor(R.color.tab_name_text_color));
		hotRecomTab.getTabIcon().setImageResource(R.drawable.tab_icon_hot_recom);

		topListTab = new TabIndicatorHolder(this);
		topListTab.getTabText().setText(R.string.tab_name_top_list);
		topListTab.getTabText().setTextColor(
				getResources().getColor(R.color.tab_name_text_color));
		topListTab.getTabIcon().setImageResource(R.drawable.tab_icon_top_list);

		myRingTab = new TabIndicatorHolder(this);
		myRingTab.getTabText().setText(R.string.tab_name_my_ring);
		myRingTab.getTabText().setTextColor(
				getResources().getColor(R.color.tab_name_text_color));
		myRingTab.getTabIcon().setImageResource(R.drawable.tab_icon_my_ring);

		friendGroupTab = new TabIndicatorHolder(this);
		friendGroupTab.getTabText().setText(R.string.tab_name_friend_group);
		friendGroupTab.getTabText().setTextColor(
				getResources().getColor(R.color.tab_name_text_color));
		friendGroupTab.getTabIcon().setImageResource(
				R.drawable.tab_icon_friend_group);

		moreInfoTab = new TabIndicatorHolder(this);
		moreInfoTab.getTabText().setText(R.string.tab_name_more_info);
		moreInfoTab.getTabText().setTextColor(
				getResources().getColor(R.color.tab_name_text_color));
		moreInfoTab.getTabIcon().setImageResource(R.drawable.tab_icon_more_info);

		// The order of the addTab calls fixes the indices 0 to 4 used by selectTab, onClick and
		// onActivityResult. Reordering them means changing all three.
		tabHost.addTab(tabHost
				.newTabSpec(getResources().getString(R.string.tab_name_hot_recom))
				.setIndicator(hotRecomTab.getRootView())
				.setContent(new Intent(this, HotRecomActivityGroup.class)));
		tabHost.addTab(tabHost
				.newTabSpec(
						getResources().getString(R.string.tab_name_top_list))
				.setIndicator(topListTab.getRootView())
				.setContent(new Intent(this, ChartActivityGroup.class)));
		tabHost.addTab(tabHost
				.newTabSpec(getResources().getString(R.string.tab_name_my_ring))
				.setIndicator(myRingTab.getRootView())
				.setContent(new Intent(this, MyRingActivityGroup.class)));
		tabHost.addTab(tabHost
				.newTabSpec(
						getResources().getString(R.string.tab_name_friend_group))
				.setIndicator(friendGroupTab.getRootView())
				.setContent(new Intent(this, FriendActivityGroup.class)));
		tabHost.addTab(tabHost
				.newTabSpec(
						getResources().getString(R.string.tab_name_more_info))
				.setIndicator(moreInfoTab.getRootView())
				.setContent(new Intent(this, MoreInfoActivityGroup.class)));

		// Setting this listener on the widget children means taps reach onClick, which routes
		// every tab change through selectTab so the styling is applied.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).setOnClickListener(this);
		}

		// This runs only after the tabs exist, because selectTab looks up widget children. The
		// starting value of currentTab (2) makes its first reset step act on a valid tab.
		selectTab(2);

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MAIN_TAB");
		this.registerReceiver(tabSwitchReceiver, filter);

		// The floating bar starts hidden. Its buttons are found once here and handed out through
		// the getters.
		floatOperateLayout = (LinearLayout) findViewById(R.id.main_tab_float_lay);
		floatOperateLayout.setVisibility(View.GONE);
		cancelButton = (Button) floatOperateLayout
				.findViewById(R.id.btnFloatOperateCancel);
		saveButton = (Button) floatOperateLayout
				.findViewById(R.id.btnFloatOperateSave);

		// The result is delivered to mainHandler.
		AccountInfoTask loginTask = new AccountInfoTask(mainHandler);
		loginTask.execute();

		// 启动封面服务（带上已保存的封面）、媒体扫描服务，未登录时启动Token登录
		Intent coverIntent = new Intent("com.ixbenia.miguring.servie.startCoverService");
		// The saved cover model read by MiguRingUtils.readCoverModel is attached to the intent
		// under CoverIntentService.COVER_DATA_MODEL.
		coverIntent.putExtra(CoverIntentService.COVER_DATA_MODEL, MiguRingUtils.readCoverModel(this));
		MiguRingUtils.startService(this, coverIntent);
		MiguRingUtils.startService(this, new Intent("com.ixbenia.miguring.service.mediaServiceAction"));
		if (!UserProfile.getInstance().isLogin()) {
			TokenService.needTokenLogin = true;
			MiguRingUtils.startService(this, new Intent(TokenService.TOKEN_LOGIN_START_SERVICE));
		}
		// 封面盖在主界面之上，不下滑进入，封面服务的coverEnd广播到达后计时收起
		Intent cover = new Intent(this, CoverActivity.class);
		cover.putExtra(CoverActivity.NEED_SLIDING_OUT, false);
		startActivityForResult(cover, CoverActivity.COVER_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Returning true without adding items allows the menu, but it stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		// Cleanup starts with the application's release, then removes the receiver registered in
		// onCreate.
		super.onDestroy();
		MiguRingApplication app = (MiguRingApplication) getApplication();
		app.release();
		this.unregisterReceiver(tabSwitchReceiver);

		// 清除数据
		ModelManager.getInstance();
		ModelManager.clearData();
		// selectedSet is cleared and then set to null, so later users must null-check it as this
		// line does.
		if (AppConfig.selectedSet != null) {
			AppConfig.selectedSet.clear();
		}
		AppConfig.selectedSet = null;
		NotificationManager manager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app still shows before the process is killed.
		manager.cancelAll();
		// 强制杀掉当前进程
		Process.killProcess(Process.myPid());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
