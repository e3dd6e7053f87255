/*
 * Fetches one page of keyword search results off the UI thread and posts the bundle to the
 * Handler, with the keyword as the message object. execute needs at least two integers: the page
 * number first, then the page size.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.net.LMNetworkService;

import java.util.HashMap;
import java.util.Map;

public class KeywordSearchAsyncTask extends BasicAsyncTask<Integer, Integer, Bundle>{
	private Handler mHandler;
	private String keyword;
	
	public KeywordSearchAsyncTask(Context context, Handler handler,String keyword){
		super(context);
		mHandler = handler;
		this.keyword = keyword;
	}

	@Override
	protected Bundle doInBackground(Integer... params) {
		int page = params[0];
		int perPageCount = params[1];
		
		Bundle bundle;
		mNetService = new LMNetworkService(mContext);
		try {
			bundle = mNetService.keywordSearch(keyword, page, perPageCount);
			bundle.putInt("what", 21);
		} catch (Exception e) {
			bundle = doException(e, 21);
		}
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			// The message code is read back from the bundle's "what" entry, which is 21 on
			// success.
			msg.what = result.getInt("what");
			msg.obj = keyword;
			msg.setData(result);
			msg.sendToTarget();
			// Only a reply whose "page" string is "0" calls the tracking method with the SEARCH
			// constant and a map holding the keyword. A missing page value fails the null check
			// and skips it.
			if(result.getString("page")!=null&&result.getString("page").equals("0")){
				Map<String,String>infos=new HashMap<String, String>();
				infos.put("keyword", keyword);
				Track.onKVEvent(mContext, Constants.SEARCH, "", infos, "", "", "", "", "", "");
			}
		}
	}
}
