/*
 * Fetches one page of chart detail from the network service on the background thread and posts the
 * resulting Bundle to a Handler under message code 96. The chart name, the login state and the
 * connection type all affect the request. The task must be executed with the start offset as its
 * first Integer.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

public class ShakeDetailAsyncTask extends BasicAsyncTask<Integer, Integer, Bundle> {

    private Handler mHandler;

    private String chartName;

    private boolean needUseDataCache;

    private boolean userIsLogin;

    private String chartContentType;

    public ShakeDetailAsyncTask(Context context, Handler handler, String param, boolean needCache) {
        super(context);
        mHandler = handler;
        chartName = param;
        needUseDataCache = needCache;
        // The login state is captured when the task is constructed, so a login or logout after
        // that point is not seen by the request.
        userIsLogin = UserProfile.getInstance().isLogin();
    }

    @Override
    protected Bundle doInBackground(Integer... param) {
        int start = param[0]; // 查询起始位置
        mNetService = new LMNetworkService(mContext);
        String conectType = MiguRingUtils.getConnectTypeName(mContext);
        boolean cmwap = false;
        // The flag is set only when the connection type name is exactly "cmwap"; a null name
        // leaves it false.
        if (null != conectType && conectType.equals("cmwap")) {
            cmwap = true;
        }
        Bundle result = null;
        try {
            // This always passes "1" as the last argument of showChartDetail, where the chart
            // detail task passes its sort-or-random setting.
            result = mNetService.showChartDetail(chartName, start, cmwap, userIsLogin, "1");
            result.putInt("what", 96);
        } catch (Exception e) {
            // Failures pass the same code 20 that the chart detail task uses.
            result = doException(e, 20);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        // A cancelled task posts nothing to the Handler.
        if (!isCancelled()) {
            Message msg = mHandler.obtainMessage();
            int what = result.getInt("what");
            msg.what = what;
            msg.setData(result);
            msg.sendToTarget();
        }
    }

    public void setChartContentType(String chartContentType) {
        this.chartContentType = chartContentType;
    }
}
