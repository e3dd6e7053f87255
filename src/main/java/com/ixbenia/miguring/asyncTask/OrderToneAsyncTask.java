/*
 * Places a tone order off the UI thread and posts the outcome to the Handler given at
 * construction. Callers set the menu names and the playlist flag before execute, then pass tone
 * id, type, verify code, song and singer, plus optional minutes and a seventh value.
 * doInBackground stores these in fields that onPostExecute reads back for tracking. The reply is
 * tagged with "what" 26, and a "status" of "3000014" is also recorded through Track before the
 * message goes out.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.HashMap;
import java.util.Map;

public class OrderToneAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {

	private Handler mHandler;
	private String verifyCode;
	private String songName;
	private String singerName;
	private String firstMenuName;
	private String secondMenuName;
	private boolean addToPlayList;
	private String toneId;
	private String toneType;
	private String minuteStr;

	public OrderToneAsyncTask(Handler mHandler, Context mContext) {
		super(mContext);
		this.mHandler = mHandler;
	}

	public void setMenuName(String firstMenuName, String secondMenuName) {
		// Null names become empty strings; if this setter is never called, both fields reach
		// orderTone as null.
		this.firstMenuName = firstMenuName == null ? "" : firstMenuName;
		this.secondMenuName = secondMenuName == null ? "" : secondMenuName;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		// At least five params are required; fewer throw ArrayIndexOutOfBoundsException before any
		// request is made.
		toneId = params[0];
		toneType = params[1];
		verifyCode = params[2];
		this.songName = params[3];
		this.singerName = params[4];
		minuteStr = null;
		// 可选的第六个参数为分钟数，第七个参数为位置
		if (params.length >= 6) {
			minuteStr = params[5];
		}
		String fromLocalPlaylist = "0";
		// The seventh value is read only when exactly seven params arrive. With six, the minutes
		// are set but fromLocalPlaylist stays "0".
		if (params.length == 7) {
			fromLocalPlaylist = params[6];
		}

		mNetService = new LMNetworkService(mContext);
		if (MiguRingUtils.isEmpty(this.toneType))
			this.toneType = "GENERALTONE";
		int minuteInt = 0;
		// parseInt runs outside the try, so a non-empty minute string must be a decimal integer;
		// an empty or null string leaves 0.
		if (!MiguRingUtils.isEmpty(minuteStr))
			minuteInt = Integer.parseInt(minuteStr);
		Bundle b = null;
		try {
			System.out.println("minutes + "+minuteStr);
			b = mNetService.orderTone(this.toneId, this.toneType, this.verifyCode, this.firstMenuName, secondMenuName, this.songName, this.singerName,
					this.addToPlayList,minuteInt,fromLocalPlaylist);
			b.putInt("what", 26);
		} catch (Exception e) {
			// A thrown request, or a null reply that makes putInt fail, is replaced by
			// doException's bundle for code 26.
			b = doException(e, 26);
		}

		return b;
	}

	public void setAddToPlayList(boolean flag) {
		this.addToPlayList = flag;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (isCancelled())
			return;

		// result是个值。这个Handler就是Activity中重写的Handler，
		// 在AsyncTask下载完网络数据后mHandler向Activity发送一个消息。
		// 这个消息里携带着AsyncTask的下载返回的数据result
		Message msg = mHandler.obtainMessage();
		msg.what = result.getInt("what");
		msg.setData(result);
		
		// 状态码为3000014时上报订购事件
		if (result.getString("status") != null && result.getString("status").equals("3000014") ) {
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("toneId", toneId);
			mapParams.put("verifyCode", this.verifyCode);
			mapParams.put("songName", songName);
			mapParams.put("singerName", singerName);
			mapParams.put("minuteStr", minuteStr);
			
			Track.onKVEvent(mContext, Constants.ORDER_TONE, toneType, mapParams, "", "", "", "", "", "");
		}
		msg.sendToTarget();
	}
}
