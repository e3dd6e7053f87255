/*
 * Fetches the list of track category tags on a background thread, parses the JSON reply into a
 * Bundle, and posts it to the handler as message 155. The request is built from tagsVersion and
 * userModel, so both setters should be called before execute. The varargs params are not read.
 * mType is kept only as a value that callers can set and read back.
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
 * 铃音搜索页，查询曲目分类列表。
 * 
 * 
 * 
 */
public class RingLibraryClassifyAsyncTask extends
		BasicAsyncTask<Float, String, Bundle> {

	private String result;
	private Handler mHandler;
	private UserModel userModel;
	private String tagsVersion;
	// 用以区分类型的参数
	private int mType;

	public RingLibraryClassifyAsyncTask(Context context, Handler handler) {
		super(context);
		mHandler = handler;
	}

	@Override
	protected Bundle doInBackground(Float... params) {
		Bundle bundle = new Bundle();
		LMNetworkService lmNetService = new LMNetworkService(mContext);
		try {
			// The server is sent the caller's tagsVersion along with the user model.
			result = lmNetService.queryTagNameList(tagsVersion, userModel);
			// A null reply skips parsing; the empty bundle still gets the code 155 and a null
			// raw-result entry.
			if (result != null) {
				LMNetworkJsonAnalyse jsonAnaly = new LMNetworkJsonAnalyse();
				bundle = jsonAnaly.analyseClassifyData(result);
			}
			bundle.putInt("what", 155);
			bundle.putString("queryTagNameList_result", result);
		} catch (Exception e) {
			// Request and parse failures both end up here, and the failure bundle from doException
			// is tagged with the same code 155.
			bundle = doException(e, 155);
		}
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		// Cancelled tasks post nothing; otherwise message 155 always carries the bundle built
		// above.
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			msg.what = 155;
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

	public String getTagsVersion() {
		return tagsVersion;
	}

	public int getmType() {
		return mType;
	}

	public void setTagsVersion(String tagsVersion) {
		this.tagsVersion = tagsVersion;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}
}
