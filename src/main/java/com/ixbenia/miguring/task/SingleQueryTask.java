/*
 * Submits one feedback message on a background thread. It posts the Bundle to the handler with
 * what 4016 on success, or buildErrorBundle's code on failure, unless the task was cancelled.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

/**
 * 意见提交任务（AsyncTask）
 *
 * @see com.ixbenia.miguring.network.ToneServerClient
 */
public final class SingleQueryTask extends BaseServiceTask {


    private Handler handler;

    /**
     * 初始化查询任务
     *
     * @param handler 主线程Handler
     */
    public SingleQueryTask(Handler handler) {
        this.handler = handler;
    }

    /**
     * 提交意见
     *
     * @return 包含结果码<strong>bundle</strong>
     */
    private Bundle fetchSingleData(String... params) {

        // Only the first string is sent; any extra arguments are ignored.
        String msg = params[0];

        // Kept in the inherited field so that cancelRequest can release this client.
        service = new ToneServerClient();

        Bundle bundle;
        try {
            bundle = service.sendAdvice(msg);
            bundle.putInt("what", 4016);
        } catch (Exception e) {
            bundle = buildErrorBundle(e, 4016);
        }

        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchSingleData((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        Bundle bundle = (Bundle) result;
        super.onPostExecute(bundle);

        if (!isCancelled()) {
            Message msg = handler.obtainMessage();
            // On failure, 1001, 1002, 1003 or 0, with 4016 under "asytaskKey".
            msg.what = bundle.getInt("what");
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

}
