/*
 * Collects two values from RingtoneUtil for the Context and passes them to ToneServerClient.init
 * in the background. It forwards the returned Bundle to the Handler under "what" 3005, or
 * buildErrorBundle's result for that code on failure.
 */
package com.ixbenia.miguring.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;
import com.ixbenia.miguring.util.RingtoneUtil;

public final class DeviceInfoTask extends BaseServiceTask {

    private Handler handler;

    private Context context;

    public DeviceInfoTask(Handler handler, Context context) {
        this.context = context;
        this.handler = handler;
    }

    private Bundle queryDeviceInfo() {
        Bundle bundle = null;

        // A local client is used here, leaving the inherited service field untouched.
        ToneServerClient service = new ToneServerClient();

        // Both values are read before the try, so an exception from either helper is not converted
        // into an error Bundle.
        String versionStr = RingtoneUtil.getNetworkTypeName(context);
        String networkCode = RingtoneUtil.getNetworkCode(context);
        try {
            bundle = service.init(versionStr, networkCode);
            bundle.putInt("what", 3005);
        }
        catch (Exception ex) {
            bundle = buildErrorBundle(ex, 3005);
        }
        return bundle;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return queryDeviceInfo();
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
