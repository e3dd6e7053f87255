/*
 * Hosts the my-ringtones tab as an activity group that runs child activities through its
 * LocalActivityManager and shows one child's decor view at a time. onCreate starts
 * AlertToneListActivity first, caches its view and pushes it on activityStack; showTab later swaps
 * the content, reusing cached views for MyRingMainActivity and AlertToneListActivity and
 * restarting any other class. currentClassName tells onActivityResult and onBackPressed which
 * child to target.
 */
package com.ixbenia.miguring.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.model.NamedView;

import java.util.HashMap;

/**
 * 我的铃声Tab对应的ActivityGroup,管理我的彩铃界面和提醒铃声界面的切换
 *
 */
public class MyRingActivityGroup extends BasicActivityGroup {
	
	/**
	 * Set to the group in onCreate; child activities cast it to call showTab, so the group must be
	 * created first.
	 */
	public static BasicActivityGroup instance;
	
	private String currentClassName;
	
	/**
	 * Decor views keyed by class name; only the two cacheable classes are stored.
	 */
	private HashMap viewCache;
	
	/**
	 * 根据class加载相应的activity,缓存MyRingMainActivity和AlertToneListActivity的View
	 * @param mClass 将要加载的Activity的class
	 * @param bundle 传递给该Activity的参数
	 */
	public final void showTab(Class mClass, Bundle bundle) {
		currentClassName = mClass.getName();
		View view = null;
		if(currentClassName.equals(MyRingMainActivity.class.getName()) 
				|| currentClassName.equals(AlertToneListActivity.class.getName())) {
			if(viewCache.containsKey(currentClassName)) {//如果缓存中存在对应的View,则直接返回;否则新建一个View加入缓存中
				view = (View) viewCache.get(currentClassName);
			} else {
				Intent intent = new Intent(this, mClass);
				if(bundle != null) {
					intent.putExtras(bundle);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				//加载相应的Activity
				view = getLocalActivityManager().startActivity(mClass.getName(), intent).getDecorView();
				viewCache.put(currentClassName, view);
			}
		} else {
			// 其他Activity(如彩铃定时设置)不缓存,每次重新加载
			Intent intent = new Intent(this, mClass);
			if(bundle != null) {
				intent.putExtras(bundle);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			view = getLocalActivityManager().startActivity(mClass.getName(), intent).getDecorView();
		}
		// On a cache hit the bundle is ignored, so extras reach a cached class only on its first
		// load.
		setContentView(view);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arrive at the group, so they are forwarded to the current child when it is a
		// BasicActivity.
		Activity currentActivity = this.getLocalActivityManager().getActivity(currentClassName);
		if(currentActivity != null && currentActivity instanceof BasicActivity) {
			((BasicActivity)currentActivity).dispatchActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		Activity currentActivity = getLocalActivityManager().getActivity(currentClassName);
		if(currentActivity instanceof MyRingMainActivity) {
			//当前Activity为MyRingMainActivity时，根据当前悬浮按钮是否显示，
			//确定是退出还是将其隐藏
			MainTabActivity parent = (MainTabActivity)getParent();
			// While the float operate bar is shown, back discards the pending reorder instead of
			// asking to exit.
			if(parent.floatOperateShown) {
				((MyRingMainActivity)currentActivity).updateBackButton();
			} else {
				ExitDialogHelper helper = new ExitDialogHelper(this);
				helper.show();
			}
		} else {
			super.onBackPressed();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = MyRingActivityGroup.this;
		viewCache = new HashMap();
		currentClassName = AlertToneListActivity.class.getName();
		//默认加载AlertToneListActivity
		View view = getLocalActivityManager().startActivity(currentClassName, new Intent(this, AlertToneListActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		viewCache.put(currentClassName, view);
		NamedView namedView = new NamedView(currentClassName, view);
		activityStack.add(namedView);
		setContentView(view);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ModelManager.getInstance();
		// A null or blank user id sends the group back to AlertToneListActivity unless it is
		// already current.
		if(!(AppConfig.userId != null && !AppConfig.userId.trim().equals(""))
				&& !currentClassName.equals(AlertToneListActivity.class.getName())) {
			showTab(AlertToneListActivity.class,null);
		}
	}

}
