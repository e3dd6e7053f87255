/*
 * Fetches the details of one tone on a background thread, telling the server whether the device
 * uses the cmwap access point. It posts the resulting Bundle to the handler unless the task was
 * cancelled. Success carries what 4009; an exception becomes buildErrorBundle's bundle with 4009
 * under "asytaskKey".
 */
package com.ixbenia.miguring.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;
import com.ixbenia.miguring.util.RingtoneUtil;

/**
 * 彩铃详细信息查询任务类（AsyncTask）
 *
 * @see com.ixbenia.miguring.network.ToneServerClient
 */
public final class ColorRingActionTask extends BaseServiceTask {


    private Context context;
    private boolean autoRenew;
    private Handler handler;


    /**
     * 初始化查询任务
     *
     * @param context       执行Activity上下文
     * @param autoRenew     是否自动续费
     * @param resultHandler activity主线程handler
     */
    public ColorRingActionTask(Context context, boolean autoRenew,
                               Handler resultHandler) {
        this.context = context;
        this.autoRenew = autoRenew;
        this.handler = resultHandler;
    }

    /**
     * 后台查询详细彩铃信息
     *
     * @return 包含结果码<strong>bundle</strong>
     */
    private Bundle submitAction(String... params) {

        // Requires at least three strings: tone id, subtype and source channel org id.
        String toneId = params[0];

        String subType = params[1];
        // 来源渠道
        String orgid = params[2];

        ToneServerClient service = new ToneServerClient();
        Bundle bundle;
        try {
            boolean cmwap = false;
            // cmwap接入点
            String apn = RingtoneUtil.getNetworkTypeName(context);
            // Only the exact, case-sensitive name "cmwap" sets the flag, and a null name leaves it
            // false. The check is inside the try, so an exception here also yields an error
            // bundle.
            if (apn != null && apn.equals("cmwap")) {
                cmwap = true;
            }
            bundle = service.showToneDetail(autoRenew, toneId, subType, orgid, cmwap);
            bundle.putInt("what", 4009);
        } catch (Exception e) {
            bundle = buildErrorBundle(e, 4009);
        }

        return bundle;
    }


    @Override
    protected Object doInBackground(Object[] params) {
        // execute must be given String values, or this cast throws.
        return submitAction((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {

        Bundle bundle = (Bundle) result;
        super.onPostExecute(bundle);

        if (!isCancelled()) {
            Message msg = handler.obtainMessage();
            // On failure this is 1001, 1002 or 1003, or 0 when buildErrorBundle had no code for
            // the exception.
            msg.what = bundle.getInt("what");
            msg.setData(bundle);
            msg.sendToTarget();
        }

    }

}
