/*
 * Sets an audio file as the ringtone, either for the one contact given or as the default, and
 * reports success to the Handler with what 4008 and a boolean under "changeAlertToneIsSucc". When
 * RingtoneUtil.getAudioUri finds no media entry for the path, the file goes to a
 * MediaScannerConnection. The background thread then polls until onFileScanned reports back or the
 * connection fails to come up. The result and scanPending fields carry the outcome between the
 * scanner callback and the waiting thread.
 */
package com.ixbenia.miguring.task;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.model.ContactModel;
import com.ixbenia.miguring.util.MediaScanClient;
import com.ixbenia.miguring.util.RingtoneUtil;
import com.ixbenia.miguring.util.ScanCompletedListener;

import java.util.ArrayList;
import java.util.List;

public final class RingtoneSetTask extends AsyncTask implements ScanCompletedListener {

    private Context context;

    private Handler handler;
    /**
     * True while a scan is awaited; onFileScanned or the wait loop's give-up check clears it.
     */
    private boolean scanPending;
    private boolean includeContact;
    private ContactModel contact;
    /**
     * Starts false, so an empty path or a failed scan reports false.
     */
    private boolean result;

    public RingtoneSetTask(Context context, Handler handler, boolean includeContact, ContactModel contact) {
        this.context = context;
        this.handler = handler;
        this.includeContact = includeContact;
        this.contact = contact;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return applyRingtone((String[]) objects);
    }

    private Boolean applyRingtone(String... strings) {
        String path = strings[0];
        if (path == null || "".equals(path)) {
            return result;
        }

        Uri uri = RingtoneUtil.getAudioUri(context, path);
        if (uri != null) {
            if (includeContact) {
                List contactList = new ArrayList();
                contactList.add(contact);
                result = RingtoneUtil.setContactsRingtone(context, null, null, contactList, uri);
            }
            else {
                result = RingtoneUtil.setRingtone(context, null, null, uri);
            }
        }
        else {
            scanPending = true;
            MediaScanClient client = new MediaScanClient(path);
            client.setListener(this);
            MediaScannerConnection msc = new MediaScannerConnection(context.getApplicationContext(), client);
            client.setConnection(msc);
            msc.isConnected();
            msc.connect();
            msc.isConnected();
            // wait for the scan callback; give up if the scanner is still not connected after 8 tries
            int count = 0;
            // Each pass sleeps 300 ms. From the eighth pass on (about 2.4 s), a connection that is
            // still down ends the wait, while a connected scanner keeps it going until the
            // callback arrives.
            while (scanPending) {
                try {
                    Thread.sleep(300);
                    count++;
                    if (count >= 8 && !msc.isConnected()) {
                        scanPending = false;
                    }
                }
                catch (InterruptedException ex) {
                    ;
                }
            }
        }
        return result;
    }

    @Override
    public final void onFileScanned(String path, Uri uri) {
        if (uri != null) {
            Uri audioUri = RingtoneUtil.getAudioUri(context, path);
            if (audioUri != null) {
                if (includeContact) {
                    List contactList = new ArrayList();
                    contactList.add(contact);
                    result = RingtoneUtil.setContactsRingtone(context, null, null, contactList, uri);
                }
                else {
                    result = RingtoneUtil.setRingtone(context, null, null, uri);
                }
            }
        }
        // scanPending is cleared last, even when no URI came back, so the wait loop ends only
        // after result is written.
        scanPending = false;
    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean result = (Boolean) o;
        super.onPostExecute(result);

        // A null handler means no report is sent. result is never null here because applyRingtone
        // returns the boxed field.
        if (handler != null && !isCancelled()) {
            final Message msg = handler.obtainMessage();
            msg.what = 4008;
            Bundle data = new Bundle();
            data.putBoolean("changeAlertToneIsSucc", result);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

}
