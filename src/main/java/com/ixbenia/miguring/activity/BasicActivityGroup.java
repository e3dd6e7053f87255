/*
 * Hosts child screens as a stack of NamedView entries and shows the top entry's view. Back pops
 * and destroys the top child, or opens an exit dialog when only one entry is left. Activity
 * results are passed on to the current child BasicActivity. The stack is created in onCreate, so
 * the other methods depend on it running first.
 */
package com.ixbenia.miguring.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ixbenia.miguring.model.NamedView;

import java.io.Serializable;
import java.util.Stack;

public class BasicActivityGroup extends ActivityGroup implements Serializable {
	public Stack activityStack;

	/**
	 * 显示子界面：同名的旧记录先移出栈，再把新视图压栈并显示
	 */
	public final void replaceView(String name, View view) {
		// Walks backwards so removals don't shift unvisited indexes: replacing A in [A, B, A]
		// drops index 2, then index 0, leaving [B] before the new A is pushed.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (name.equals(((NamedView) activityStack.get(i)).getName())) {
				activityStack.remove(i);
			}
		}
		activityStack.push(new NamedView(name, view));
		setContentView(view);
	}

	public final void popActivity() {
		// Needs at least two entries so a view remains to show, which onBackPressed checks.
		NamedView tmp=(NamedView) activityStack.pop();
		getLocalActivityManager().destroyActivity(tmp.getActivityId(), true);
		View localView=((NamedView) activityStack.peek()).getView();
		setContentView(localView);
	}
 
 

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean b;
		// Back key-down runs onBackPressed; the search key returns false without being dispatched;
		// every other event gets the default handling.
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN)
		  if (event.getKeyCode() != KeyEvent.KEYCODE_SEARCH)
		    b = super.dispatchKeyEvent(event);
		  else
		    b = false; 
		else {
		  onBackPressed();
		  b=true;
		}
		return b;
	}
	
	 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity=this.getCurrentActivity();
		// Falls back to the top entry's activity, looked up by id, when no current activity is
		// reported.
		if (activity == null) {
			activity=getLocalActivityManager().getActivity(((NamedView)activityStack.peek()).getActivityId());
		}
		if (activity != null) {
			if (activity instanceof BasicActivity) {
				BasicActivity ba = (BasicActivity) activity;
				ba.dispatchActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		int size=activityStack.size();
		if(size>1){
			this.popActivity();
		}else{
			//弹出退出框
			ExitDialogHelper dialogHelper = new ExitDialogHelper(this);
			dialogHelper.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activityStack = new Stack();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
