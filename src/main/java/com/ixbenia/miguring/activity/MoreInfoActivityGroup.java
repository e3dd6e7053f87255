/*
 * Hosts the "more info" tab: onCreate starts MoreInfoMainActivity through the local activity
 * manager, records its decor view on activityStack as a NamedView, and shows it.
 */
package com.ixbenia.miguring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixbenia.miguring.model.NamedView;

/** 更多信息Activity，包含了有关信息的设置 */
public class MoreInfoActivityGroup extends BasicActivityGroup {

	private static BasicActivityGroup instance;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// The static reference keeps the most recently created group.
		instance = this;

		Intent intent = new Intent(this, MoreInfoMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = getLocalActivityManager().startActivity(
				"MoreInfoMainActivity", intent);
		View v = w.getDecorView();
		NamedView view = new NamedView("MoreInfoMainActivity", v);
		activityStack.add(view);
		setContentView(v);
	}
}
