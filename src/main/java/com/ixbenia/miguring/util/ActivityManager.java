/*
 * Maps an integer screen code to an activity class and launches it, either as a normal Android
 * activity or embedded inside an activity group. The public int constants are the codes callers
 * pass as type. The single static gotoActivity method turns a code into a class through one switch
 * and copies the caller's Bundle into the Intent before it picks a launch path. When a
 * BasicActivityGroup is given, the group's local activity manager starts the screen and its decor
 * view is handed to the group; otherwise the Context starts it, asking for a result when
 * requestCode is positive. No state is kept between calls.
 */
package com.ixbenia.miguring.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixbenia.miguring.activity.AboutUsActivity;
import com.ixbenia.miguring.activity.ApplicationSettingActivity;
import com.ixbenia.miguring.activity.BasicActivityGroup;
import com.ixbenia.miguring.activity.DiyProduceActivity;
import com.ixbenia.miguring.activity.DownloadListFillperActivity;
import com.ixbenia.miguring.activity.ExtraFunctionIntroduceActivity;
import com.ixbenia.miguring.activity.FeedBackActivity;
import com.ixbenia.miguring.activity.FriendContactMainActivity;
import com.ixbenia.miguring.activity.FriendToneActivity;
import com.ixbenia.miguring.activity.GiveResultListActivity;
import com.ixbenia.miguring.activity.GiveToneActivity;
import com.ixbenia.miguring.activity.InputVerCodeActivity;
import com.ixbenia.miguring.activity.KeywordSearchActivity;
import com.ixbenia.miguring.activity.KeywordSearchResultActivity;
import com.ixbenia.miguring.activity.MatchListActivity;
import com.ixbenia.miguring.activity.MessageBoxActivity;
import com.ixbenia.miguring.activity.MusicBoxDetailActivity;
import com.ixbenia.miguring.activity.MyRingMainActivity;
import com.ixbenia.miguring.activity.MyRingSceneActivity;
import com.ixbenia.miguring.activity.RecordActivity;
import com.ixbenia.miguring.activity.ScenceSetActivity;
import com.ixbenia.miguring.activity.SelectAlertToneActivity;
import com.ixbenia.miguring.activity.SetAlertToneActivity;
import com.ixbenia.miguring.activity.ShakeActivity;
import com.ixbenia.miguring.activity.SubscribeCRBTActivity;
import com.ixbenia.miguring.activity.TagMusicListActivity;
import com.ixbenia.miguring.activity.ToneDetailActivity;
import com.ixbenia.miguring.activity.TopicMusicListActivity;
import com.ixbenia.miguring.activity.UpSucceedActivity;
import com.ixbenia.miguring.activity.UploadDiyRingToneActivity;
import com.ixbenia.miguring.activity.UseHelpActivity;
import com.ixbenia.miguring.activity.UserLikedMessageDetailActivity;
import com.ixbenia.miguring.activity.UserRegisterActivity;
import com.ixbenia.miguring.activity.UserResetNicknameActivity;
import com.ixbenia.miguring.activity.UserResetPasswordActivity;
import com.ixbenia.miguring.activity.UserVerCodeLoginActivity;
import com.ixbenia.miguring.activity.WebViewActivity;
import com.ixbenia.miguring.activity.WindVaneListActivity;
import com.ixbenia.miguring.activity.diy.DIYActivityMusicListActivity;
import com.ixbenia.miguring.activity.diy.DIYZoneMainActivity;
import com.ixbenia.miguring.activity.diy.DiyCommunityActivity;
import com.ixbenia.miguring.activity.diy.DiyMusicListActivity;
import com.ixbenia.miguring.activity.moreinfo.FriendContactActivity;
import com.ixbenia.miguring.activity.myring.DiyProduceActivityGroup;
import com.ixbenia.miguring.activity.myring.NewSubDiyMonthActivity;
import com.ixbenia.miguring.activity.myring.NewSubscribeCRBTActivity;
import com.ixbenia.miguring.activity.myring.NewUserVipUserActivity;
import com.ixbenia.miguring.activity.myring.PhoneBindActivity;
import com.ixbenia.miguring.activity.myring.UserAccountInfoActivity;
import com.ixbenia.miguring.activity.myring.UserUpgradeActivity;
import com.ixbenia.miguring.file.browser.BrowseFileActivity;
import com.ixbenia.miguring.manufacture.SelectEffectActivity;

/**
 * Holds only static members and no instance state, so callers use it through the class name.
 */
public class ActivityManager {

	/**
	 * Every code must differ from every other because gotoActivity uses them as case labels in one
	 * switch, and a duplicate value would not compile; the numbers are neither contiguous nor
	 * ordered, so a new code needs a value not already used anywhere in this list.
	 */
	public static final int ACTIVITY_REGISTER = 1;
	public static final int ACTIVITY_KEYWORD_SEARCH = 3;
	public static final int ACTIVITY_FILE_BROWSER = 5;
	public static final int ACTIVITY_USER_VER_CODE_LOGIN = 8;
	public static final int ACTIVITY_USER_RESET_PASSWORD = 9;
	public static final int ACTIVITY_MUSIC_BOX_DETAIL = 10;
	public static final int ACTIVITY_TONE_DETAIL = 16;
	public static final int ACTIVITY_USER_ACCOUNT_INFO = 26;
	public static final int ACTIVITY_FEEDBACK = 28;
	public static final int ACTIVITY_WIND_VANE = 29;
	public static final int ACTIVITY_FRIEND_CONTACT_MAIN = 30;
	public static final int ACTIVITY_MY_CAI_LING = 33;
	public static final int ACTIVITY_OPEN_CRBT = 34;
	public static final int ACTIVITY_ABOUT_US = 35;
	public static final int ACTIVITY_SET_ALERT_TONE = 36;
	public static final int ACTIVITY_FRIEND_TONE = 37;
	public static final int ACTIVITY_SHAKE = 97;
	public static final int ACTIVITY_UPSUCCEED = 96;
	public static final int ACTIVITY_GIVE_AWAY_SONG = 48;
	public static final int ACTIVITY_KEYWORD_SEARCH_RESULT = 49;
	public static final int ACTIVITY_GIVE_RESULT = 50;
	public static final int ACTIVITY_USE_HELP = 51;
	public static final int ACTIVITY_WEBVIEW = 52;
	public static final int ACTIVITY_USER_VIPMEMBER = 53;
	public static final int ACTIVITY_APPLICATION_SETTTING = 54;
	public static final int ACTIVITY_SCENE_CRBT_INTRODUCE_ACTICITY = 55;
	public static final int ACTIVITY_SCENE_SET = 56;
	public static final int ACTIVITY_USER_LIKED_MESSAGE_DETAIL = 57;
	public static final int ACTIVITY_TOPIC_MUSIC_LIST = 65;
	public static final int ACTIVITY_DOWNLOAD_MANAGER = 66;
	public static final int ACTIVITY_SELECT_EFFECT = 67;
	public static final int ACTIVITY_TAG_MUSIC_LIST = 68;
	public static final int ACTIVITY_RECORD = 69;
	public static final int ACTIVITY_MESSAGE_BOX = 71;
	public static final int ACTIVITY_UPLOAD_DIY_RINGTONE = 73;
	/**
	 * ACTIVITY_UPLOAD_MANAGER (80) and ACTIVITY_MYDIY_GROUP (99) both resolve to
	 * DiyProduceActivityGroup in gotoActivity, so either code opens the same screen.
	 */
	public static final int ACTIVITY_UPLOAD_MANAGER = 80;
	public static final int ACTIVITY_RESET_NICKNAME = 81;
	public static final int ACTIVITY_MYRING_SCENCE = 82;
	public static final int ACTIVITY_INPUT_VER_CODE = 85;
	public static final int ACTIVITY_DIY_ZONE = 86;
	/**
	 * In gotoActivity this code resolves to NewSubscribeCRBTActivity, the same class as
	 * ACTIVITY_Subscribe_CRBT (112), while ACTIVITY_NEW_SUB_DIY_MONTH (114) resolves to
	 * NewSubDiyMonthActivity.
	 */
	public static final int ACTIVITY_SUB_DIY_MONTH = 87;
	public static final int ACTIVITY_MYDIY = 98;
	public static final int ACTIVITY_MYDIY_GROUP = 99;
	public static final int ACTIVITY_DIY_MASTER = 101;
	public static final int ACTIVITY_DIY_SELECT_TONE = 103;
	public static final int ACTIVITY_USER_UPGRADE = 105;
	public static final int ACTIVITY_Subscribe_CRBT = 112;
	public static final int ACTIVITY_MATCH_LIST = 113;
	public static final int ACTIVITY_NEW_SUB_DIY_MONTH = 114;
	public static final int ACTIVITY_PHONE_BIND = 115;
	/**
	 * Opens FriendContactActivity from the moreinfo package, a different class from the
	 * FriendContactMainActivity opened by ACTIVITY_FRIEND_CONTACT_MAIN (30).
	 */
	public static final int ACTIVITY_FRIEND_CONTACT = 100;
	public static final int ACTIVITY_DIY_MUSIC_LIST = 102;
	public static final int ACTIVITY_DIY_MUSEICLIST = 104;

	/**
	 * For example, gotoActivity(activity, ACTIVITY_TONE_DETAIL, bundle, 0, null) selects
	 * ToneDetailActivity, copies the bundle into the Intent and calls startActivity, because 0 is
	 * not a positive request code; requestCode is ignored whenever a group is passed.
	 */
	public static void gotoActivity(Context context, int type,
			Bundle data, int requestCode,BasicActivityGroup basicActivityGroup) {
		// A null context returns before any Intent is built, so nothing is launched and no error
		// is raised.
		if(context == null)
			return;
		Intent intent = new Intent();
		// Callers must pass one of the codes declared above, since every launch path below uses
		// this class as the target.
		Class class1=null;
		// Only the target class is chosen here; extras and flags are added after the switch, so a
		// new screen needs just one case with an assignment and a break.
		switch (type) {

		case ACTIVITY_TONE_DETAIL:
			class1 = ToneDetailActivity.class;
			break;
		case ACTIVITY_REGISTER:
			class1 = UserRegisterActivity.class;
			break;
        case ACTIVITY_KEYWORD_SEARCH:
        	class1 = com.ixbenia.miguring.activity.KeywordSearchActivity.class;
        	break;
        case ACTIVITY_FILE_BROWSER:
        	class1 = BrowseFileActivity.class;
        	break;
        case ACTIVITY_USER_VER_CODE_LOGIN:
        	class1 = UserVerCodeLoginActivity.class;
        	break;
        case ACTIVITY_USER_RESET_PASSWORD:
        	class1 = UserResetPasswordActivity.class;;
        	break;
        case ACTIVITY_MUSIC_BOX_DETAIL:
        	class1 =  MusicBoxDetailActivity.class;
        	break;
        case ACTIVITY_USER_ACCOUNT_INFO:
        	class1 = UserAccountInfoActivity.class;
        	break;
        case ACTIVITY_FEEDBACK:
        	class1 = FeedBackActivity.class;
        	break;
        case ACTIVITY_WIND_VANE:
        	class1 = WindVaneListActivity.class;
        	break;
        case ACTIVITY_FRIEND_CONTACT_MAIN:
        	class1 = FriendContactMainActivity.class;
        	break;
        case ACTIVITY_MY_CAI_LING:
        	class1 = MyRingMainActivity.class;
        	break;
        case ACTIVITY_OPEN_CRBT:
        	class1 = SubscribeCRBTActivity.class;
        	break;
        case ACTIVITY_ABOUT_US:
        	class1 = AboutUsActivity.class;
        	break;
        case ACTIVITY_SET_ALERT_TONE:
        	class1 = SetAlertToneActivity.class;
        	break;
        case ACTIVITY_FRIEND_TONE:
        	class1 = FriendToneActivity.class;
        	break;
        case ACTIVITY_UPSUCCEED:
        	class1 = UpSucceedActivity.class;
        	break;
        case ACTIVITY_SHAKE:
        	class1 = ShakeActivity.class;
        	break;
        case ACTIVITY_GIVE_AWAY_SONG:
        	class1 = GiveToneActivity.class;
        	break;
        case ACTIVITY_KEYWORD_SEARCH_RESULT:
        	class1 = KeywordSearchResultActivity.class;
        	break;
        case ACTIVITY_GIVE_RESULT:
        	class1 = GiveResultListActivity.class;
        	break;
        case ACTIVITY_USE_HELP:
        	class1 = UseHelpActivity.class;
        	break;
        case ACTIVITY_WEBVIEW:
        	class1 = WebViewActivity.class;
        	break;	
        case ACTIVITY_USER_VIPMEMBER:
        	class1 = NewUserVipUserActivity.class;
        	break;	
        case ACTIVITY_APPLICATION_SETTTING:
        	class1 = ApplicationSettingActivity.class;
        	break;
        case ACTIVITY_SCENE_CRBT_INTRODUCE_ACTICITY:
        	class1 = ExtraFunctionIntroduceActivity.class;
        	break;
        case ACTIVITY_SCENE_SET:
        	class1 = ScenceSetActivity.class;
        	break;
        case ACTIVITY_USER_LIKED_MESSAGE_DETAIL:
        	class1 = UserLikedMessageDetailActivity.class;
        	break;
        case ACTIVITY_Subscribe_CRBT:
        	class1 = NewSubscribeCRBTActivity.class;
        	break;
        case ACTIVITY_TOPIC_MUSIC_LIST:
        	class1 = TopicMusicListActivity.class;
        	break;
        case ACTIVITY_DOWNLOAD_MANAGER:
        	class1 = DownloadListFillperActivity.class;
        	break;
        case ACTIVITY_SELECT_EFFECT:
        	class1 = SelectEffectActivity.class;
        	break;
        case ACTIVITY_TAG_MUSIC_LIST:
        	class1 = TagMusicListActivity.class;
        	break;
        case ACTIVITY_RECORD:
        	class1 = RecordActivity.class;
        	break;
        case ACTIVITY_MESSAGE_BOX:
        	class1 = MessageBoxActivity.class;
        	break;
        case ACTIVITY_UPLOAD_DIY_RINGTONE:
        	class1 = UploadDiyRingToneActivity.class;
        	break;
        case ACTIVITY_UPLOAD_MANAGER:
        	class1 = DiyProduceActivityGroup.class;
        	break;
        case ACTIVITY_RESET_NICKNAME:
        	class1 = UserResetNicknameActivity.class;
        	break;
        case ACTIVITY_MYRING_SCENCE:
        	class1 = MyRingSceneActivity.class;
        	break;
        case ACTIVITY_INPUT_VER_CODE:
        	class1 = InputVerCodeActivity.class;
        	break;
        case ACTIVITY_DIY_ZONE:
        	class1 = DIYZoneMainActivity.class;
        	break;
        case ACTIVITY_SUB_DIY_MONTH:
        	class1 = NewSubscribeCRBTActivity.class;
        	break;
        case ACTIVITY_MYDIY:
        	class1 = DiyProduceActivity.class;
        	break;
        case ACTIVITY_MYDIY_GROUP:
        	class1 = DiyProduceActivityGroup.class;
        	break;
        case ACTIVITY_FRIEND_CONTACT:
        	class1 = FriendContactActivity.class;
        	break;
        case ACTIVITY_DIY_MASTER:
        	class1 = DiyCommunityActivity.class;
        	break;
        case ACTIVITY_DIY_MUSIC_LIST:
        	class1 = DIYActivityMusicListActivity.class;
        	break;
        case ACTIVITY_DIY_SELECT_TONE:
        	class1 = SelectAlertToneActivity.class;
        	break;
        case ACTIVITY_DIY_MUSEICLIST:
        	class1 = DiyMusicListActivity.class;
        	break;
        case ACTIVITY_USER_UPGRADE:
        	class1 = UserUpgradeActivity.class;
        	break;
        case ACTIVITY_MATCH_LIST:
        	class1 = MatchListActivity.class;
        	break;
        case ACTIVITY_NEW_SUB_DIY_MONTH:
        	class1 = NewSubDiyMonthActivity.class;
        	break;
        case ACTIVITY_PHONE_BIND:
        	class1 = PhoneBindActivity.class;
        	break;
		}
		// Builds an explicit component from the caller's context and the chosen class.
		intent.setClass(context, class1);
		// A null Bundle is allowed and adds no extras; otherwise its keys are copied before the
		// group reference is added, so on the group path a caller key named "activityGroup" is
		// overwritten.
		if (data != null) {
			intent.putExtras(data);
		}

		if(basicActivityGroup != null){
			// The group is attached under the "activityGroup" key, where the started screen can
			// read it from its Intent.
			intent.putExtra("activityGroup", basicActivityGroup);
			// The class name serves as the embedded activity's id in the LocalActivityManager, and
			// CLEAR_TOP is added only on this path; the decor view of the returned Window is the
			// root view the group will show.
			View subWin = basicActivityGroup.getLocalActivityManager().startActivity(class1.getName(), intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			// The same class-name id is passed along with the view, so the group's record is keyed
			// the same way as the local activity manager's.
			basicActivityGroup.replaceView(class1.getName(), subWin);
		}else{
			if(context != null){
				// A positive requestCode requires context to be an Activity because of the cast;
				// for example, code 5 from an Activity comes back through that Activity's
				// onActivityResult with request code 5, while zero or negative codes use a plain
				// start.
				if(requestCode > 0 && intent != null){
					((Activity) context).startActivityForResult(intent, requestCode);
				}else{
					context.startActivity(intent);
				}	
			}
		}
	}
}
