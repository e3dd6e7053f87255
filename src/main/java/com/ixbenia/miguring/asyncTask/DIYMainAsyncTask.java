/*
 * Fetches the DIY main page JSON in the background, parses it into a Bundle and posts that bundle
 * to the handler with what 155. The request reads three values set on the task before execute: the
 * ads version, the current issue id and the user model. It also reads the location fields in
 * Constants at run time, and params[0] is the density.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.net.LMNetworkJsonAnalyse;
import com.ixbenia.miguring.net.LMNetworkService;

public class DIYMainAsyncTask extends BasicAsyncTask<Float, String, Bundle> {
    private Handler mHandler;
    private int adsVersion;
    private String currentIssueId;
    private String result;
    private UserModel userModel;

    public DIYMainAsyncTask(Context context, Handler handler) {
        super(context);
        mHandler = handler;
    }

    @Override
    protected Bundle doInBackground(Float... params) {
        Bundle bundle = new Bundle();
        float density = params[0];
        LMNetworkService lmNetworkService = new LMNetworkService(mContext);
        try {
            result = lmNetworkService.diygetJsonMethod(density, adsVersion, currentIssueId, Constants.locationSucc,
                    Constants.latitude, Constants.longitude, userModel);
            // When the service returns null, the bundle stays empty but still gets what 155 and a
            // null diy_main_result, so the receiver must handle a success that carries no data.
            if (result != null) {
                LMNetworkJsonAnalyse analyse = new LMNetworkJsonAnalyse();
                bundle = analyse.analyDIYMainJson(result);
            }
            bundle.putInt("what", 155);
            bundle.putString("diy_main_result", result);
        } catch (Exception e) {
            // Any exception, including one from parsing, replaces the whole bundle with the one
            // doException builds for code 155.
            bundle = doException(e, 155);
        }
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            Message msg = mHandler.obtainMessage();
            // what is fixed at 155 here rather than read from the bundle, so error bundles arrive
            // under the same code.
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

    public int getAdsVersion() {
        return adsVersion;
    }

    public String getCurrentIssueId() {
        return currentIssueId;
    }

    public void setAdsVersion(int adsVersion) {
        this.adsVersion = adsVersion;
    }

    public void setCurrentIssueId(String currentIssueId) {
        this.currentIssueId = currentIssueId;
    }

}
