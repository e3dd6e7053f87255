/*
 * Downloads a URL into data.mp3 under RingtoneUtil.getListenDir() on the AsyncTask thread. It
 * checks the response, starts one DownloadThread for the whole length and polls it. Once more than
 * 20% has been read, the application is asked once to play the partial file. The outcome goes into
 * the result Bundle under "download_result", and cancel stops both the poll and the thread.
 */
package com.ixbenia.miguring.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ixbenia.miguring.MiguRingApplication;
import com.ixbenia.miguring.util.RingtoneUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载后台任务
 * 
 */
public final class ListenDownloadTask extends AsyncTask {

	private Context context;
	// 文件下载URL
	private String url;
	private DownloadThread thread;
	// 外部控制任务结束标识
	private boolean cancelled = false;
	/**
	 * Ensures playDownloadingFile is called at most once per task.
	 */
	private boolean progressNotified = false;

	public ListenDownloadTask(Context context, String url) {
		this.context = context;
		this.url = url;
	}
	
	// 开始下载文件，并写入存储
	private boolean downloadFile(final String url, long offset, long endOffset, String filePath) {
		try {
			URL downloadUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
			// This connection is used only for the status code and length; DownloadThread opens
			// its own connections.
			int state = conn.getResponseCode();
			
			if (state == HttpURLConnection.HTTP_OK || state == HttpURLConnection.HTTP_PARTIAL) {
				// 只下载一个流
				if(offset == 0 && endOffset == 0) {
					endOffset = conn.getContentLength();
				}
				
				thread = new DownloadThread(filePath, url, offset, endOffset);
				// 设置当前读取进度
				thread.setReadCount(0);
				// 开始下载
				thread.start();
				
				boolean finished = false;
				boolean succ = true;
				
				// Polls every 500 ms until the thread reports finished or cancel() is called. An
				// interrupt marks the result false but polling continues; a failed thread makes it
				// false as well.
				while (!finished) {
					if (cancelled) {
						succ = false;
						break;
					}
					
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						succ = false;
					}
					
					finished = true;
					
					if (!thread.isFinished()) {
						// For example, with endOffset 100000, a read count of 25000 gives 0.25 and
						// starts playback, while exactly 20000 gives 0.2 and does not.
						float percent = (float) thread.getReadCount() / endOffset;
						// 下载超过20%时通知应用
						if (percent > 0.2 && !progressNotified) {
							progressNotified = true;
							((MiguRingApplication) context.getApplicationContext()).playDownloadingFile(filePath); 
						}
						
						finished = false;
					}
				}
				
				// Success needs no cancel, no interrupt and no failure flag on the thread.
				return succ && !thread.isFailed();
			}
			
		} catch (IOException e) {
			return false;
		}
		
		// A status other than 200 or 206 returns false without starting a thread.
		return false;
	}
	
	// 后台任务取消
	public void cancel() {
		// Stops the thread's reading and makes the poll loop exit with false.
		this.thread.cancel();
		this.cancelled = true;
	}
	
	@Override
	protected Object doInBackground(Object... params) {

		Bundle data = new Bundle();

		long startPos = 0;
		long endPos = 0;
		
		// Every task writes the same file, starting at position 0.
		String savePath = RingtoneUtil.getListenDir() + "data.mp3";
		
		// 下载处理
		boolean downloadResult = downloadFile(url, startPos, endPos, savePath);
		
		data.putBoolean("download_result", downloadResult);

		return data;
	}

	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		
	}

}
