/*
 * Passes two strings to ToneServerClient.getValidateCode in the background and delivers the
 * returned Bundle to the Handler. Message.what is read from the Bundle's "what" entry, which is
 * 3003 on success or comes from buildErrorBundle.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

public final class FetchPairTask extends BaseServiceTask {

    private Handler handler;

    public FetchPairTask(Handler handler) {
        this.handler = handler;
    }

    private Bundle fetchStringPair(String... objects) {
        Bundle bundle = null;
        // The array needs at least two elements, session id first and phone number second; a
        // shorter array throws ArrayIndexOutOfBoundsException outside the try.
        String sessionId = objects[0];
        String phoneNumber = objects[1];
        ToneServerClient service = new ToneServerClient();
        try {
            bundle = service.getValidateCode(sessionId, phoneNumber);
            bundle.putInt("what", 3003);
        }
        catch (Exception ex) {
            bundle = buildErrorBundle(ex, 3003);
        }

        return bundle;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // Execute with an actual String[]; any other array type fails this cast.
        return fetchStringPair((String[]) objects);
    }

    @Override
    protected final void onPostExecute(Object o) {
        Bundle bundle = (Bundle) o;
        super.onPostExecute(bundle);

        if (!isCancelled()) {
            Message msg = handler.obtainMessage();
            msg.what = bundle.getInt("what");
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }
}
