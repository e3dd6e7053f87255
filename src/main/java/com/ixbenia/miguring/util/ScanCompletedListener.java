/*
 * Callback that MediaScanClient.onScanCompleted invokes, when a listener is set, with the scanned
 * path and the uri the media scanner assigned.
 */
package com.ixbenia.miguring.util;

import android.net.Uri;

public interface ScanCompletedListener {
	
	public void onFileScanned(String localFilePath, Uri scanedUri);

}
