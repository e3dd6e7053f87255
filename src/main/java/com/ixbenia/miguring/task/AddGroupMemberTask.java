/*
 * Runs the addGroupMember request in the background and hands the outcome to the Handler given at
 * construction. doInBackground casts the execute arguments to a List array and passes them to
 * submitList. submitList returns either the server's Bundle or one from buildErrorBundle, so
 * onPostExecute always has a Bundle to wrap in a Message. A task that was cancelled posts nothing.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

import java.util.List;

/**
 * Sends a list through the static addGroupMember call and posts the result under what 5002.
 */
public final class AddGroupMemberTask extends BaseServiceTask {

    private Handler handler;

    public AddGroupMemberTask(Handler handler) {
        this.handler = handler;
    }

    /**
     * Only lists[0] is used; execute must be given at least one List.
     */
    private Bundle submitList(List... lists) {
        Bundle bundle = null;
        List list = lists[0];

        service = new ToneServerClient();
        try {
            bundle = ToneServerClient.addGroupMember(list);
            bundle.putInt("what", 5002);
        }
        catch (Exception ex) {
            // A null return from addGroupMember also ends up here, because putInt on the null
            // Bundle throws a NullPointerException.
            bundle = buildErrorBundle(ex, 5002);
        }
        return bundle;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return submitList((List[])objects);
    }

    @Override
    protected final void onPostExecute(Object o) {
        Bundle bundle = (Bundle) o;
        super.onPostExecute(bundle);

        if (!isCancelled()) {
            final Message msg = handler.obtainMessage();
            // The what value is read back from the Bundle rather than fixed here, so success and
            // failure reach the Handler under whatever number each Bundle carries.
            msg.what = bundle.getInt("what");
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

}
