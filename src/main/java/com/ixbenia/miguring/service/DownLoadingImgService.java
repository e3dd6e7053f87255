/*
 * Runs image background tasks for loading images, all reporting to one shared handler. A start
 * action replaces any running StartDownloadTask with a new one, and a stop action ends the
 * service. The static helpers start a delete task or an image download, each first cancelling the
 * previous task of its kind, so at most one of each runs through these helpers. Destroying the
 * service cancels all three tasks.
 */
package com.ixbenia.miguring.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ixbenia.miguring.storage.SettingsStore;
import com.ixbenia.miguring.task.DeleteImageTask;
import com.ixbenia.miguring.task.ImageDownloadTask;
import com.ixbenia.miguring.task.StartDownloadTask;
import com.ixbenia.miguring.util.CommonUtil;
import com.ixbenia.miguring.util.HashUtil;

public class DownLoadingImgService extends Service {
	private StartDownloadTask downloadStartTask;
    ImageDownloadTask imageDownloadTask;
    DeleteImageTask deleteTask;
	String imageUrl;
	String localPath;
	/**
	 * Passed to every task so that their results come back to this service.
	 */
	Handler handler = new DownloadHandler(this);

	// true if no url is stored yet or the stored one differs from the given url
	static boolean isImageUrlChanged(DownLoadingImgService service, String url) {
		String savedUrl = new SettingsStore(service).getString("loading_img_url");
		// An empty stored url counts as changed, so the first url ever seen is always treated as
		// new.
		return CommonUtil.isEmpty(savedUrl) || !savedUrl.equals(url);
	}

	static void startDeleteTask(DownLoadingImgService service, String url) {
		if(service.deleteTask!=null){
			service.deleteTask.cancel(true);
			service.deleteTask=null;
		}
		service.deleteTask = new DeleteImageTask(service, service.handler);
		service.imageUrl = url;
		// file name built from the url hash and the current time
		String fileName = service.localPath = HashUtil.hash(url.getBytes()) + "_" + System.currentTimeMillis();
		// The delete task receives the url first and the new file name second.
		service.deleteTask.execute(new String[]{url, fileName});
	}

	static void startImageDownloadTask(DownLoadingImgService service, String path) {
		if(service.imageDownloadTask!=null){
			service.imageDownloadTask.cancel(true);
			service.imageDownloadTask =null;
		}
		service.imageDownloadTask = new ImageDownloadTask(service, service.handler);
		// The path is the single task argument.
		service.imageDownloadTask.execute(new String[]{path});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(downloadStartTask!=null){
			downloadStartTask.cancel(true);
			downloadStartTask  = null;
		}
		if(deleteTask!=null){
			deleteTask.cancel(true);
			deleteTask=null;
		}
		if(imageDownloadTask!=null){
			imageDownloadTask.cancel(true);
			imageDownloadTask =null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		// Any other action, or a null intent, leaves the running tasks untouched.
		if ("com.intent.action.startDownloadService".equals(action)) {
			if(downloadStartTask!=null){
				downloadStartTask.cancel(true);
				downloadStartTask  = null;
			}
			downloadStartTask = new StartDownloadTask(this,handler);
			downloadStartTask.execute(new Integer[0]);
		} else if ("com.intent.action.stopDownloadService".equals(action)) {
			stopSelf();
		}
	}
}
