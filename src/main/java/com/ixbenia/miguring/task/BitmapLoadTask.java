/*
 * Loads each image URL in a list on a background thread. It uses a cached drawable when one
 * exists; otherwise it downloads and decodes the image and, if external storage is mounted, writes
 * it as a PNG under the image cache directory. Each bitmap is published with its URL, and
 * onProgressUpdate forwards it to the handler as message 10000. When the loop ends, onPostExecute
 * sends 10001. An exception on any URL stops the loop, so later URLs are skipped, but 10001 is
 * still sent.
 */
package com.ixbenia.miguring.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.util.Md5Util;
import com.ixbenia.miguring.util.RingtoneUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

/**
 * 从网络下载图片（AsyncTask）
 */
public final class BitmapLoadTask extends AsyncTask {

    /**
     * May be null; loaded bitmaps and the completion signal are then dropped.
     */
    private Handler handler;

    public BitmapLoadTask(Handler handler) {
        super();
        this.handler = handler;
    }


    private String loadBitmaps(List... params) {
        List urls = params[0];

        // A null or empty list returns at once, and onPostExecute still posts 10001.
        if (urls == null || urls.isEmpty()) {
            return null;
        }

        for (Iterator iterator = urls.iterator(); iterator.hasNext(); ) {
            String url = (String) iterator.next();
            try {
                // A cached drawable must be a BitmapDrawable, or the cast in the else branch
                // throws and ends the whole loop.
                Drawable drawable = RingtoneUtil.loadCachedDrawable(url);
                Bitmap bitmap;
                if (drawable == null) {
                    URL aURL = new URL(url);
                    URLConnection conn = aURL.openConnection();
                    InputStream is = conn.getInputStream();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 1 decodes at full resolution.
                    options.inSampleSize = 1;
                    bitmap = BitmapFactory.decodeStream(is, null, options);

                    // 写文件SDCard
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                        // The file name is the MD5 hex of the URL bytes, so the same URL always
                        // maps to the same file. Any existing file is deleted and rewritten.
                        String path = AppConfig.imageCacheDir + File.separator + Md5Util.md5Hex(url.getBytes());
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }

                        // 把图片以PNG格式写入字节输出流
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality of 100 is ignored. If decodeStream
                        // returned null, this call throws and the outer catch ends the loop.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] data = baos.toByteArray();

                        // Write failures are swallowed; the decoded bitmap is still published
                        // below.
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            fos.write(data);
                            fos.close();
                        } catch (FileNotFoundException ex) {
                        } catch (IOException ex) {
                        }
                    }

                } else {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                }

                Bundle bitmapBundle = new Bundle();
                bitmapBundle.putString("imgUrl", url);
                bitmapBundle.putParcelable("Bitmap", bitmap);
                // Each bitmap goes out as its own one-element array, which is why onProgressUpdate
                // reads only element 0.
                publishProgress(new Bundle[]{bitmapBundle});

            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return loadBitmaps((List[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is always null here; this message only signals that the loop has ended.
        super.onPostExecute((String) result);
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 10001;
            msg.sendToTarget();
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        Bundle[] results = (Bundle[]) values;
        super.onProgressUpdate(results);
        Bundle loadResult = results[0];

        if (loadResult != null && handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 10000;
            msg.obj = loadResult;
            msg.sendToTarget();
        }

    }
}
