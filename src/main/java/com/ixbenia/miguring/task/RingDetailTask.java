/*
 * Runs ToneServerClient.keywordSearch with the resource code fixed at construction and an integer
 * index given to execute. It then posts the Bundle to the Handler under "what" 4006, or
 * buildErrorBundle's Bundle for that code.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

public final class RingDetailTask extends BaseServiceTask {

    private Handler handler;

    private String  resourceCode;

    public RingDetailTask(Handler handler, String resourceCode) {
        this.handler = handler;
        this.resourceCode = resourceCode;
    }

    private Bundle queryRing(Integer... params) {
        // Unboxing the first Integer throws NullPointerException on null, and this happens before
        // the try.
        int index = params[0];
        service = new ToneServerClient();
        Bundle bundle = null;

        try {
            bundle = service.keywordSearch(resourceCode, index);
            bundle.putInt("what", 4006);
        }
        catch (Exception ex) {
            bundle = buildErrorBundle(ex, 4006);
        }
        return bundle;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return queryRing((Integer[]) objects);
    }

    @Override
    protected final void onPostExecute(Object o) {
        Bundle bundle = (Bundle) o;
        super.onPostExecute(bundle);

        if (!isCancelled()) {
            final Message msg = handler.obtainMessage();
            msg.what = bundle.getInt("what");
            // The resource code rides in msg.obj so the handler can tell which request the result
            // belongs to.
            msg.obj = resourceCode;
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

}
