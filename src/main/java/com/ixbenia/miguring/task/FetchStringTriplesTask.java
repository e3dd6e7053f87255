/*
 * Sends three strings to ToneServerClient.resetPassword in the background and forwards the Bundle
 * to the Handler with what 3004. When the call throws, buildErrorBundle's Bundle for 3004 is sent
 * instead.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

public final class FetchStringTriplesTask extends BaseServiceTask {

    private Handler handler;

    public FetchStringTriplesTask(Handler handler) {
        this.handler = handler;
    }

    private Bundle fetchStringTriples(String[]... strings) {
        Bundle bundle = null;
        // Only the first inner array is read. It must hold the session id, new password and
        // verification code in that order; a shorter one throws before the try.
        String params[] = strings[0];
        String sessionId = params[0];
        String newPassword = params[1];
        String verificationCode = params[2];

        ToneServerClient service = new ToneServerClient();

        try {
            bundle = service.resetPassword(sessionId, newPassword, verificationCode);
            bundle.putInt("what", 3004);
        }
        catch (Exception ex) {
            bundle = buildErrorBundle(ex, 3004);
        }

        return bundle;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // Callers execute with a String[][] wrapping one String[], for example new String[][] { {
        // id, pwd, code } }.
        return fetchStringTriples((String[][]) objects);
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
