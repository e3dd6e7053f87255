/*
 * Hosts DiyProduceActivity inside this activity group. On creation it starts the child through the
 * local activity manager under the id "MyDiyActivity" and forwards any extras the group received.
 * It then shows the child's mydiyActivityLayout view, detached from its old parent, or falls back
 * to the child's whole decor view. A static field exposes the running group, and the back key
 * closes the whole group.
 */
package com.ixbenia.miguring.activity.myring;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.BasicActivityGroup;
import com.ixbenia.miguring.activity.DiyProduceActivity;

/**
 * 我的铃音->我的DIY制作 activity group
 * 
 */
public class DiyProduceActivityGroup extends BasicActivityGroup {
	/**
	 * Holds the most recently created instance so other code can reach the group; nothing here
	 * clears it.
	 */
	public static BasicActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		final Intent intent = new Intent(this, DiyProduceActivity.class);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// With FLAG_ACTIVITY_CLEAR_TOP and the fixed id, starting again replaces any child already
		// running under "MyDiyActivity" instead of stacking a second one.
		Window window = getLocalActivityManager().startActivity(
				"MyDiyActivity",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		View view = window.getDecorView();
		view.requestFocus();
		if (view instanceof ViewGroup) {
			View cotentView = view.findViewById(R.id.mydiyActivityLayout);
			if (cotentView != null) {
				// An Android view can have only one parent, so the layout is removed from its own
				// parent before replaceView attaches it to the group.
				ViewParent parent = cotentView.getParent();
				if (parent != null && (parent instanceof ViewGroup)) {
					((ViewGroup) parent).removeView(cotentView);
					replaceView("MyDiyActivity", cotentView);
				} else {
					replaceView("MyDiyActivity", view);
				}
			} else {
				replaceView("MyDiyActivity", view);
			}
		}
	}
	
	/**
	 * 完全接管返回按钮事件
	 */
	@Override
	public void onBackPressed() {
		// Finishes the group directly instead of calling the default handling.
		finish();
	}

}
