/*
 * Receives "refreshCursor" broadcasts and, for each one that carries a path, starts a media scan
 * of that path. The scan's callbacks reach the AlertToneListActivity through a MediaScanClient.
 */
package com.ixbenia.miguring.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;

import com.ixbenia.miguring.util.MediaScanClient;

final class MediaRefreshReceiver extends BroadcastReceiver {

    private AlertToneListActivity activity;

    MediaRefreshReceiver(AlertToneListActivity act) {
        super();
        activity = act;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("refreshCursor")) {
            String path = intent.getStringExtra("path");
            // Broadcasts without a "path" extra are ignored.
            if (path != null) {
                MediaScanClient mediaScanClient = new MediaScanClient(path);
                mediaScanClient.setListener(activity);
                MediaScannerConnection connection = new MediaScannerConnection(
                        activity.getApplicationContext(), mediaScanClient);
                // The client and the connection are linked before connect(), since the connection
                // calls the client back once the scanner service is bound.
                mediaScanClient.setConnection(connection);
                connection.connect();
            }
        }
    }
}
