/*
 * Sends a change for one group to the server on a background thread. It posts the Bundle to the
 * handler with what 5005 on success, or the mapped error code on failure, unless the task was
 * cancelled.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

/**
 * 群操作任务（AsyncTask）
 *
 * @see com.ixbenia.miguring.network.ToneServerClient
 */
public final class PairQueryTask extends BaseServiceTask {


    private Handler handler;

    public PairQueryTask(Handler handler) {
        this.handler = handler;
    }

    private Bundle fetchByPair(String... params) {

        String groupId, homeCaller;

        // Needs at least two strings: the group id, then the home caller.
        groupId = params[0];
        homeCaller = params[1];

        // Stored in the inherited field rather than a local, so cancelRequest can release this
        // client.
        service = new ToneServerClient();
        Bundle bundle;
        try {
            bundle = service.modifyGroup(groupId, homeCaller);
            bundle.putInt("what", 5005);
        } catch (Exception e) {
            bundle = buildErrorBundle(e, 5005);
        }
        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchByPair((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        Bundle bundle = (Bundle) result;
        super.onPostExecute(bundle);

        if (!isCancelled()) {
            Message msg = handler.obtainMessage();
            // A failure gives 1001, 1002, 1003 or 0, with 5005 under "asytaskKey".
            msg.what = bundle.getInt("what");
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }


}
