/*
 * Calls ToneServerClient.unSubscribeCrbt with no arguments in the background and sends the
 * returned Bundle to the Handler, with its "what" entry set to 4018 on success. An exception
 * becomes buildErrorBundle's Bundle for 4018.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

public final class FetchStatusTask extends BaseServiceTask {

    private Handler handler;

    public FetchStatusTask(Handler handler) {
        this.handler = handler;
    }

    private Bundle fetchStatus() {
        Bundle bundle = null;

        service = new ToneServerClient();

        try {
            bundle = service.unSubscribeCrbt();
            bundle.putInt("what", 4018);
        }
        catch (Exception ex) {
            bundle = buildErrorBundle(ex, 4018);
        }
        return bundle;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // Execute arguments are ignored.
        return fetchStatus();
    }

    @Override
    protected final void onPostExecute(Object o) {
        Bundle bundle = (Bundle) o;
        super.onPostExecute(bundle);

        // The message is sent only while the task is not cancelled, carrying the Bundle's full
        // contents as Message data.
        if (!isCancelled()) {
            final Message msg = handler.obtainMessage();
            msg.what = bundle.getInt("what");
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

}
