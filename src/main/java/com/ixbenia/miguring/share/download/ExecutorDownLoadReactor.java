/*
 * Downloads share images on one shared cached thread pool and reports each result through
 * CallBack.update. execute and shutdown are synchronized on the class, so the pool field is
 * checked and replaced under one lock. downLoadImage runs on the caller's thread, writes to a
 * fixed file name and ignores the result.
 */
package com.ixbenia.miguring.share.download;

import android.os.Environment;

import com.ixbenia.miguring.share.download.util.Constants;
import com.ixbenia.miguring.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 分享图片下载：execute在线程池中下载，完成后以文件路径（失败为null）回调；shutdown在已提交的下载结束后关闭线程池。
 */
public class ExecutorDownLoadReactor {

	/** 分享图片保存目录 */
	public static final String ALBUM_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "miguring" + File.separator + "share" + File.separator;

	private static ExecutorService executor;

	public static synchronized void execute(final String url, final CallBack callBack) {
		// A pool closed by shutdown is replaced with a fresh one, so execute keeps working after
		// shutdown.
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newCachedThreadPool();
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String path = null;
				if (url != null && url.length() > 0) {
					// The file is named by the md5 of the URL bytes, so the same URL always maps
					// to the same file and a repeat download overwrites it.
					path = ALBUM_PATH + Utils.md5(url.getBytes());
					if (!downLoad(url, path)) {
						path = null;
					}
				}
				// The callback always runs on a pool thread with a null Observable, including when
				// the URL was null or empty.
				callBack.update(null, path);
			}
		});
	}

	public static synchronized void shutdown() {
		if (executor != null) {
			executor.shutdown();
		}
	}

	/**
	 * 下载当前分享的图片到 ALBUM_PATH + "share.jpg"
	 */
	public static void downLoadImage(String url) {
		if (url != null && url.length() > 0) {
			downLoad(url, ALBUM_PATH + "share.jpg");
		}
	}

	private static boolean downLoad(String url, String path) {
		try {
			File file = new File(path);
			// Creates the share directory on first use.
			file.getParentFile().mkdirs();
			InputStream in = new URL(url).openConnection().getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[Constants.DOWN_BUFFER_SIZE];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
