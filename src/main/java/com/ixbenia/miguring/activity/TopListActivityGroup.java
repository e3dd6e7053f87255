/*
 * Hosts TopListMainActivity as an embedded child inside an activity group and shows its view as
 * the group's content. The child's layout subtree with id hitsongActivityLayout is used if
 * present; otherwise the whole decor view is used. When the group resumes, it forwards the resume
 * to the child if that child is on top of the stack.
 */
package com.ixbenia.miguring.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.NamedView;

public class TopListActivityGroup extends BasicActivityGroup {

	public static BasicActivityGroup group;
	private static final long serialVersionUID = 3564076515932143815L;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The most recently created group is published statically, so other code can navigate
		// within it.
		group = this;
		Intent intent = new Intent(this, TopListMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = getLocalActivityManager().startActivity("TopListMainActivity", intent);
		View view = window.getDecorView();
		if(view instanceof ViewGroup){
			View contentView = view.findViewById(R.id.hitsongActivityLayout);
			if(contentView != null){
				ViewParent viewParent = contentView.getParent();
				// A view can have only one parent, so the subtree is detached from the child
				// window before replaceView attaches it.
				if(viewParent != null && viewParent instanceof ViewGroup){
					((ViewGroup) viewParent).removeView(contentView);
					replaceView("TopListMainActivity", contentView);
				}else{
					replaceView("TopListMainActivity", view);
				}
			}else{
				replaceView("TopListMainActivity", view);
			}
		} 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The top of the activity stack decides which embedded activity receives the forwarded
		// onResume.
		NamedView model = (NamedView) this.activityStack.peek();
		Activity activity = getLocalActivityManager().getActivity(model.getActivityId());
		if(activity != null && activity instanceof TopListMainActivity){
			((TopListMainActivity) activity).onResume();
		}
	}
}
