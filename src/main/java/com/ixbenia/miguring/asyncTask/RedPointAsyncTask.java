/*
 * Fetches red-point notification data in the background and delivers it to the caller's Handler as
 * message 159. The caller sets the user model and the four wallpaper version and issue values,
 * plus the discovery time, through the setters before calling execute. doInBackground passes those
 * fields to the network service and parses the JSON reply into a Bundle. onPostExecute then posts
 * that Bundle unless the task was cancelled.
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
 * 获取红点提示信息AsyncTask
 *
 *
 */
public class RedPointAsyncTask extends BasicAsyncTask<String, String, Bundle> {
	private String result;
	private Handler mHandler;
	private UserModel userModel;
	// 首页彩铃壁纸版本号
	private String picWallVersion;
	// 首页彩铃壁纸IssueId
	private String picWallIssueId;
	// DIY彩铃壁纸版本号
	private String diyWallVersion;
	// DIY彩铃壁纸IssueId
	private String diyWallIssueId;
	// 用户发现页面最后浏览时间
	private String discoveryLastTime;

	/**
	 * 构造函数
	 */
	public RedPointAsyncTask(Context context, Handler handler) {
		super(context);
		mHandler = handler;
	}

	/**
	 * AsyncTask特有的方法，后台任务，完成主要的任务。
	 */

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle bundle = new Bundle();
		LMNetworkService lmNetService = new LMNetworkService(mContext);
		try {
			// The request is built only from the fields set through the setters; the varargs
			// params are ignored.
			result = lmNetService.redPointgetJsonMethod(picWallVersion,picWallIssueId, diyWallVersion,diyWallIssueId, discoveryLastTime, userModel);
			// When the service returns null, the bundle stays empty but still gets the "what" code
			// and a null "red_point" entry.
			if (result != null) {
				LMNetworkJsonAnalyse jsonAnaly = new LMNetworkJsonAnalyse();
				bundle = jsonAnaly.analyRedPointJson(result);
			}
			bundle.putInt("what", 159);
			bundle.putString("red_point", result);
		} catch (Exception e) {
			// Any exception from the request or the parsing replaces the bundle with the failure
			// bundle from the inherited doException, tagged with 159.
			bundle = doException(e, 159);
		}
		return bundle;
	}

	/**
	 * 主要是更新UI
	 */
	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		// A cancelled task sends nothing, so the handler gets no message at all.
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			msg.what = 159;
			msg.setData(result);
			msg.sendToTarget();
		}
	}
	public UserModel getUserModel() {
		return userModel;
	}

	public void setUserModel(UserModel userModel) {
		this.userModel = userModel;
	}

	public String getPicWallVersion() {
		return picWallVersion;
	}

	public void setPicWallVersion(String picWallVersion) {
		this.picWallVersion = picWallVersion;
	}

	public String getPicWallIssueId() {
		return picWallIssueId;
	}

	public void setPicWallIssueId(String picWallIssueId) {
		this.picWallIssueId = picWallIssueId;
	}

	public String getDiyWallVersion() {
		return diyWallVersion;
	}

	public void setDiyWallVersion(String diyWallVersion) {
		this.diyWallVersion = diyWallVersion;
	}

	public String getDiyWallIssueId() {
		return diyWallIssueId;
	}

	public void setDiyWallIssueId(String diyWallIssueId) {
		this.diyWallIssueId = diyWallIssueId;
	}

	public String getDiscoveryLastTime() {
		return discoveryLastTime;
	}

	public void setDiscoveryLastTime(String discoveryLastTime) {
		this.discoveryLastTime = discoveryLastTime;
	}

}
