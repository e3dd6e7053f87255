/*
 * Applies for a DIY entry on the server in the background and posts the outcome to a Handler as
 * message 259. doInBackground reads the tone id, chart name and user model, so setCrbtId,
 * setChartName and setUserModel must be called before execute; the float parameters are ignored.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.net.LMNetworkJsonAnalyse;
import com.ixbenia.miguring.net.LMNetworkService;

public class JoinDiyAsyncTask extends BasicAsyncTask<Float, String, Bundle> {

	private Handler mHandler;
	private UserModel userModel;
	private String crbtId; //彩铃id
	private String chartName;//图库名
	private String result;

	public JoinDiyAsyncTask(Context context, Handler handler) {
		super(context);
		mHandler = handler;
	}

	@Override
	protected Bundle doInBackground(Float... params) {
		// Starts empty so that a null response still yields a bundle, holding code 259 and a null
		// raw result.
		Bundle bundle = new Bundle();
		LMNetworkService lmNetworkService = new LMNetworkService(mContext);
		try {
			result = lmNetworkService.queryJsonDiyApply( crbtId,chartName, userModel);
			if (result != null) {
				LMNetworkJsonAnalyse analyse = new LMNetworkJsonAnalyse();
				// The parsed bundle replaces the empty one, and the raw JSON is added to it below.
				bundle = analyse.analysequeryJoinDiyJson(result);
			}
			bundle.putInt("what", 259);
			bundle.putString("queryPicWall_result", result);
		} catch (Exception e) {
			// Any exception, parsing included, discards what was built so far and returns
			// doException's bundle for code 259 instead.
			bundle = doException(e, 259);
		}
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		// A cancelled task sends no message.
		if (!this.isCancelled()) {
			Message msg = mHandler.obtainMessage();
			msg.what = 259;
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

	public String getCrbtId() {
		return crbtId;
	}

	public void setCrbtId(String crbtId) {
		this.crbtId = crbtId;
	}

	public String getChartName() {
		return chartName;
	}

	public void setChartName(String chartName) {
		this.chartName = chartName;
	}
}
