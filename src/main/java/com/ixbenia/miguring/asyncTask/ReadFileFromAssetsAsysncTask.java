/*
 * Copies the bundled asset "glass.wav" to the path given as the first param, then tells the
 * Handler. The copy happens only when external storage is mounted; first the storage root
 * directory is created if it is missing. The result bundle always holds "isfinish" true and the
 * message what is always 1, even when the copy was skipped or an IOException was printed.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 将assets里面的文件写到指定位置，并且更新ui
 * 
 */
public class ReadFileFromAssetsAsysncTask extends
		BasicAsyncTask<String, Integer, Bundle> {
	private Handler mHandler;

	public ReadFileFromAssetsAsysncTask(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.mHandler = handler;
	}

	/**
	 * The context is kept in this field as well as passed to the base class, and write uses it to
	 * reach the assets.
	 */
	private Context context;
	private String filedirs;

	@Override
	protected Bundle doInBackground(String... params) {
		write(params[0]);
		Bundle b = new Bundle();
		// The flag is set whatever write did, so "isfinish" means the attempt ended, not that a
		// file exists at the path.
		b.putBoolean("isfinish", true);
		return b;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.setData(result);
		msg.sendToTarget();
	}

	private void write(String path) {
		try {
			InputStream is = context.getResources().getAssets()
					.open("glass.wav");
			// When storage is not mounted, the opened asset stream is not read and no output file
			// is created.
			if (isHaveSDCard()) {
				filedirs = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				File f = new File(filedirs);
				if (!f.exists()) {
					f.mkdirs();
				}
				File externalDataFile = new File(path);
				FileOutputStream fos = new FileOutputStream(externalDataFile);
				byte buffer[] = new byte[1024];
				int count = 0;
				// The data is copied in 1024-byte chunks until read returns 0 or -1 at end of
				// stream. Each write uses count so a short final chunk is not padded.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				fos.close();
				is.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private boolean isHaveSDCard() {// 判断手机中是否有SDCard
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
