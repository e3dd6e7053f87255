/*
 * Sends a listen-log entry for one media ID to the network service in the background; setParams
 * should be called before execute so the duration, menu names and position are filled in.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.ixbenia.miguring.net.LMNetworkService;

public class SendListenLogAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {
    String listenDuration;
    String firstMenuName;
    String secondMenuName;
    private int listenTonePosition;
    private Handler handler;

    public SendListenLogAsyncTask(Context context,Handler handler) {
        super(context);
        this.handler=handler;
    }

    /**
     * Stores the duration as its decimal string, e.g. 1500 becomes "1500", and turns null menu
     * names into empty strings.
     */
    public void setParams(long listenDuration, String firstMenuName, String secondMenuName, int listenTonePosition) {
        this.listenDuration = listenDuration + "";
        this.firstMenuName = firstMenuName == null ? "" : firstMenuName;
        this.secondMenuName = secondMenuName == null ? "" : secondMenuName;
        this.listenTonePosition = listenTonePosition;
    }

    @Override
    protected Bundle doInBackground(String... params) {
        Bundle bundle = null;
        // The first argument is the media ID, so at least one argument is required.
        String mediaId = params[0];

        // A new service is created on each run and any failure is ignored; the result is always
        // null.
        mNetService = new LMNetworkService(mContext);
        try {
            mNetService.sendListenLog(mediaId,listenDuration,firstMenuName,secondMenuName,String.valueOf(listenTonePosition));
        }catch (Exception e) {
        }
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
    }
}
