/*
 * Fetches music box detail by id, singer name and song name and posts the Bundle to a Handler
 * under message code 23. Execute must receive at least three Strings in that order. A null entry
 * is sent as an empty string. The needValid flag from the constructor is passed straight to the
 * network call.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.net.LMNetworkService;

/**
 * 功能：获取音乐盒详细数据。
 * 
 */
public class ShowMusicBoxDetailAsyncTask extends BasicAsyncTask<String, Integer, Bundle> {

    private boolean needValidId; // 是否需要校验音乐盒的输入

    private Handler mHandler;

    public ShowMusicBoxDetailAsyncTask(Context context, boolean needValid, Handler handler) {
        super(context);
        needValidId = needValid;
        mHandler = handler;
    }

    @Override
    protected Bundle doInBackground(String... arg) {
        String musicBoxId = arg[0];
        // A null is replaced with an empty string so that showMusicBoxDetail never receives null
        // for any of the three inputs, for example ("", "singer", "") when only the singer is
        // known.
        if (musicBoxId == null) {
            musicBoxId = "";
        }
        String musicBoxSingerName = arg[1];
        if (musicBoxSingerName == null) {
            musicBoxSingerName = "";
        }
        String musicBoxSongName = arg[2];
        if (musicBoxSongName == null) {
            musicBoxSongName = "";
        }
        mNetService = new LMNetworkService(mContext);
        Bundle result = null;
        try {
            result = mNetService.showMusicBoxDetail(needValidId, musicBoxId, musicBoxSingerName, musicBoxSongName);
            result.putInt("what", 23);
        } catch (Exception e) {
            // Exceptions are passed with the same code 23 as success, so one Handler case covers
            // both.
            result = doException(e, 23);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        // A cancelled task posts nothing.
        if (!isCancelled()) {
            Message msg = mHandler.obtainMessage();
            msg.what = result.getInt("what");
            msg.setData(result);
            msg.sendToTarget();
        }
    }

}
