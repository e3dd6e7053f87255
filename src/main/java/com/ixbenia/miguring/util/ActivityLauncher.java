/*
 * Maps integer screen codes to activity classes and starts them, either as a normal activity or
 * embedded inside a BasicActivityGroup. launch sends code 27, the login screen, to openActivity
 * and every other code to ActivityManager.gotoActivity. openActivity resolves the class from its
 * switch and copies the bundle into the intent. It then either hosts the screen in the group's
 * LocalActivityManager and pushes its view onto the group's activityStack, or starts it through
 * the context, asking for a result when requestCode is positive. RingtoneUtil.checkCmwapLogin
 * calls openActivity directly with code 27.
 */
package com.ixbenia.miguring.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixbenia.miguring.activity.AboutUsActivity;
import com.ixbenia.miguring.activity.AlertToneListActivity;
import com.ixbenia.miguring.activity.BasicActivityGroup;
import com.ixbenia.miguring.activity.CRBTListSetTimeActivity;
import com.ixbenia.miguring.activity.ChangeCRBTActivity;
import com.ixbenia.miguring.activity.FeedBackActivity;
import com.ixbenia.miguring.activity.FriendContactMainActivity;
import com.ixbenia.miguring.activity.GroupCrbtSetActivity;
import com.ixbenia.miguring.activity.GroupFriendActivity;
import com.ixbenia.miguring.activity.KeywordSearchActivity;
import com.ixbenia.miguring.activity.MusicListActivity;
import com.ixbenia.miguring.activity.MyRingMainActivity;
import com.ixbenia.miguring.activity.SubscribeCRBTActivity;
import com.ixbenia.miguring.activity.ToneDetailActivity;
import com.ixbenia.miguring.activity.UserAccountInfoActivity;
import com.ixbenia.miguring.activity.UserLoginActivity;
import com.ixbenia.miguring.activity.UserRegisterActivity;
import com.ixbenia.miguring.activity.UserResetPasswordActivity;
import com.ixbenia.miguring.activity.UserVerCodeLoginActivity;
import com.ixbenia.miguring.activity.WindVaneListActivity;
import com.ixbenia.miguring.file.browser.BrowseFileActivity;
import com.ixbenia.miguring.model.NamedView;

/**
 * <p>Utility class for launching activity</p>
 */
public final class ActivityLauncher {
	
	/**
	 * <p>Start a screen by the codes of ActivityManager.gotoActivity; the login screen (27) is
	 * only known to openActivity</p>
	 */
	public static void launch(Context activity,int activityId,Bundle bundle,int requestCode,BasicActivityGroup actGroup){
		if(activityId == 27){
			openActivity(activity, activityId, bundle, requestCode, actGroup);
		}else{
			ActivityManager.gotoActivity(activity, activityId, bundle, requestCode, actGroup);
		}
	}
	
	/**
	 * <p>Try to start an activity and show it</p>
	 * @param requestCode >0 if activity result is needed or 0
	 * @param actGroup if not null, the activity is started inside this group
	 */
	public static void openActivity(Context activity,int activityId,Bundle bundle,int requestCode,BasicActivityGroup actGroup){
		
		Intent intent = new Intent();
		Class<?> clz = null;
		// Only the codes listed here resolve to a class, and these are the codes that launch and
		// checkCmwapLogin pass in.
		switch(activityId){
		case 4:
			clz = AlertToneListActivity.class;
			break;
		case 27:
			clz = UserLoginActivity.class;
			break;
		case 1:
			clz = UserRegisterActivity.class;
			break;
		case 26:
			clz = UserAccountInfoActivity.class;
			break;
		case 2:
			clz = MusicListActivity.class;
			break;
		case 3:
			clz = KeywordSearchActivity.class;
			break;
		case 5:
			clz = BrowseFileActivity.class;
			break;
		case 6:
			clz = CRBTListSetTimeActivity.class;
			break;
		case 7:
			clz = ChangeCRBTActivity.class;
			break;
		case 34:
			clz = SubscribeCRBTActivity.class;
			break;
		case 16:
			clz = ToneDetailActivity.class;
			break;
		case 28:
			clz = FeedBackActivity.class;
			break;
		case 29:
			clz = WindVaneListActivity.class;
			break;
		case 30:
			clz = FriendContactMainActivity.class;
			break;
		case 31:
			clz = GroupFriendActivity.class;
			break;
		case 32:
			clz = GroupCrbtSetActivity.class;
			break;
		case 33:
			clz = MyRingMainActivity.class;
			break;
		case 9:
			clz = UserResetPasswordActivity.class;
			break;
		case 8:
			clz = UserVerCodeLoginActivity.class;
			break;
		case 35:
			clz = AboutUsActivity.class;
			break;
		}
		
		intent.setClass(activity, clz);
		
		// The extras are copied before the branch, so the started screen sees them on both the
		// group path and the plain path.
		if(bundle != null){
			intent.putExtras(bundle);
		}
		
		if(actGroup != null){//指定了ActivityGroup
			// The hosting group travels with the intent as the "activityGroup" extra, so the
			// embedded screen can reach it.
			intent.putExtra("activityGroup", actGroup);
			
			// The class name is the id in the group's local activity manager, so each class has a
			// single record there. FLAG_ACTIVITY_CLEAR_TOP is added to the same intent, and the
			// returned Window's decor view becomes the group's content.
			Window window = actGroup.getLocalActivityManager().startActivity(clz.getName(), intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			
			final View view = window.getDecorView();
			String genViewName = clz.getName();
			NamedView nview = new NamedView(genViewName, view);
			// The entry is added before setContentView, so the top of activityStack always pairs
			// the class name with the view now on screen.
			actGroup.activityStack.add(nview);//压入栈
			actGroup.setContentView(view);
			
		}else{
			// A positive requestCode needs the context to be an Activity because of the cast. On
			// the group path requestCode is never used.
			if(requestCode > 0){
				((Activity)activity).startActivityForResult(intent, requestCode);
			}else{
				activity.startActivity(intent);
			}
		}
	}
}
