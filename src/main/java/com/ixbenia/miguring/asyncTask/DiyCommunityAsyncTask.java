/*
 * Queries a person's DIY list on the server in the background and posts the result bundle to the
 * handler under what 80. The valid id and user id come from the constructor, and the Integer
 * params passed to execute are not read.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

public class DiyCommunityAsyncTask extends BasicAsyncTask<Integer, Integer, Bundle> {

    Handler handler;
    String validId, userId;

    public DiyCommunityAsyncTask(Context context, Handler handler, String validId, String userId) {
        super(context);
        this.handler = handler;
        this.validId = validId;
        this.userId = userId;
    }

    @Override
    protected Bundle doInBackground(Integer... params) {

        mNetService = new LMNetworkService(mContext);

        boolean isCmwap = false;
        String netType = MiguRingUtils.getConnectTypeName(mContext);

        if ("cmwap".equals(netType)) {
            isCmwap = true;
        }

        Bundle bundle = null;
        try {
            // If the service returns null, the putInt on the next line throws and the catch builds
            // the doException bundle for 80.
            bundle = mNetService.queryPersonDIY(mContext, isCmwap, validId, userId);
            bundle.putInt("what", 80);
        } catch (Exception e) {
            bundle = doException(e, 80);
        }
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            // The handler given to the constructor must be non-null. The what value comes from the
            // bundle, so error bundles use whatever code doException stored.
            Message msg = handler.obtainMessage();
            msg.what = result.getInt("what");
            msg.setData(result);
            msg.sendToTarget();
        }
    }

}
