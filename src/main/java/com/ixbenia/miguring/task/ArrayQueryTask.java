/*
 * Runs the server call that adds or removes a group member on a background thread. It posts the
 * resulting Bundle to the handler as a Message whose what is the result code. Success carries
 * 5006; an exception becomes buildErrorBundle's bundle. A cancelled task posts nothing.
 */
package com.ixbenia.miguring.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;

/**
 * 添加取消群成员操作任务（AsyncTask）
 *
 * @see com.ixbenia.miguring.network.ToneServerClient
 */
public final class ArrayQueryTask extends BaseServiceTask {

    private Handler handler;

    public ArrayQueryTask(Handler handler) {
        this.handler = handler;
    }

    private Bundle fetchArrayData(String[]... params) {
        String[] strs;
        String groupId, operationType, homeCaller;

        // Only the first argument is read, and it must hold at least three strings in order: group
        // id, operation type, home caller.
        strs = params[0];
        groupId = strs[0];
        operationType = strs[1];
        homeCaller = strs[2];

        ToneServerClient service = new ToneServerClient();
        Bundle bundle;
        try {
            bundle = service.modifyGroupMember(groupId, operationType, homeCaller);
            bundle.putInt("what", 5006);
        } catch (Exception e) {
            bundle = buildErrorBundle(e, 5006);
        }
        return bundle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The argument array given to execute must itself be a String[][], or this cast throws.
        return fetchArrayData((String[][]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        Bundle bundle = (Bundle) result;
        super.onPostExecute(bundle);

        if (!isCancelled()) {
            Message msg = handler.obtainMessage();
            // After a failure, getInt yields 1001, 1002 or 1003, or 0 when no code applied. The
            // request code 5006 is then found under "asytaskKey" instead.
            msg.what = bundle.getInt("what");
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }


}
