/*
 * Plays a ring tone preview from a URL. It reuses the cached file when that file's length equals
 * the last recorded buffer length; otherwise a DownloadWorkThread fetches the file while this task
 * polls its progress. Messages 43, 44, 45 and 46 go to the handler given through setHandler, and
 * to MoreInfoMainActivity.publicHandler when that is set. They are sent before the work starts, on
 * each progress update, on success and on failure, in that order. setHandler must be called before
 * execute because onPreExecute uses the handler at once.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.MiguRingApplication;
import com.ixbenia.miguring.activity.MoreInfoMainActivity;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 试听铃声的步骤是这样的
 * 首先判断上一次试听生成的临时文件是否已经完整存在， 如果不存在，则开始下载歌曲到临时文件， 下载超过20%后开始播放。
 * 如果已存在，则直接进入播放环节。
 */
public class ListenToneAsyncTask extends AsyncTask<Void, Integer, Bundle> {

	private static final String DOWNLOAD_RESULT = "download_result";
	/**
	 * Set only by stopDownload. Once true, the polling loop in downloadMP3File exits, and nothing
	 * here resets it.
	 */
	private boolean stop = false;
	private Handler handler;
	private Context context;
	private String listenUrl;
	/**
	 * Content length from the HEAD request. It stays 0 until that request succeeds and is the
	 * denominator of every progress ratio.
	 */
	private long fileLength = 0;
	public static final String DOWNLOAD_NOTIFICATION_TAG = "download_notification_tag";

	// 记录该次试听是否已经开始播放
	private boolean isInitial = false;
	/**
	 * Created by downloadMP3File, and null until then; stopDownload checks for that.
	 */
	private DownloadWorkThread workThread;
	/**
	 * Stamped only the first time playback starts. A value of 0 makes getListenDuration return 0.
	 */
	private long listenStartTime;
	private long listenEndTime;

	public ListenToneAsyncTask(Context context, String url) {
		this.context = context;
		listenUrl = url;
	}

	public boolean isInitial() {
		return isInitial;
	}

	public void setInitial(boolean isInitial) {
		this.isInitial = isInitial;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public String getListenUrl() {
		return listenUrl;
	}

	public void setListenUrl(String listenUrl) {
		this.listenUrl = listenUrl;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The shared buffer state goes to 3 here, to 0 on each progress update and to 1 when the
		// task finishes.
		Constants.bufferState = 3;
		Message msg = handler.obtainMessage();
		msg.what = 43;
		msg.sendToTarget();
		if (MoreInfoMainActivity.publicHandler != null) {
			MoreInfoMainActivity.publicHandler
					.sendEmptyMessage(43);
		}
	}

	@Override
	protected Bundle doInBackground(Void... params) {
		Bundle bundle = new Bundle();

		// 获取试听文件的一些基础信息
		Uri uri = Uri.parse(listenUrl);
		String path = uri.getPath();
		// The cache file keeps the URL path's extension, e.g. /x/a.mp3 gives data.mp3 in the
		// listen directory. A path without a dot gives plain "data".
		int dotIndex = path.lastIndexOf(".");
		String extendName = dotIndex >= 0 ? path.substring(dotIndex) : "";
		String filePath = MiguRingUtils.getListenPath() + "data" + extendName;
		// 之前没有下载过试听文件,或者下载过，但是文件长度不一致，那么进入 下载流程
		if ((Constants.lastBufferLength != 0)
				&& (Constants.lastBufferLength == new File(filePath).length())) {
			// Reached only when a nonzero lastBufferLength equals the cached file's size, so a
			// first run, where the length is 0, always downloads.
			bundle.putBoolean(DOWNLOAD_RESULT, true);
			// 由于之前已经下载了试听文件，所以直接调用listen方法
			((MiguRingApplication) context.getApplicationContext())
					.listen(filePath);
			if (listenStartTime == 0)
				listenStartTime = System.currentTimeMillis();
		} else {
			// Resumes from lastBufferLength: the worker gets it both as its start offset and as
			// its initial download size, so progress counts bytes already on disk.
			boolean downloadResult = downloadMP3File(listenUrl,
					Constants.lastBufferLength, 0, filePath);
			bundle.putBoolean(DOWNLOAD_RESULT, downloadResult);
		}
		return bundle;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		Constants.bufferState = 0;
		float a =values[0];
		float b = fileLength;
		Message msg = handler.obtainMessage();
		msg.what = 44;
		// Example: 250000 of 1000000 bytes gives (int)(0.25 * 100) = 25. The value is stored even
		// when the task is cancelled; only the messages are held back.
		Constants.bufferProgress = (int) (a/b*100);
		if (!this.isCancelled()) {
			msg.sendToTarget();
			if (MoreInfoMainActivity.publicHandler != null) {
				MoreInfoMainActivity.publicHandler
						.sendEmptyMessage(44);
			}
		}
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		// Set before the null check, so the state changes even when no message is sent.
		Constants.bufferState = 1;
		Message msg = handler.obtainMessage();
		if (result == null) {
			return;
		}
		if (result.getBoolean(DOWNLOAD_RESULT)) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("LISTEN_RESULT", true);
			bundle.putString("ALERT_TONE_ID", "");
			Constants.bufferProgress = 100;
			msg.what = 45;
			msg.setData(bundle);
			msg.sendToTarget();
			if (MoreInfoMainActivity.publicHandler != null) {
				MoreInfoMainActivity.publicHandler
						.sendEmptyMessage(45);
			}
		} else {
			msg.what = 46;
			msg.sendToTarget();
			// 这里把mCurListenUrl设置成null
			Constants.mCurListenUrl = null;
			if (MoreInfoMainActivity.publicHandler != null) {
				MoreInfoMainActivity.publicHandler
						.sendEmptyMessage(46);
			}
		}
	}
	
	/**
	 * @param downloadUrl 下载并试听的彩铃url
	 * @param startPos   已缓存文件的长度（用来恢复下载），第一次下载0
	 * @param endPos 未使用
	 * @param fileUrl 缓存文件地址
	 * @return 是否下载成功
	 */
	private boolean downloadMP3File(String downloadUrl, long startPos, long endPos, String fileUrl){
		HttpURLConnection httpConnection = null;
		boolean downLoadSucc = false;
		try {
			URL url = new URL(downloadUrl);
			// Assumed true from here. It turns false only on an interrupt, a reply other than 200
			// or 206, or an IOException; leaving early through stopDownload keeps it true.
			downLoadSucc = true;
			long start = startPos;
			httpConnection = (HttpURLConnection) url.openConnection();
			// The HEAD request reads only the status and content length.
			httpConnection.setRequestMethod("HEAD");
			int responseCode = httpConnection.getResponseCode();
			
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
				fileLength =httpConnection.getContentLength();
				httpConnection.disconnect();
				
				//使用单线程下载
				//边下边播
				workThread =  new DownloadWorkThread(fileUrl, downloadUrl, start, fileLength);
				workThread.setDownloadSize((int) startPos);
				workThread.start();
				boolean take1 = false;
				// Polls every 500 ms and publishes the worker's byte count each time. It exits
				// when stopDownload sets stop, when the worker reports it is done, or when
				// playback is refused.
				while (!stop) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						downLoadSucc=false;
					}
					take1 = true;
					int i = workThread.getDownloadSize();

					float download_float = i;
					float endPos_float = fileLength;
					
					publishProgress(i);
					// Example: 200001 of 1000000 bytes is just over the threshold. isInitial keeps
					// playback from starting a second time.
					if ((download_float / endPos_float) > 0.2 && !isInitial) {  // 下载超过20%后开始播放
	                    isInitial = true;
	                    if(listenStartTime==0)
	                    	listenStartTime=System.currentTimeMillis();
	                    // If this URL does not contain the current listen URL, the download is
	                    // stopped and the loop is left without playing.
	                    if (downloadUrl != null && downloadUrl.contains(Constants.mCurListenUrl)) {
		                        ((MiguRingApplication) context.getApplicationContext()).listen(fileUrl);
		                        Constants.lastListenUrl = listenUrl;
	                    } else {
	                        stopDownload();
	                        break;
	                    }
	                }
					take1 = take1 && workThread.isDownOver();
					if (!take1) {  
						continue;
					} else {
						break;
					}
				}
			} else {
				downLoadSucc = false;
			}
		} catch (IOException e) {
			// Clearing the buffer length means the next attempt does not treat a partial file as
			// cached.
			downLoadSucc = false;
			Constants.lastBufferLength = 0;

		}
		return downLoadSucc;
	}
	
	/**
	 * Empty, so cancelling the task alone does not stop the worker thread; stopDownload does that.
	 */
	@Override
	protected void onCancelled() {
	}
	
	public void stopDownload(){
		if(workThread != null){
			workThread.stopWorkThread();
		}
		stop = true;
		listenEndTime=System.currentTimeMillis();
	}
	
	/**
	 * Example: a start at 1000 ms and an end at 4500 ms returns 3500.
	 */
	public long getListenDuration(){
		if(listenStartTime!=0)
			return listenEndTime-listenStartTime;
		else 
			return 0;
	}
	
}
