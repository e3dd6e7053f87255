/*
 * Sends two strings to ToneServerClient.moveOneToneFromPlayList in the background and posts the
 * returned Bundle to the constructor's Handler. Message.what is taken from the Bundle's "what"
 * entry, which is 5011 on success.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

public final class ApplyStringPairTask extends BaseServiceTask {

    private Handler handler;

    public ApplyStringPairTask(Handler handler) {
        this.handler = handler;
    }

    private Bundle applyStringPair(String... objects) {
        Bundle bundle = null;
        // The array needs at least two elements, the group id first and the status second; a
        // shorter array throws ArrayIndexOutOfBoundsException before the try block.
        String groupId = objects[0];
        String submitStatus = objects[1];
        service = new ToneServerClient();
        try {
            bundle = service.moveOneToneFromPlayList(groupId, submitStatus);
            bundle.putInt("what", 5011);
        }
        catch (Exception ex) {
            bundle = buildErrorBundle(ex, 5011);
        }
        return bundle;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // The runtime array must be a String[], for example execute(new String[] { id, status }),
        // or this cast throws ClassCastException.
        return applyStringPair((String[]) objects);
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
