/*
 * Starts ChartMainActivity inside this group's local activity manager, records its window as the
 * first NamedView on activityStack and shows it. The group also stores itself in the static
 * instance field so other screens can reach it.
 */
package com.ixbenia.miguring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixbenia.miguring.model.NamedView;

public class ChartActivityGroup extends BasicActivityGroup {

	public static BasicActivityGroup instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Intent intent = new Intent(this, ChartMainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View v = this.getLocalActivityManager().startActivity(
				"RingFriendMainActivity", intent).getDecorView();
		NamedView namedView = new NamedView("TopListMainActivity", v);
		activityStack.add(namedView);
		setContentView(v);
	}
}
