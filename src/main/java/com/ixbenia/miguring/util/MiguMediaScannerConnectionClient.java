/*
 * Scans a single file path with the Android media scanner and passes the result to an optional
 * listener. The caller must attach a MediaScannerConnection through setMsConnection before that
 * connection reports it is connected. onMediaScannerConnected then asks for a scan using the MIME
 * type looked up from the path, and onScanCompleted passes the scanned path and content Uri to the
 * listener.
 */
package com.ixbenia.miguring.util;

import android.media.MediaFile;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MiguMediaScannerConnectionClient implements
		MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection msConnection;
	private String filePath;
	private ScannerOnCompleteListener completeListener;

	public MiguMediaScannerConnectionClient(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public void onMediaScannerConnected() {
		if (!MiguRingUtils.isEmpty(filePath) && msConnection != null) {
			MediaFile.MediaFileType fileType = MediaFile.getFileType(filePath);
			// A path whose media type MediaFile does not recognise gets no scan request, so the
			// listener is not called for it.
			if (fileType != null) {
				msConnection.scanFile(filePath, fileType.mimeType);
			}
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		if (completeListener != null) {
			completeListener.onScanComplete(path, uri);
		}
	}

	public MediaScannerConnection getMsConnection() {
		return msConnection;
	}

	public void setMsConnection(MediaScannerConnection msConnection) {
		this.msConnection = msConnection;
	}

	public ScannerOnCompleteListener getCompleteListener() {
		return completeListener;
	}

	public void setCompleteListener(ScannerOnCompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	public interface ScannerOnCompleteListener {
		void onScanComplete(String path, Uri uri);
	}
}
