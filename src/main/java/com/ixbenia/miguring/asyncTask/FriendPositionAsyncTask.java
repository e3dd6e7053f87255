/*
 * Finds, on a background thread, the index of the contact whose phone number equals
 * Constants.newestFriendPhoneNo. It searches either the CMCC-only or the full contact list,
 * depending on params[0]. It then posts the index to the Handler as arg1 of a
 * FRIEND_POSITION_VALUE message.
 */
package com.ixbenia.miguring.asyncTask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendPositionAsyncTask extends AsyncTask<Boolean, Integer, Integer>{

	public static final int FRIEND_POSITION_VALUE = 102;
	private Handler mHandler;
	
	public FriendPositionAsyncTask(Handler handler){
		this.mHandler = handler;
	}
	
	@Override
	protected Integer doInBackground(Boolean... params) {
		// -1 is returned when there is no newest friend, no contact matches, or the task is
		// cancelled before a match.
		int startPosition = -1;
		boolean isShowCmccFriend = params[0];
		// The search runs over a new list filled from the shared one, so its elements are fixed
		// when the copy is made.
		List<ContactModel> contactLists = new ArrayList<ContactModel>();
		if(isShowCmccFriend){
			contactLists.addAll(Constants.contactListCmcc);
		}else{
			contactLists.addAll(Constants.contactListAll);
		}
		//取得新好友的坐标
		for(int i = 0; i < contactLists.size(); i++){
			if(isCancelled()){
				break;
			}
			ContactModel model = contactLists.get(i);
			if(!MiguRingUtils.isEmpty(Constants.newestFriendPhoneNo) &&
					Constants.newestFriendPhoneNo.equals(model.getPhoneNumber())){
				startPosition = i;
				break;
			}
		}
		return startPosition;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// A null Handler or a cancelled task posts nothing.
		if(!isCancelled() && mHandler != null){
			Message msg = mHandler.obtainMessage();
			msg.what = FRIEND_POSITION_VALUE;
			msg.arg1 = result;
			msg.sendToTarget();
		}
	}
}
