/*
 * Hosts the hot-recommendation screens in an activity group and starts HotRecomMainActivity as its
 * first view. That view is pushed onto activityStack and set as the group's content.
 */
package com.ixbenia.miguring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixbenia.miguring.model.NamedView;

public class HotRecomActivityGroup extends BasicActivityGroup {
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static BasicActivityGroup current;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		current = this;
		
		String name = "HotRecomMainActivity";
		Intent i = new Intent(this, HotRecomMainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The name passed to startActivity is the same one stored in the NamedView, so the stack
		// entry and the local activity share one id.
		Window window = getLocalActivityManager().startActivity(name, i);
		View v = window.getDecorView();
		activityStack.add(new NamedView(name, v));
		setContentView(v);
	}
}
