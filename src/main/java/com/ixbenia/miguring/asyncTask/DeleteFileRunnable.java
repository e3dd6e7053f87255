/*
 * Runnable that deletes the file at the given path if it exists; a null path does nothing and the
 * result of delete is ignored.
 */
package com.ixbenia.miguring.asyncTask;

import java.io.File;

/**
 * 删除文件线程
 * 
 */
public class DeleteFileRunnable implements Runnable {

	private String filePath;

	public DeleteFileRunnable(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public void run() {
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
