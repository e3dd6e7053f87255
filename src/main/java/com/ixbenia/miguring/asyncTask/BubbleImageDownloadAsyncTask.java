/*
 * Loads two bubble images for each tone, one for the home page and one for the list, and sends
 * each to a Handler as soon as it is ready. Each image comes from the local cache if present and
 * is otherwise downloaded and, when external storage is mounted, saved for next time. Every bitmap
 * is published as a progress Bundle and forwarded on the main thread with
 * BUBBLE_DOWNLOAD_DRAWABLE. When the loop finishes without cancellation the handler gets
 * BUBBLE_DOWNLOAD_DRAWABLE_END. doInBackground always returns null, so the final message carries
 * no data.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 异步下载气泡图片
 * */
public class BubbleImageDownloadAsyncTask extends
		AsyncTask<Void, Bundle, Bundle> {

	/** 在PublishProgress传递请参考 */
	public static final int BUBBLE_DOWNLOAD_DRAWABLE = 1982;
	/** 下载任务执行完毕 */
	public static final int BUBBLE_DOWNLOAD_DRAWABLE_END = 1981;
	
	/**
	 * Keys of each progress bundle; the boolean is true for the home image and false for the list
	 * image.
	 */
	public static final String BUNDLE_KEY_BUBBLE_TONE_ID = "bundleKeyBubbleToneId";//String
	public static final String BUNDLE_KEY_BUBBLE_IMAGE_BITMAP = "bundleKeyBubbleBitmap";//Bitmap
	public static final String BUNDLE_KEY_BUBBLE_IS_HOME = "bundleKeyBubbleIsHome";//boolean

	private Context mContext;
	private Handler mHandler;

	/**
	 * Stays null when the constructor is given a null or empty list, which makes doInBackground
	 * return at once.
	 */
	List<ColorRingModel> toneList;

	public BubbleImageDownloadAsyncTask(Context context, Handler handler,
			List<ColorRingModel> list) {
		super();
		this.mContext = context;
		this.mHandler = handler;
		if (list != null && !list.isEmpty()) {
			// Copied into a new list so that later changes to the caller's list do not affect the
			// loop.
			toneList = new ArrayList<ColorRingModel>();
			toneList.addAll(list);
		}
	}

	@Override
	protected Bundle doInBackground(Void... params) {
		// With a null context the online check is skipped and the downloads are tried anyway.
		if ((mContext != null) && !MiguRingUtils.isOnline(mContext)) {
			return null;
		}

		if (toneList == null || toneList.isEmpty()) {
			return null;
		}
		for (ColorRingModel toneModel : toneList) {
			// Cancellation is checked before, between and after the two images of each tone, so a
			// cancel stops the loop at the next check.
			if (isCancelled()) {
				return null;
			}

			// 下载主页气泡图片
			String toneId = toneModel.getCrbtId();
			String bubbleToneImgUrl4SceneMode = toneModel
					.getBubbleToneImgUrl4SceneMode();
			Bitmap bitmap;
			//判断是否已经保存到本地,如果没有保存则下载,保存本地之后通知主线程刷新,显示在主页面上
			if (!MiguRingUtils
					.isEmpty(bubbleToneImgUrl4SceneMode)) {
				// The true flag selects the home image; the same flag is passed to
				// downloadDrawable so the saved file gets the name this lookup searches for.
				Drawable darwable = MiguRingUtils.getAppwidgetDrawable(
						mContext, toneId, true);
				if (darwable == null) {
					bitmap = downloadDrawable(toneId, true,bubbleToneImgUrl4SceneMode);
				} else {
					// Assumes the cached drawable is a BitmapDrawable.
					bitmap = ((BitmapDrawable) darwable).getBitmap();
				}
				Bundle bundle;
				// A failed download returns null, so that image is skipped with no progress update
				// and the loop goes on.
				if(bitmap != null){
					bundle = new Bundle();
					bundle.putString(BUNDLE_KEY_BUBBLE_TONE_ID, toneId);
					bundle.putParcelable(BUNDLE_KEY_BUBBLE_IMAGE_BITMAP, bitmap);
					bundle.putBoolean(BUNDLE_KEY_BUBBLE_IS_HOME, true);
					publishProgress(bundle);
				}	
			}
			if (isCancelled()) {
				return null;
			}
			
			// 下载列表气泡图片
			String bubbleListToneImgUrl = toneModel.getBubbleListImgUrl();
			if (!MiguRingUtils.isEmpty(bubbleListToneImgUrl)) {
				// False selects the list image file for this tone.
				Drawable darwable = MiguRingUtils.getAppwidgetDrawable(
						mContext, toneId, false);
				if (darwable == null) {
					bitmap = downloadDrawable(toneId, false,bubbleListToneImgUrl);
				} else {
					bitmap = ((BitmapDrawable)darwable).getBitmap();
				}
				Bundle bundle;
				if(bitmap != null){
					bundle = new Bundle();
					bundle.putString(BUNDLE_KEY_BUBBLE_TONE_ID, toneId);
					bundle.putParcelable(BUNDLE_KEY_BUBBLE_IMAGE_BITMAP, bitmap);
					bundle.putBoolean(BUNDLE_KEY_BUBBLE_IS_HOME, false);
					publishProgress(bundle);
				}	
			}
			if(isCancelled()){
				return null;
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Bundle... values) {
		super.onProgressUpdate(values);
		Bundle bundle = values[0];
		// The bundle is sent as msg.obj, not with setData, so the handler must read it from obj.
		if (bundle != null && mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = BUBBLE_DOWNLOAD_DRAWABLE;
			msg.obj = bundle;
			msg.sendToTarget();
		}
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (mHandler != null) {
			// Sent even when every image failed or the list was empty.
			Message msg = mHandler.obtainMessage();
			msg.what = BUBBLE_DOWNLOAD_DRAWABLE_END;
			msg.sendToTarget();
		}
	}

	/**
	 * 下载并且刷新
	 * */
	private Bitmap downloadDrawable(String toneId, boolean isBubble, String url) {
		try {
			Bitmap bitmap = null;
			// Any failure in connecting, reading, decoding or saving is caught below and turns
			// into a null result.
			URL m = new URL(url);
			URLConnection c = m.openConnection();
			InputStream in = c.getInputStream();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 1 decodes the image at full resolution.
			opts.inSampleSize = 1;
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// When cancelled, the decoded bitmap is returned but not written to storage.
				if (isCancelled()) {// 取消操作
					return bitmap;
				}

				String fileName = MiguRingUtils.getAppBubbleDrawableName(toneId,
						isBubble);
				// The URL is passed only to choose the file format; the file path is built from
				// the tone id and the home-or-list flag.
				saveImg(url,
						MiguRingUtils.getImagePath() + fileName, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 
	 * @param urlpath
	 *            : 路径
	 * */
	private void saveImg(String url, String urlpath, Bitmap b) {

		File file = new File(urlpath);
		// An old file at the path is deleted first, so the new image replaces it.
		if (file.exists()) {
			file.delete();
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A URL ending in png or PNG is saved as PNG, any other as JPEG, both at quality 100.
		if (url.endsWith("png") || url.endsWith("PNG")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, baos);
		} else {
			b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		}
		byte[] buffer = baos.toByteArray();
		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			outputStream.write(buffer);
			// Write failures are ignored; the bitmap has already been decoded and is still
			// returned to the caller.
			outputStream.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

}
