/*
 * Looks up user info for a phone number on a background thread and posts the result to the
 * Handler. The constructor flag tells queryUserInfo whether the number is the user's own. A null
 * number skips the request and returns null, which onPostExecute treats as nothing to send.
 * Otherwise the bundle is tagged "what" 50 or comes from doException for 50.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

/**
 * 获取用户信息（通过手机号码）的异步数据处理类
 * <p>入口参数：手机号码、</p>
 * <p>出口参数：用户信息数据</p>
 * 
 */
public class QueryUserInfoAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {
	private Handler mHandler;// 用于向用户主界面更新数据
	private boolean isQueryUserSelf = false; // 标记是否是查询自己的信息

	public QueryUserInfoAsyncTask(Context context, Handler handler, boolean isSelf) {
		super(context);
		this.mHandler = handler;
		this.isQueryUserSelf = isSelf;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		// 这里查询就是得到真正的网络数据的地方了，b就是返回的返回数据。
		// 剩下的就是在onPostExecute中用到这个b，如何处理更新你的UI。
		String phoneNumbers = params[0];
		
		Bundle bundle = null;
		// A null first param returns a null bundle, so the handler gets no message at all for this
		// call.
		if (phoneNumbers != null) {
			mNetService = new LMNetworkService(mContext);
			try {
				bundle = mNetService.queryUserInfo(phoneNumbers, isQueryUserSelf);
				bundle.putInt("what", 50);
			} catch (Exception e) {
				bundle = doException(e, 50);
			}
		}

		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		
		// The guards run in this order before any Message is built: a null result, a cancelled
		// task, then a missing handler each end the method silently.
		if (null == result) return;
		if(isCancelled()) return;
		if (null == mHandler) return;
		
		// result是个值。这个Handler就是Activity中重写的Handler，
		// 在AsyncTask下载完网络数据后mHandler向Activity发送一个消息。
		// 这个消息里携带着AsyncTask的下载返回的数据result
		Message msg = new Message();
		msg.what = result.getInt("what");
		msg.setData(result);
		mHandler.sendMessage(msg);
	}
}
