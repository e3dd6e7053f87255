/*
 * Fetches search keyword suggestions for a prefix from LMNetworkService in the background and
 * posts them to the Handler, tagged "what" 59.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

/**
 * 获取搜关键字索提示列表
 * 
 */
public class GetSearchKeywordListAsyncTask extends
		BasicAsyncTask<String, Integer, Bundle> {

	private Handler mHandler;

	/**
	 * 构造函数
	 * 
	 * @param handler
	 */
	public GetSearchKeywordListAsyncTask(Handler handler, Context context) {
		super(context);
		mHandler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {

		String keywordPre = params[0];
		Bundle bundle = null;
		// An empty prefix skips the request and returns null, which onPostExecute treats as
		// nothing to post.
		if (!MiguRingUtils.isEmpty(keywordPre)) {
			// Created lazily and reused if the base class already holds one.
			if (mNetService == null) {
				mNetService = new LMNetworkService(mContext);
			}
			try {
				bundle = mNetService.getSearchKeywordListByPre(mContext,
						keywordPre);
				bundle.putInt("what", 59);
				// Echoes the prefix into the result so the receiver can tell which request it
				// answers.
				bundle.putString("keywordPre", keywordPre);
			} catch (Exception e) {
				bundle = doException(e, 59);
			}
		}

		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (result != null) {
			if (!isCancelled()) {
				Message msg = mHandler.obtainMessage();
				msg.what = result.getInt("what");
				msg.setData(result);
				msg.sendToTarget();
			}
		}
	}

}
