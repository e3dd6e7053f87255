/*
 * Fetches the recommendation and ad picture-wall JSON for a screen density and delivers the parsed
 * Bundle to the Handler. Callers may set the user model, ads version and issue id before execute;
 * they are passed to queryJsonPicWall as they stand. A non-null reply is parsed by
 * LMNetworkJsonAnalyse into the bundle. The raw string is also stored under "queryPicWall_result",
 * and "what" is 154. Any exception becomes doException's bundle for 154.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.net.LMNetworkJsonAnalyse;
import com.ixbenia.miguring.net.LMNetworkService;

/**
 * 获取推荐及广告图片信息的异步数据处理类
 * <p>入口参数：屏幕密度</p>
 * <p>出口参数：解析后的图片墙数据</p>
 *
 */
public class RecommendAsyncTask extends BasicAsyncTask<Float, String, Bundle> {
	private UserModel userModel;
	/**
	 * Holds the raw JSON from the last run. onPostExecute's parameter has the same name and hides
	 * this field there.
	 */
	private String result;
	private int adsVersion;//广告数据版本
	private String currentIssueId;
	public UserModel getUserModel() {
		return userModel;
	}

	public void setUserModel(UserModel userModel) {
		this.userModel = userModel;
	}

	private Handler mHandler;//用于向用户主界面更新数据的
	private int mType;//要处理的类型

	

	public RecommendAsyncTask(Context context, Handler handler) {
		super(context);
		mHandler = handler;		
	}

	@Override
	protected Bundle doInBackground(Float... params) {
		// 这里queryJsonPicWall就是得到真正的网络数据的地方了，bundle就是返回的返回数据。
		// 剩下的就是在onPostExecute中用到这个bundle，如何处理更新你的UI。
		float density = params[0];

		// A null reply leaves this empty bundle in place, so the handler still gets "what" 154 and
		// a null "queryPicWall_result".
		Bundle bundle = new Bundle();
		LMNetworkService lmNetworkService = new LMNetworkService(mContext);
		try {
			result = lmNetworkService.queryJsonPicWall(density, adsVersion, currentIssueId, userModel);
			if(result != null){
				LMNetworkJsonAnalyse jsonAnalyse = new LMNetworkJsonAnalyse();
				bundle = jsonAnalyse.analysequeryPicWallJson(result);
				
			}
			
			
			// If the JSON parser returns null, this putInt throws and the catch swaps in
			// doException's bundle.
			bundle.putInt("what", 154);
			bundle.putString("queryPicWall_result", result);
		
		} catch (Exception e) {
			bundle = doException(e, 154);
		}
		
		return bundle;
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
		// what is fixed at 154 rather than read from the bundle, so failure bundles go to the same
		// handler case.
		msg.what = 154;
		msg.setData(result);
		msg.sendToTarget();	
	}

	public int getAdsVersion() {
		return adsVersion;
	}

	public void setAdsVersion(int version) {
		this.adsVersion = version;
	}
	
	public String getCurrentIssueId() {
		return currentIssueId;
	}

	public void setCurrentIssueId(String issueId) {
		this.currentIssueId = issueId;
	}

}
