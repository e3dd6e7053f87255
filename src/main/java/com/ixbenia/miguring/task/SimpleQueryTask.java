/*
 * Queries the user's groups on a background thread. It posts the Bundle to the handler with what
 * 5003 on success, or buildErrorBundle's code on failure, unless the task was cancelled.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

/**
 * 群查询任务（AsyncTask）
 *
 * @see com.ixbenia.miguring.network.ToneServerClient
 */
public final class SimpleQueryTask extends BaseServiceTask {

    private Handler handler;

    public SimpleQueryTask(Handler handler) {
        this.handler = handler;
    }

    /**
     * 后台查询群
     *
     * @return 包含结果码<strong>bundle</strong>
     */
    private Bundle fetchSimpleData() {

        ToneServerClient service = new ToneServerClient();

        Bundle bundle;
        try {
            bundle = service.queryGroup();
            bundle.putInt("what", 5003);
        } catch (Exception e) {
            // An exception becomes a bundle with 5003 under "asytaskKey" and "what" set to 1001 to
            // 1003, or left unset.
            bundle = buildErrorBundle(e, 5003);
        }
        return bundle;
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return fetchSimpleData();
    }

    @Override
    protected void onPostExecute(Object result) {
        Bundle bundle = (Bundle) result;
        super.onPostExecute(bundle);

        if (!isCancelled()) {
            Message msg = handler.obtainMessage();
            // Reads 0 when the error bundle set no code.
            msg.what = bundle.getInt("what");
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }


}
