/*
 * Fetches the hot words for a given version number through the network service and posts the
 * Bundle to a Handler under message code 52. Both the success path and the exception path use the
 * same code, so the Handler receives either outcome on one route.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

/**
 * 获取热词。
 * 
 */
public class ShowHotWordsAsyncTask extends BasicAsyncTask<Integer, Integer, Bundle> {

    private Handler mHandler;

    public ShowHotWordsAsyncTask(Context context, Handler handler) {
        super(context);
        mHandler = handler;
    }

    @Override
    protected Bundle doInBackground(Integer... param) {
        // 热词版本号
        int hotWordsVersion = param[0];
        // The version must be the first execute argument.
        mNetService = new LMNetworkService(mContext);
        Bundle result = null;
        try {
            result = mNetService.showHotWords(hotWordsVersion);
            result.putInt("what", 52);
        } catch (Exception e) {
            result = doException(e, 52);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        // Nothing is posted once the task has been cancelled.
        if (!isCancelled()) {
            Message msg = mHandler.obtainMessage();
            msg.what = result.getInt("what");
            msg.setData(result);
            msg.sendToTarget();
        }
    }
}
