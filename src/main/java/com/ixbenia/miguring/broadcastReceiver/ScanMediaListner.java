/*
 * Callback pair told, with the path, when a media scan starts and when it ends.
 */
package com.ixbenia.miguring.broadcastReceiver;

public interface ScanMediaListner {
	void scanMediaStart(String path);
	void scanMediaEnd(String path);
}
