/*
 * Downloads a URL into a file from offset up to endOffset, using HTTP Range requests that start at
 * the current offset. A controller starts the thread, polls getReadCount, isFinished and isFailed,
 * and may call cancel. readCount grows by every byte written, so it measures this thread's
 * progress.
 */
package com.ixbenia.miguring.task;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件写入
 */
public final class DownloadThread extends Thread {
	private RandomAccessFile file;
	private String url;
	private long offset;
	private long endOffset;
	private int readCount;
	private boolean finished = false;
	// 外部控制任务是否结束的标识
	private boolean cancelled = false;
	// 任务是否失败标识
	private boolean failed = false;
	
	public DownloadThread(String filePath, String url, long offset, long endOffset) throws IOException {
		this.url = url;
		this.offset = offset;
		this.endOffset = endOffset;
		// The file is opened read-write and positioned at offset, so each write continues where
		// the previous one stopped.
		this.file = new RandomAccessFile(filePath, "rw");
		this.file.seek(offset);
	}
	
	public void cancel() {
		this.cancelled = true;
	} 

	// 同步写入数据
	private synchronized int writeChunk(byte[] buffer, int start, int len) throws IOException {
		file.write(buffer, 0, len);
		
		return len;
	}
	
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	
	public int getReadCount() {
		return this.readCount;
	}
	
	public boolean isFailed() {
		
		return this.failed;
	}
	
	public boolean isFinished() {
		return this.finished;
	}
	
	@Override
	public void run() {
		// 判断是否到结尾
		while (offset < endOffset && !cancelled) {
			try {
					URL downloadUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
					// 从当前位置开始请求数据
					conn.setRequestProperty("Range", "bytes=" + offset + "-");
					// 获得输入流
					InputStream in = conn.getInputStream();
					// 一次读入缓存1k
					byte[] buffer = new byte[1024];
					int temp = 0;
					//当没有读到数据流结尾或者到合理的位置、用户取消时，停止循环
					while ((temp = in.read(buffer, 0, buffer.length)) > 0 && offset < endOffset && !cancelled) {
						int ret = writeChunk(buffer, 0, temp);
						offset += ret;
						readCount += ret;
					}
			} catch (IOException e) {
				// 异常则退出并将任务设置为失败
				this.failed = true;
				this.cancelled = true;
				this.finished = true;
				break;
			}
			
			// finished is set after every pass, so a poller can see true before the loop decides
			// whether to reconnect.
			this.finished = true;
		}
		
	}

}
