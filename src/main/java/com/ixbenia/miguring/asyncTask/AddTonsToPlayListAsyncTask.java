/*
 * Adds a list of ring tones to the play list for a time window, off the main thread, and hands the
 * outcome to a Handler. The caller must call setCrbtList before execute, because doInBackground
 * reads the tone list and the two time bounds from the fields it sets. The network result or the
 * exception bundle from doException always carries a "what" code, and onPostExecute copies that
 * code onto the message it sends.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.net.LMNetworkService;

import java.util.ArrayList;

/**
 * 添加铃声到播放列表中
 * */
public class AddTonsToPlayListAsyncTask extends
		BasicAsyncTask<String, Integer, Bundle> {

	private Handler handler;

	private ArrayList<ColorRingModel> setToneList;
	/**
	 * Start time at index 0, end time at index 1; the list must hold at least two entries, or
	 * doInBackground throws outside its try block.
	 */
	private ArrayList<String> timeList;

	public AddTonsToPlayListAsyncTask(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}
	public void setCrbtList(ArrayList<ColorRingModel> crbtList , ArrayList<String> timeList) {
        setToneList = crbtList;
        this.timeList = timeList;
    }

	@Override
	protected Bundle doInBackground(String... params) {
		
		String startTime = "";
		// A null or empty bound falls back to the full day, so a list of two empty strings gives
		// 00:00:00 to 23:59:59.
		if(timeList.get(0) != null && !timeList.get(0).equals(""))
			startTime = timeList.get(0);
		else
			startTime = "00:00:00";
		
		String endTime = "";
		if(timeList.get(1) != null && !timeList.get(1).equals(""))
			endTime = timeList.get(1);
		else
			endTime = "23:59:59";

		// Stored in the inherited field so that stopTask can cancel this request while it runs.
		mNetService = new LMNetworkService(mContext);
		Bundle bundle;
		try {
			bundle = mNetService.addTonesToPlayList(setToneList ,  startTime,  endTime);
            bundle.putInt("what", 24);
		} catch (Exception e) {
			// doException may replace "what" 24 with another code; "asytaskKey" still holds 24.
			bundle = doException(e, 24);
		}
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			Message msg = handler.obtainMessage();
			// Read from the bundle, not fixed, so error codes set by doException reach the handler
			// as they are.
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}

}
