/*
 * Requests the advertisement data on a background thread. It posts the Bundle to the handler with
 * what 4005 on success, or buildErrorBundle's code on failure, unless the task was cancelled.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

/**
 * 刷新任务（AsyncTask）
 *
 * @see com.ixbenia.miguring.network.ToneServerClient
 */
public final class RefreshTask extends BaseServiceTask {


    private Handler handler;

    /**
     * 初始化查询任务
     *
     * @param resultHandler Activity主线程handler
     */
    public RefreshTask(Handler resultHandler) {
        this.handler = resultHandler;
    }

    /**
     * 后台刷新数据
     *
     * @return 包含结果码<strong>bundle</strong>
     */
    private Bundle refreshData() {

        // Kept in the inherited field so that cancelRequest can release this client.
        service = new ToneServerClient();

        Bundle bundle;
        try {
            bundle = service.queryADs();
            bundle.putInt("what", 4005);
        } catch (Exception e) {
            // Failures are not rethrown; 4005 goes under "asytaskKey", and "what" holds 1001 to
            // 1003 or stays unset.
            bundle = buildErrorBundle(e, 4005);
        }

        return bundle;
    }


    @Override
    protected Object doInBackground(Object[] args) {
        return refreshData();
    }

    @Override
    protected void onPostExecute(Object result) {
        Bundle bundle = (Bundle) result;
        super.onPostExecute(bundle);
        if (!isCancelled()) {
            Message msg = handler.obtainMessage();
            // An unset code reads as 0.
            msg.what = bundle.getInt("what");
            msg.setData(bundle);
            msg.sendToTarget();
        }

    }

}
