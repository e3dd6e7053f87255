/*
 * Asks the media scanner to index one file path and relays the result to an optional
 * ScanCompletedListener. setConnection must be given the connection this client was registered on
 * before that connection connects, because onMediaScannerConnected calls scanFile through it.
 */
package com.ixbenia.miguring.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
	
	private String path;
	private MediaScannerConnection connection;
	private ScanCompletedListener listener;
	
	public MediaScanClient(String path) {
		this.path = path ;
	}
	
	public final void setConnection(MediaScannerConnection conn){
		this.connection = conn;
	}
	
	public final void setListener(ScanCompletedListener sl){
		this.listener = sl;
	}
	
	@Override
	public final void onMediaScannerConnected() {
		// The text field of the CodePair that FileUtils returns for the path is passed as the MIME
		// type argument of scanFile.
		final CodePair codePair = FileUtils.getCodePair(path);
	    connection.scanFile(path, codePair.text);
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		if(this.listener != null){
			this.listener.onFileScanned(path, uri);
		}
	}
}
