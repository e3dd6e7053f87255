/*
 * Receives the bubble-to-main-tab broadcast and copies its tone list and ring settings into the
 * shared UserProfile. The tones are indexed by id, then split into used and unused id lists
 * according to their play-list flag. After that the user model is saved through MiguRingUtils, and
 * the stored tones are printed for debugging.
 */
package com.ixbenia.miguring.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BubbleToMainTabReceiver extends BroadcastReceiver {

	public static final String BUBBLE_TO_MAINNEW = "android.intent.action.bubble_to_main";

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (BUBBLE_TO_MAINNEW.equals(action)) {
			MiguRingUtils.print("dev + receive bubble to maintab ");
			Bundle bundle = intent.getExtras();
			// The profile is rebuilt from this intent's extras before anything reads it back for
			// the debug output below.
			saveBundleToUserModelProfile(bundle, context);
			
			// debug output of the stored tone list
			Map<String, ColorRingModel> map = UserProfile.getInstance().getCRBTDataMap();
			List<String> songlist = UserProfile.getInstance().getCRBTusedList();
			UserProfile.getInstance().getCRBTunusedList();
			for(String i:songlist){
				MiguRingUtils.print("dev tonelist : "+i+" model :"+map.get(i).getToneName());
			}
			
			
		}

	}

	public void saveBundleToUserModelProfile(Bundle bundle,Context context) {
		
		// A bundle without "resultList" leaves the profile unchanged; only a present list, even an
		// empty one, replaces the stored map and both id lists.
		ArrayList<ColorRingModel> list = bundle.getParcelableArrayList("resultList");
		if(list!=null){
			if (UserProfile.getInstance().getUserModel() == null) {
				UserProfile.getInstance().setUserModel(new UserModel());
			}
			UserProfile.getInstance().getCRBTDataMap().clear();
			UserProfile.getInstance().getCRBTusedList().clear();
			UserProfile.getInstance().getCRBTunusedList().clear();
			
			// Tones with an empty id are dropped. A repeated id overwrites its map entry but is
			// appended to a list again, so for ids a, b, a the used or unused list holds three
			// entries while the map holds two.
			for (ColorRingModel model : list) {
				String crbtId = model.getCrbtId();
				if (!MiguRingUtils.isEmpty(crbtId)) {
					UserProfile.getInstance().getCRBTDataMap().put(crbtId, model);
					if (model.isInPlayList()) { // 是否在播放列表
						UserProfile.getInstance().getCRBTusedList().add(crbtId);
					} else {
						UserProfile.getInstance().getCRBTunusedList().add(crbtId);
					}
				}
			}

			String myringType = bundle.getString("myring_type");
			bundle.getString("countDownInSecond");
			int loopType = bundle.getInt("loopType");
			if ("sceneToneList".equals(myringType)) {
				//情景铃声
				UserProfile.getInstance().getUserModel().setMyringType("sceneToneList");
			}else if("toneList".equals(myringType)){
				//普通铃声
				UserProfile.getInstance().getUserModel().setMyringType("toneList");

			}
			// Whatever "myring_type" the bundle carried is stored, null or unrecognised values
			// included, and loopType defaults to 0 when the extra is absent.
			UserProfile.getInstance().getUserModel().setMyringType(myringType);
			UserProfile.getInstance().getUserModel().setLoopType(loopType);
			System.out.println("devhh + :"+loopType);
			UserProfile.getInstance().setIsCrbrEmpty(false);
			MiguRingUtils.saveUserModel(context,
					null);
		}
		
	}


}
