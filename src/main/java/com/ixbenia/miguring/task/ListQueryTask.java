/*
 * Queries the user's tone settings on a background thread. It delivers the Bundle to the
 * main-thread handler as a Message with what 4007 on success, or the error bundle's code on
 * failure. Nothing is posted once the task is cancelled.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

/**
 * 列表查询任务类（AsyncTask）
 *
 * @see com.ixbenia.miguring.network.ToneServerClient
 */
public final class ListQueryTask extends BaseServiceTask {

    private Handler handler;

    /**
     * 初始化查询任务
     *
     * @param handler 主线程handler
     */
    public ListQueryTask(Handler handler) {
        this.handler = handler;
    }

    /**
     * 后台请求列表
     *
     * @return 包含结果码<strong>bundle</strong>
     */
    private Bundle fetchListData() {

        ToneServerClient service = new ToneServerClient();

        Bundle bundle;
        try {
            bundle = service.queryUserToneSettings();
            bundle.putInt("what", 4007);
        } catch (Exception e) {
            // The exception is not rethrown; buildErrorBundle records 4007 under "asytaskKey"
            // instead of "what".
            bundle = buildErrorBundle(e, 4007);
        }
        return bundle;
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return fetchListData();
    }

    @Override
    protected void onPostExecute(Object result) {

        Bundle bundle = (Bundle) result;
        super.onPostExecute(bundle);

        if (!isCancelled()) {
            Message msg = handler.obtainMessage();
            // 0 here means a failure for which buildErrorBundle set no code.
            msg.what = bundle.getInt("what");
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }
}
