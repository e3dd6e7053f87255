/*
 * Callback for transfer progress: uploaded and total sizes, then a finish signal.
 */
package com.ixbenia.miguring.asyncTask;

public interface ProgressListener {
	void transferred(long uploadedSize, long totalSize);

	void uploadFinish();
}
