/*
 * Hosts MoreInfoMainActivity inside this activity group and stores the group in the static group
 * field when it is created.
 */
package com.ixbenia.miguring.activity.moreinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixbenia.miguring.activity.BasicActivityGroup;
import com.ixbenia.miguring.activity.MoreInfoMainActivity;

public class MoreInfoActivityGroup extends BasicActivityGroup {
	public static BasicActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		// Starts the child through the local activity manager and shows its decor view under the
		// same id.
		View view = getLocalActivityManager().startActivity(
				"MoreInfoMainActivity",
				new Intent(this, MoreInfoMainActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		replaceView("MoreInfoMainActivity", view);

	}
}
