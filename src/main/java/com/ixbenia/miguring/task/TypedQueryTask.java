/*
 * Fetches the tones for one numeric category on a background thread, telling the server whether
 * the current network name is "cmwap". It posts the Bundle to the handler with what 4014 on
 * success, or the mapped error code on failure, unless the task was cancelled.
 */
package com.ixbenia.miguring.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;
import com.ixbenia.miguring.util.RingtoneUtil;

/**
 * 某种类型彩铃查询任务（AsyncTask）
 *
 * @see com.ixbenia.miguring.network.ToneServerClient
 */
public final class TypedQueryTask extends BaseServiceTask {


    private Context context;
    private Handler handler;

    /**
     * 初始化查询任务
     *
     * @param handler Activity主线程Handler
     * @param context 上下文，用于查询接入点
     */
    public TypedQueryTask(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    /**
     * 根据类型获取相应彩铃
     *
     * @return 包含结果码<strong>bundle</strong>
     */
    private Bundle fetchByType(Integer... params) {

        // Unboxing a null first argument throws here, outside the try, so it produces no error
        // bundle.
        int cate = params[0];

        ToneServerClient service = new ToneServerClient();

        boolean cmwap = false;
        // cmwap接入点
        String apn = RingtoneUtil.getNetworkTypeName(context);
        // Only an exact "cmwap" sets the flag; null or any other name leaves it false.
        if (apn != null && apn.equals("cmwap")) {
            cmwap = true;
        }

        Bundle bundle;
        try {
            bundle = service.getWindVane(cate, cmwap);
            bundle.putInt("what", 4014);
        } catch (Exception e) {
            bundle = buildErrorBundle(e, 4014);
        }

        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // execute must be given Integer values, or this cast throws.
        return fetchByType((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        Bundle bundle = (Bundle) result;
        super.onPostExecute(bundle);

        if (!isCancelled()) {
            Message msg = handler.obtainMessage();
            // 4014 on success; otherwise 1001, 1002, 1003 or 0, with 4014 under "asytaskKey".
            msg.what = bundle.getInt("what");
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

}
