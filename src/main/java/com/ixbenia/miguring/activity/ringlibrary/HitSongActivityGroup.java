/*
 * Hosts HitSongMainActivity inside this activity group and shows its content through replaceView.
 * onCreate starts the child with CLEAR_TOP, then shows either its hitsongActivityLayout view,
 * detached from its old parent, or the whole decor view when that layout is missing.
 */
package com.ixbenia.miguring.activity.ringlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.BasicActivityGroup;
import com.ixbenia.miguring.activity.HitSongMainActivity;

public class HitSongActivityGroup extends BasicActivityGroup {
	/**
	 * Set to the most recently created instance so other code can reach the group.
	 */
	public static BasicActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		View view = getLocalActivityManager().startActivity(
				"HitSongMainActivity",
				new Intent(this, HitSongMainActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		if (view instanceof ViewGroup) {
			View contentView = view
					.findViewById(R.id.hitsongActivityLayout);
			if (contentView != null) {
				// A view can have only one parent, so the content is removed from the child's
				// layout before replaceView attaches it.
				ViewParent viewparent = contentView.getParent();
				if (viewparent != null && viewparent instanceof ViewGroup) {
					((ViewGroup) viewparent).removeView(contentView);
					replaceView("HitSongMainActivity", contentView);
				} else {
					replaceView("HitSongMainActivity", view);
				}
			} else {
				replaceView("HitSongMainActivity", view);
			}
		}
	}

}
