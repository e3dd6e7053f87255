/*
 * Background image loader. doInBackground walks the first list argument and publishes one Bundle
 * per non-empty URL. The framework hands each Bundle to onProgressUpdate on the UI thread, which
 * forwards it, and onPostExecute signals the end of the loop. When the handler is null, both kinds
 * of message are dropped.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * 异步下载图片，保存到本地图片目录（文件名为url的MD5）。
 * 每张图片下载结束发送10000（obj为含imgUrl、Bitmap的Bundle），全部结束发送10001。
 */
public class LoadDrawableAsyncTask extends AsyncTask<ArrayList<String>, Bundle, Void> {

	private Context mContext;
	private Handler mHandler;

	public LoadDrawableAsyncTask(Context context, Handler handler) {
		super();
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected Void doInBackground(ArrayList<String>... params) {
		ArrayList<String> urlList = params[0];
		if (urlList == null) {
			return null;
		}
		for (String url : urlList) {
			// Cancellation is checked before each URL, so a cancelled task stops between images;
			// AsyncTask then skips onPostExecute, so 10001 is not sent.
			if (isCancelled()) {
				return null;
			}
			if (MiguRingUtils.isEmpty(url)) {
				continue;
			}
			Bundle bundle = new Bundle();
			bundle.putString("imgUrl", url);
			// A failed download still publishes, with a null Bitmap, so the receiver gets one
			// 10000 for every non-empty URL.
			bundle.putParcelable("Bitmap", downloadDrawable(url));
			publishProgress(bundle);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Bundle... values) {
		super.onProgressUpdate(values);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 10000;
			msg.obj = values[0];
			msg.sendToTarget();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mHandler != null) {
			mHandler.sendEmptyMessage(10001);
		}
	}

	/**
	 * 下载图片并保存，失败返回null
	 */
	private Bitmap downloadDrawable(String url) {
		try {
			InputStream in = new URL(url).openConnection().getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// If the task is cancelled during the download, saving is skipped but the decoded
			// bitmap is still returned.
			if (bitmap != null && !isCancelled()) {
				File dir = new File(MiguRingUtils.getImagePath());
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Naming the file by the MD5 of the URL bytes maps the same URL to the same file,
				// which is overwritten each time.
				FileOutputStream out = new FileOutputStream(new File(dir, Utils.md5(url.getBytes())));
				// Only URLs ending in png or PNG are saved as PNG; everything else, including a
				// PNG URL with a query suffix, is re-encoded as JPEG at quality 100.
				if (url.endsWith("png") || url.endsWith("PNG")) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
				out.close();
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
