/*
 * Moves pending friend order notifications from the local database into the shared
 * Constants.friendsOrderToneMap, then empties the table. The map is created lazily as a
 * ConcurrentHashMap and is keyed by friend. Each friend's set from the database is merged into any
 * set already held. Unless the task was cancelled, the Handler then receives
 * READ_ORDER_NOTIFICATION_MESSAGE with arg1 1 when the database held nothing and 0 otherwise.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.db.OrderNotificationDBAdapter;
import com.ixbenia.miguring.model.MessageOrder;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ReadOrderNotificationDbAsyncTask extends AsyncTask<String, Integer, Boolean> {
	
	private Context context;
	private Handler mHandler;
	
	/**
	 * Set on the background thread and read in onPostExecute. This is safe because AsyncTask runs
	 * onPostExecute only after doInBackground returns.
	 */
	private boolean dataIsEmpty = false;
	
	public static final int READ_ORDER_NOTIFICATION_MESSAGE = 101;
	
	public ReadOrderNotificationDbAsyncTask(Context context, Handler handler) {
		this.context = context;
		this.mHandler = handler;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		
		OrderNotificationDBAdapter mOderNotificationDBAdapter = new OrderNotificationDBAdapter(context);
		mOderNotificationDBAdapter.open();
		
		Map<String, Set<MessageOrder>> map = mOderNotificationDBAdapter.queryFriendsOrderToneInfo();
		
		// Both a null map and an empty map count as empty, so arg1 will be 1 in either case.
		dataIsEmpty = (null == map || map.isEmpty());
		
		if (null == Constants.friendsOrderToneMap) {
			Constants.friendsOrderToneMap = new ConcurrentHashMap<String, Set<MessageOrder>>();
		}
		
		if (null != map && !map.isEmpty()) {//数据库中某个好友出现多条记录，则合并成同一好友的
			for (String friend : map.keySet()) {
				// The cancellation check is made for each friend. Friends already merged stay in
				// the shared map even when the loop stops early.
				if (isCancelled()) return false;
				if (MiguRingUtils.isEmpty(friend)) continue;
				
				// For a friend already present, the new entries are added into the existing set,
				// with duplicates collapsed by MessageOrder's equals and hashCode. For example, a
				// stored {m1} merged with {m1, m2} gives {m1, m2}. A new friend takes the database
				// set as is.
				if (Constants.friendsOrderToneMap.containsKey(friend)) {
					Set<MessageOrder> mOderToneSet = Constants.friendsOrderToneMap.get(friend);
					if (null == mOderToneSet) {
						mOderToneSet = new HashSet<MessageOrder>();
					}
					mOderToneSet.addAll(map.get(friend));
					Constants.friendsOrderToneMap.put(friend, mOderToneSet);
				} else {
					Constants.friendsOrderToneMap.put(friend, map.get(friend));
				}
			}
			
			map.clear();
		}
		
		// Deletion comes after the merge and after this check, so a cancelled run keeps its rows
		// for the next read instead of losing them.
		if(isCancelled()) return false;
		
		//清空数据库
		mOderNotificationDBAdapter.deleteAllData();
		
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// A false result, which means cancelled, sends no message; the handler may also be null.
		if (null != mHandler && result) {
		   	Message mMessage = mHandler.obtainMessage();
		   	mMessage.what = READ_ORDER_NOTIFICATION_MESSAGE;
		   	mMessage.arg1 = dataIsEmpty ? 1 : 0;
		   	mMessage.sendToTarget();
		}
	}
}
