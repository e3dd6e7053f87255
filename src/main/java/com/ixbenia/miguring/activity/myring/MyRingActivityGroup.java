/*
 * Hosts the "my ring" screens as an activity group: it starts UserRingMainActivity as an embedded
 * child with FLAG_ACTIVITY_CLEAR_TOP, shows its window, publishes itself through the static group
 * field and forwards activity results to that child.
 */
package com.ixbenia.miguring.activity.myring;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixbenia.miguring.activity.BasicActivityGroup;

public class MyRingActivityGroup extends BasicActivityGroup {
	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static BasicActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		View mainActivitySubWindow = getLocalActivityManager()
				.startActivity(UserRingMainActivity.class.getName(),
						new Intent(this, UserRingMainActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		replaceView(UserRingMainActivity.class.getName(), mainActivitySubWindow);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("1111", "11111");
		// The current child must be a UserRingMainActivity, or the cast throws ClassCastException.
		UserRingMainActivity mainActivity = (UserRingMainActivity) getLocalActivityManager().getCurrentActivity();
		mainActivity.onChildActivityResult(requestCode, resultCode, data);
	}
}
