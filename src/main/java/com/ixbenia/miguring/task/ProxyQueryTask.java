/*
 * Fetches the user's own tones on a background thread, telling the server whether the current
 * network name is "cmwap". It posts the Bundle to the handler with what 4002 on success, or the
 * mapped error code on failure, unless the task was cancelled.
 */
package com.ixbenia.miguring.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;
import com.ixbenia.miguring.util.RingtoneUtil;

/**
 * 查询任务（AsyncTask）
 *
 * @see com.ixbenia.miguring.network.ToneServerClient
 */
public final class ProxyQueryTask extends BaseServiceTask {

    private Handler handler;
    private Context context;

    /**
     * 初始化查询任务
     *
     * @param context        Activity执行上下文
     * @param resultHandler Activity主线程Handler
     */
    public ProxyQueryTask(Context context, Handler resultHandler) {
        this.context = context;
        this.handler = resultHandler;
    }


    /**
     * 后台查询
     *
     * @return 包含结果码<strong>bundle</strong>
     */
    private Bundle fetchProxyData() {

        // Kept in the inherited field so that cancelRequest can release this client.
        service = new ToneServerClient();

        boolean cmwap = false;
        // cmwap接入点
        String apn = RingtoneUtil.getNetworkTypeName(context);
        // Only an exact, case-sensitive match sets the flag; null or any other name leaves it
        // false. The lookup sits outside the try, so an exception from it is not turned into an
        // error bundle.
        if (apn != null && apn.equals("cmwap")) {
            cmwap = true;
        }

        Bundle bundle;
        try {
            bundle = service.showMyTones(cmwap);
            bundle.putInt("what", 4002);
        } catch (Exception e) {
            bundle = buildErrorBundle(e, 4002);
        }
        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchProxyData();
    }

    @Override
    protected void onPostExecute(Object result) {
        Bundle bundle = (Bundle) result;
        super.onPostExecute(bundle);

        if (!isCancelled()) {
            Message msg = handler.obtainMessage();
            // 4002 on success; otherwise 1001, 1002, 1003 or 0, with 4002 under "asytaskKey".
            msg.what = bundle.getInt("what");
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

}
