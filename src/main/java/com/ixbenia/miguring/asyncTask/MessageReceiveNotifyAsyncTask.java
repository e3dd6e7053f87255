/*
 * Sends a message-received notification for a list of strings in the background, with no callback.
 * Network, XML and IO errors are only printed, and the task always returns null. execute must
 * receive the list as its first argument.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;

import com.ixbenia.miguring.exception.NetException;
import com.ixbenia.miguring.net.LMNetworkService;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class MessageReceiveNotifyAsyncTask extends BasicAsyncTask<List<String>, Integer, Bundle>{

    public MessageReceiveNotifyAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected Bundle doInBackground(List<String>... params) {
        List<String> param = params[0];
        mNetService = new LMNetworkService(mContext);
        try {
            mNetService.messageReceiveNotify(param);
        } catch (NetException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
