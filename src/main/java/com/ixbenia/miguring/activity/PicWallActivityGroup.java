package com.ixbenia.miguring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixbenia.miguring.model.NamedView;

public class PicWallActivityGroup extends BasicActivityGroup {

	public static BasicActivityGroup currentGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the most recently created group in the static field.
		currentGroup = this;

		String tabTag = "TopListActivity";
		Intent topListIntent = new Intent(this, TopListActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Starts TopListActivity embedded under that tag, records it in activityStack, and uses its
		// decor view as this group's content.
		Window window = getLocalActivityManager().startActivity(tabTag,
				topListIntent);
		View view = window.getDecorView();
		NamedView tabItem = new NamedView(tabTag, view);
		activityStack.add(tabItem);

		setContentView(view);
	}
}
