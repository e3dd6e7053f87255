/*
 * Downloads the tag library from LMNetworkService in the background, passing the known tag version
 * and whether the current network is cmwap. It posts the result Bundle, tagged "what" 76, to the
 * Handler unless the task was cancelled.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

/**
 * 获取标签库
 * 
 */
public class GetTagNameListAsyncTask extends
		BasicAsyncTask<Integer, Integer, Bundle> {

	private Handler mHandler;

	public GetTagNameListAsyncTask(Context context, Handler handler) {
		super(context);
		mHandler = handler;

	}

	@Override
	protected Bundle doInBackground(Integer... params) {

		Bundle bundle;
		// Defaults to version 0 when no parameter is passed.
		int tagVersion = 0;
		if (params != null && params.length > 0) {
			tagVersion = params[0].intValue();
		}

		String netType = MiguRingUtils.getNetWorkID(mContext);
		boolean isCmwap = false;
		// "02" 表示 cmwap 网络
		if ("02".equals(netType)) {
			isCmwap = true;
		}
		// Created lazily and reused if the base class already holds one.
		if (mNetService == null) {
			mNetService = new LMNetworkService(mContext);
		}
		try {
			bundle = mNetService.getTagNameList(mContext, isCmwap, tagVersion);
			bundle.putInt("what", 76);
		} catch (Exception e) {
			bundle = doException(e, 76);
		}

		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}

}
