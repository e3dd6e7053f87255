/*
 * Writes one HTTP resource into a file from a given byte offset on its own thread, for a caller
 * that polls its counters. The constructor opens the file and seeks to startPos. run() requests
 * the rest of the resource and advances startPos and downloadSize per chunk until endPos, end of
 * stream or stop. The stop, hasException and isDownOver flags are the only link between this
 * thread and its callers.
 */
package com.ixbenia.miguring.asyncTask;

import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRingWorkThread extends Thread {
	private String downloadUrl;
	private long startPos;
	private long endPos;
	private RandomAccessFile savedFile;
	private int downloadSize;
	private boolean stop = false;
	private boolean hasException = false;
	private boolean isDownOver = false;

	public DownloadRingWorkThread(String savedFilePath, String downloadPath,
			long start, long end) throws IOException {
		this.downloadUrl = downloadPath;
		this.startPos = start;
		this.endPos = end;

		// The download directory is created if missing before the file is opened.
		File fileParentDir = new File(MiguRingUtils.getDownloadPath());
		if (!fileParentDir.exists()) {
			fileParentDir.mkdirs();
		}
		savedFile = new RandomAccessFile(savedFilePath, "rw");
		// Seeking to startPos makes writes continue after bytes already on disk.
		savedFile.seek(startPos);
	}

	@Override
	public void run() {
		// Reconnects while bytes remain and no stop was requested.
		while (startPos < endPos && !stop) {
			try {
				URL url = new URL(downloadUrl);
				HttpURLConnection httpConnection = (HttpURLConnection) url
						.openConnection();
				// 从已写位置开始读取网络数据流写到目标文件中去
				if (startPos != 0) {
					// The range header is sent only for a nonzero start, e.g. "bytes=300-" after
					// 300 bytes.
					httpConnection.setRequestProperty("RANGE", "bytes="
							+ this.startPos + "-");
				}
				InputStream input = null;
				try {
					input = httpConnection.getInputStream();
					byte[] b = new byte[1024];
					int nRead;
					// Reading ends at end of stream, on reaching endPos, or when stop is set.
					while ((nRead = input.read(b, 0, 1024)) > 0
							&& this.startPos < this.endPos && !stop) {
						startPos += write(b, 0, nRead);
						downloadSize += nRead;
					}
				} finally {
					if (input != null) {
						input.close();
					}
					httpConnection.disconnect();
				}
				// Set after each connection's stream ends; the outer loop still reconnects while
				// startPos is below endPos.
				isDownOver = true;
			} catch (IOException e) {
				// Any IO error sets all three flags and leaves the loop.
				hasException = true;
				stop = true;
				isDownOver = true;
				break;
			}
		}
		// The file is closed on every exit from run.
		try {
			savedFile.close();
		} catch (IOException e) {
		}

	}

	/**
	 * 停止工作线程
	 */
	public void stopWorkThread() {
		// Only a flag; the thread notices it between chunks, not during a blocking read.
		stop = true;
	}

	public synchronized int write(byte[] b, int nStart, int nLen)
			throws IOException {
		this.savedFile.write(b, nStart, nLen);
		return nLen;

	}

	public long getStartPos() {
		return startPos;
	}

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public boolean isHasException() {
		return hasException;
	}

	public boolean isDownOver() {
		return isDownOver;
	}

	public void setDownOver(boolean isDownOver) {
		this.isDownOver = isDownOver;
	}
}
