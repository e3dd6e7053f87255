/*
 * Subscribes to one tone on a background thread. It reads two network codes from RingtoneUtil,
 * calls subscribeCrbt with the tone id, and posts the Bundle to the handler as what 4017, or the
 * mapped error code on failure, unless the task was cancelled.
 */
package com.ixbenia.miguring.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;
import com.ixbenia.miguring.util.RingtoneUtil;

public final class ParamQueryTask extends BaseServiceTask {

    private Context context;
    private Handler handler;

    public ParamQueryTask(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    /**
     * 订购彩铃
     *
     * @return 包含结果码<strong>bundle</strong>
     */
    private Bundle fetchOrder(String... params) {

        // Only the first string is read: the tone id.
        String toneId = params[0];

        ToneServerClient service = new ToneServerClient();

        // Both lookups run before the try, so anything they throw leaves doInBackground instead of
        // becoming an error bundle.
        String subType = RingtoneUtil.getNetworkCodeByType(context);
        String imsi = RingtoneUtil.getNetworkCode(context);

        Bundle bundle;
        try {
            bundle = service.subscribeCrbt(toneId, subType, imsi);
            bundle.putInt("what", 4017);
        } catch (Exception e) {
            bundle = buildErrorBundle(e, 4017);
        }

        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchOrder((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        Bundle bundle = (Bundle) result;
        super.onPostExecute(bundle);

        if (!isCancelled()) {
            Message msg = handler.obtainMessage();
            // On failure this is 1001, 1002 or 1003, or 0 when the exception matched none of them.
            msg.what = bundle.getInt("what");
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

}
