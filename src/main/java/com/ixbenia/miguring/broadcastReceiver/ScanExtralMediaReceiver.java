/*
 * Times the system media scanner and forwards the scanned path to an optional listener when a scan
 * starts and when it ends.
 */
package com.ixbenia.miguring.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixbenia.miguring.util.CommonUtil;

public class ScanExtralMediaReceiver extends BroadcastReceiver{
	
	private ScanMediaListner listener;
	private long scanStartTime;
	private long scanEndTime;
	
	public final void setListener(ScanMediaListner listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
    	String intentAction = intent.getAction();

        if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intentAction)) {
        	// The start time is kept on the instance so that the finish branch can log the elapsed
        	// milliseconds.
        	scanStartTime = System.currentTimeMillis();
        	String message = "ScanMediaAsyncTask scanStart " + scanStartTime;
        	CommonUtil.log();
        	if(listener != null) {
        		// The intent data holds the location of the scanned volume, and its path is passed
        		// on.
        		listener.scanMediaStart(intent.getData().getPath());
        	}
        } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intentAction)) {
        	scanEndTime = System.currentTimeMillis();
        	// The duration is only meaningful if this same instance received the start broadcast
        	// first, since scanStartTime is otherwise still 0.
        	String message = "ScanMediaAsyncTask scanEnd " + (scanEndTime - scanStartTime);
        	CommonUtil.log();
        	if(listener != null) {
        		listener.scanMediaEnd(intent.getData().getPath());
        	}
        }
	}
}
