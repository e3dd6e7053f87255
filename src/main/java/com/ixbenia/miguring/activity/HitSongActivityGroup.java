/*
 * Starts HitSongMainActivity through the LocalActivityManager and shows its content as this
 * group's view, storing itself in the static hitSongGroup so other screens, such as
 * DIYZoneMainActivity, can open activities inside it. When the child's window contains
 * hitsongActivityLayout with a ViewGroup parent, that layout is detached and used as the content;
 * otherwise the whole decor view is used. In every case that sets content, the chosen view is
 * recorded in entryList under "HitSongMainActivity".
 */
package com.ixbenia.miguring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.ActivityEntry;

/**
 * 热歌Group的父Activity
 * 
 */
public class HitSongActivityGroup extends BasicActivityGroup {

	public static BasicActivityGroup hitSongGroup = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hitSongGroup = this;
		Intent hitSongIntent = new Intent(this, HitSongMainActivity.class);
		// CLEAR_TOP is set on the child intent before it is started.
		hitSongIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Window localWindow = this.getLocalActivityManager().startActivity("HitSongMainActivity",hitSongIntent);
        View hitSongView = localWindow.getDecorView();
		if (hitSongView instanceof ViewGroup) {
			View root = hitSongView.findViewById(R.id.hitsongActivityLayout);
			if (root != null) {
				// The layout must be removed from its current parent before setContentView, since
				// Android rejects adding a view that already has a parent.
				ViewParent parent = root.getParent();
				if (parent != null && parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(root);
					if(root!=null){
						ActivityEntry entry = new ActivityEntry("HitSongMainActivity",root);
						entryList.add(entry);
						setContentView(root);
					}
				}else{
					if(hitSongView!=null){
						ActivityEntry entry = new ActivityEntry("HitSongMainActivity",hitSongView);
						entryList.add(entry);
						setContentView(hitSongView);
					}
				}
			}else{
				if(hitSongView!=null){
					ActivityEntry entry = new ActivityEntry("HitSongMainActivity",hitSongView);
					entryList.add(entry);
					setContentView(hitSongView);
				}
			}
		}
	}

}
