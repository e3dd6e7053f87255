/*
 * Hosts the contact list and the group screen inside one activity group, embedding each child's
 * decor view. Each child is started once and its view is cached by class name, so switching back
 * reuses it. The static currentGroup lets child screens call switchTo. onResume returns to the
 * contact screen when no user is logged in. Activity results are forwarded to whichever child is
 * current.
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
 * 通讯录activitygroup
 */
public class FriendActivityGroup extends BasicActivityGroup {

	public static BasicActivityGroup currentGroup;
	private HashMap viewCache;
	private String currentClassName;

	public final void switchTo(Class clazz, Bundle args) {

		currentClassName = clazz.getName();
		View view = null;
		// Only these two classes are started and cached here.
		if (currentClassName.equals(FriendContactMainActivity.class.getName())
				|| currentClassName.equals(GroupFriendActivity.class.getName())) {
			if (!viewCache.containsKey(currentClassName)) {
				Intent intent = new Intent(this, clazz);
				// CLEAR_TOP with the class name as id reuses an existing child of that name.
				view = getLocalActivityManager().startActivity(clazz.getName(), intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				viewCache.put(currentClassName, view);
			} else {
				view = (View) viewCache.get(currentClassName);
			}
		}
		setContentView(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The current class name is also the id used when starting the child, so the lookup finds
		// it.
		Activity activity = getLocalActivityManager().getActivity(currentClassName);
		if (activity != null && activity instanceof BasicActivity) {
			((BasicActivity) activity).dispatchActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		currentGroup = this;
		viewCache = new HashMap();
		currentClassName = FriendContactMainActivity.class.getName();
		View view = getLocalActivityManager().startActivity(currentClassName,
				new Intent(this, FriendContactMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		viewCache.put(currentClassName, view);
		NamedView namedView = new NamedView(currentClassName, view);
		activityStack.add(namedView);
		setContentView(view);
	}

	protected void onResume() {
		super.onResume();
		ModelManager.getInstance();
		// A user counts as logged in when userAccount is non-null and not blank after trimming.
		boolean isLogin = AppConfig.userAccount != null && !AppConfig.userAccount.trim().equals("");
		if (!isLogin && !currentClassName.equals(FriendContactMainActivity.class.getName())) {
			switchTo(FriendContactMainActivity.class, null);
		}
	}
}
