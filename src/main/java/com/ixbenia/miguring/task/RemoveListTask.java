/*
 * Runs in the background and forwards the Bundle to the Handler, taking Message.what from its
 * "what" entry. Failures become buildErrorBundle's Bundle for the same code.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

import java.util.List;

/**
 * Sends the list through the static addSpecialCallToGroup call, for the group given, and posts the
 * result under what 5009.
 */
public final class RemoveListTask extends BaseServiceTask {

    private Handler handler;
    /**
     * The group passed to addSpecialCallToGroup with each list; it is fixed per task instance.
     */
    private String groupNumber;

    public RemoveListTask(Handler handler, String groupNumber) {
        this.handler = handler;
        this.groupNumber = groupNumber;
    }

    private Bundle removeList(List... lists) {
        Bundle bundle = null;
        // Only the first list among the execute arguments is sent.
        List list = lists[0];
        service = new ToneServerClient();
        try {
            bundle = ToneServerClient.addSpecialCallToGroup(list, groupNumber);
            bundle.putInt("what", 5009);
        }
        catch (Exception ex) {
            bundle = buildErrorBundle(ex, 5009);
        }
        return bundle;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // The argument array must be a List[], for example execute(new List[] { members }), or the
        // cast throws ClassCastException.
        return removeList((List[]) objects);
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
