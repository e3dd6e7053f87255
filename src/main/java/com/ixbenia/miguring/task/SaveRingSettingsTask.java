/*
 * Sends a tone id and name, the enabled flag and two values from RingtoneUtil to
 * ToneServerClient.getDownloadUrlForAlertTone in the background. It then forwards the Bundle to
 * the Handler under "what" 6010, or buildErrorBundle's Bundle for that code.
 */
package com.ixbenia.miguring.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.network.ToneServerClient;
import com.ixbenia.miguring.util.RingtoneUtil;

public final class SaveRingSettingsTask extends BaseServiceTask {

    private Handler handler;
    /**
     * Fixed at construction and passed through unchanged with every call.
     */
    private boolean enabled;
    private Context context;

    public SaveRingSettingsTask(Handler handler, boolean enabled, Context applier) {
        this.handler = handler;
        this.enabled = enabled;
        this.context = applier;
    }

    private Bundle saveRingSettings(String... strings) {
        Bundle bundle = null;

        // The array needs the tone id first and its name second.
        String defaultToneId = strings[0];
        String defaultToneName = strings[1];

        service = new ToneServerClient();

        // Both RingtoneUtil values are read outside the try, so their exceptions are not turned
        // into an error Bundle.
        String contentId = RingtoneUtil.getNetworkCodeByType(context);

        String phoneNumber = RingtoneUtil.getNetworkCode(context);

        try {
            bundle = service.getDownloadUrlForAlertTone(defaultToneId, defaultToneName,
                    enabled, contentId, phoneNumber);
            bundle.putInt("what", 6010);
        }
        catch (Exception ex) {
            bundle = buildErrorBundle(ex, 6010);
        }
        return bundle;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return saveRingSettings((String[]) objects);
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
