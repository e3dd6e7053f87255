/*
 * Fetches a page of songs for a tag in the background and hands the resulting Bundle to a Handler
 * as a Message whose what code is read from that bundle.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

public class SearchSongByTagIdAsyncTask extends BasicAsyncTask<String, Integer, Bundle>{
	private Handler mHandler;
	public SearchSongByTagIdAsyncTask(Context context, Handler handler){
		super(context);
		mHandler = handler;
	}
	
	@Override
	protected Bundle doInBackground(String... params) {
		Bundle bundle = null;
		// Expects exactly four strings, in the order tag ID, order type, servicesDiy and page
		// index; any other count leaves the result null.
		if(null != params && 4 == params.length){
			String tagId = params[0];
			String ordertype = params[1];
			String servicesDiy = params[2];
			String pageIndex = params[3];
			
			// A network ID of "02" sets the isCmwap flag passed with the request.
			boolean isCmwap = "02".equals(MiguRingUtils.getNetWorkID(mContext));
			if(null == mNetService)
				mNetService = new LMNetworkService(mContext);
			try {
				// Null arguments become empty strings, the page index defaults to "0", and the
				// page size is fixed at "10".
				bundle = mNetService.searchSongByTagId(mContext, null == tagId ? "" : tagId, 
						null == ordertype ? "" : ordertype, 
						null == servicesDiy ? "" : servicesDiy,
						null == pageIndex ? "0" : pageIndex,
						"10",
						isCmwap);
				bundle.putInt("what", 77);
			} catch (Exception e) {
				// doException builds the bundle with the same code 77, so the handler gets one
				// message code for both success and failure.
				bundle = doException(e, 77);
			}
		}
		return bundle;
	}
	
	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
    	if(!isCancelled()){
	    	Message msg = mHandler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
    	}
	}
}
