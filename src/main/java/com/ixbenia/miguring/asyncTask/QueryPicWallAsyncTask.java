/*
 * Loads picture-wall ad data for a screen density and delivers it to the Handler. Callers may set
 * adsVersion and currentIssueId before execute; otherwise 0 and null are sent. The type from the
 * constructor and the shared location values in Constants are passed along unchanged to
 * queryPicWall. The reply is tagged "what" 6, and failures become doException's bundle for 6.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.net.LMNetworkService;

public class QueryPicWallAsyncTask extends BasicAsyncTask<Float, Integer, Bundle> {

	private Handler mHandler;//用于向用户主界面更新数据的
	private int mType;//要处理的类型
	private int adsVersion;//广告数据版本
	private String currentIssueId;

	public QueryPicWallAsyncTask(Context context, Handler handler, int type) {
		super(context);
		this.mHandler = handler;
		this.mType = type;
	}

	@Override
	protected Bundle doInBackground(Float... params) {

		// This catches only an explicit null array. A call with no arguments gives an empty array,
		// and reading params[0] then throws ArrayIndexOutOfBoundsException.
		if (params == null) {
			throw new IllegalStateException("获取广告信息：传入的参数不能为空！");
		}
		
		// 这里queryPicWall就是得到真正的网络数据的地方了，b就是返回的返回数据。
		// 剩下的就是在onPostExecute中用到这个b，如何处理更新你的UI。
		float density = params[0];

		mNetService = new LMNetworkService(mContext);
		Bundle b = null;
		try {
			// The Constants location fields are read at the time this runs on the background
			// thread, not when the task is created.
			b = mNetService.queryPicWall(density, adsVersion, currentIssueId,
					Constants.locationSucc, Constants.latitude,
					Constants.longitude, mType);
			b.putInt("what", 6);
		} catch (Exception e) {
			b = doException(e, 6);
		}
		return b;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if(isCancelled())
			return;
		
		// result是个值。这个Handler就是Activity中重写的Handler，
		// 在AsyncTask下载完网络数据后mHandler向Activity发送一个消息。
		// 这个消息里携带着AsyncTask的下载返回的数据result
		Message msg = mHandler.obtainMessage();
		msg.what = result.getInt("what");
		msg.setData(result);
		msg.sendToTarget();
	}

	/**
	 * Must be called before execute to affect the request, because doInBackground reads the field
	 * only once.
	 */
	public void setAdsVersion(int version) {
		this.adsVersion = version;
	}
	
	public void setCurrentIssueId(String issueId) {
		this.currentIssueId = issueId;
	}
}
