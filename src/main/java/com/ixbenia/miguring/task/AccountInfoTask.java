/*
 * Calls ToneServerClient.checkUpdate in the background and delivers the returned Bundle to the
 * Handler from the constructor. onPostExecute copies the Bundle's "what" entry into Message.what
 * and attaches the whole Bundle as data.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

public final class AccountInfoTask extends BaseServiceTask {

    private Handler handler;

    public AccountInfoTask(Handler handler) {
        this.handler = handler;
    }

    private Bundle fetchAccountInfo() {
        Bundle bundle = null;

        service = new ToneServerClient();

        try {
            bundle = service.checkUpdate();
            bundle.putInt("what", 4011);
        }
        catch (Exception ex) {
            // Any exception, including a NullPointerException when checkUpdate returns null,
            // yields buildErrorBundle's result for code 4011 instead.
            bundle = buildErrorBundle(ex, 4011);
        }
        return bundle;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return fetchAccountInfo();
    }

    @Override
    protected final void onPostExecute(Object o) {
        Bundle bundle = (Bundle) o;
        super.onPostExecute(bundle);

        if (!isCancelled()) {
            final Message msg = handler.obtainMessage();
            msg.what = bundle.getInt("what");
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

}
