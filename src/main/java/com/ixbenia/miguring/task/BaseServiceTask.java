package com.ixbenia.miguring.task;

import android.os.AsyncTask;
import android.os.Bundle;

import com.ixbenia.miguring.error.UnknownErrorException;
import com.ixbenia.miguring.network.ToneServerClient;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 通用的归并的AysncTask任务类
 *
 * @see com.ixbenia.miguring.network.ToneServerClient
 * @see android.os.AsyncTask
 */
public abstract class BaseServiceTask extends AsyncTask {

    /**
     * Null until a subclass assigns it in doInBackground. Subclasses that use a local client leave
     * it null.
     */
    protected ToneServerClient service;

    /**
     * 取消AsyncTask任务
     */
    public final void cancelRequest() {
        // Only releases the client. The AsyncTask is not cancelled, so onPostExecute still
        // delivers.
        if (service != null) {
            service.release();
        }
    }

    /**
     * 根据信息给出结果异常码
     *
     * @param e        异常
     * @param requestWhat 异常码标记
     * @return 异常结果bundle
     */
    protected static Bundle buildErrorBundle(Exception e, int requestWhat) {
        // Error code -20004 gives 1003. Code -20001, -20002 or an IOException gives 1002. A parse
        // error gives 1001. Any other exception or code leaves "what" unset. The request code
        // always goes under "asytaskKey".
        Bundle bundle = new Bundle();
        if (e instanceof UnknownErrorException) {
            if (((UnknownErrorException) e).getErrorCode() == -20004) {
                bundle.putInt("what", 1003);
                bundle.putString("msg", e.getMessage());
            } else if (((UnknownErrorException) e).getErrorCode() == -20002
                    || ((UnknownErrorException) e).getErrorCode() == -20001) {
                bundle.putInt("what", 1002);
                bundle.putString("msg", e.getMessage());
            }
        } else if (e instanceof XmlPullParserException) {
            bundle.putInt("what", 1001);
            bundle.putString("msg", e.getMessage());
        } else if (e instanceof IOException) {
            bundle.putInt("what", 1002);
            bundle.putString("msg", e.getMessage());
        }
        bundle.putInt("asytaskKey", requestWhat);
        return bundle;
    }


}
