/*
 * Computes, off the main thread, how many bytes a cache clean could free, and posts the total to a
 * handler. It walks the thumbs and img disk caches with the same sort-then-stop-at-today rule the
 * cleaner uses. It then adds every top-level entry of the app cache directory and of the image
 * directory. Cancellation is checked before each directory and each file, so a cancelled task
 * returns a partial sum, and onPostExecute then sends nothing.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.bitmap.util.ImageCache;
import com.ixbenia.miguring.model.LastModifiedFileComparator;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 计算缓存大小
 * 
 */
public class ComputeCacheSizeAsyncTask extends AsyncTask<String, Integer, Long> {

    /**
     * The what value of the result message; msg.obj carries the Long total.
     */
    public final static int CACHE_SIZE_ASYNC_TASK_MESSAGE_CODE = 0x2222;
    private Context mContext;
    private Handler mHandler;

    public ComputeCacheSizeAsyncTask(Context context, Handler handler) {
        mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected Long doInBackground(String... params) {
        // Stays 0 when the task is cancelled before any directory is read, or when none of the
        // directories exist.
        long totalSize = 0;
        if (!isCancelled()) {
            File[] fileArray = null;
            LastModifiedFileComparator comparator = new LastModifiedFileComparator();
            Calendar currentCalendar = Calendar.getInstance();
            // Taken once, so every file in both loops is compared against the same day.
            currentCalendar.setTimeInMillis(System.currentTimeMillis());
            File thumbFile = ImageCache.getDiskCacheDir(mContext, "thumbs");
            if (!isCancelled() && thumbFile != null && thumbFile.exists() && thumbFile.isDirectory()) {
                fileArray = thumbFile.listFiles();
                if (fileArray != null) {
                    // 先排序
                    Arrays.sort(fileArray, comparator);
                    for (int i = 0; i < fileArray.length && !isCancelled(); i++) {
                        File file = fileArray[i];
                        if (file == null || !file.exists() || file.isDirectory()) {
                            continue;
                        }
                        long lastReadTime = file.lastModified();
                        boolean isSameDay = isSameDay(currentCalendar, lastReadTime);
                        // The first file from today ends the count for this directory, matching
                        // what the cleaner deletes. For files sorted A (older, 2 KB), B (today, 5
                        // KB), C (older, 3 KB), the total is 2 KB: the loop stops at B, so C is
                        // never added.
                        if (isSameDay) { // 当天的，不清除，
                            break;
                        }
                        if (file.exists()) {
                            totalSize += file.length();
                        }
                    }
                }
            }
            File mHttpCacheDir = ImageCache.getDiskCacheDir(mContext, "img");
            if (!isCancelled() && mHttpCacheDir != null && mHttpCacheDir.exists() && mHttpCacheDir.isDirectory()) {
                fileArray = mHttpCacheDir.listFiles();
                if (fileArray != null) {
                    // 先排序
                    Arrays.sort(fileArray, comparator);
                    for (int i = 0; i < fileArray.length && !isCancelled(); i++) {
                        File file = fileArray[i];
                        if (file == null || !file.exists() || file.isDirectory()) {
                            continue;
                        }
                        long lastReadTime = file.lastModified();
                        boolean isSameDay = isSameDay(currentCalendar, lastReadTime);
                        if (isSameDay) { // 当天的，不清除，
                            break;
                        }
                        if (file.exists()) {
                            totalSize += file.length();
                        }
                    }
                }
            }

            // 缓存目录
            File cacheFile = mContext.getCacheDir();
            if (!isCancelled() && cacheFile != null && cacheFile.exists() && cacheFile.isDirectory()) {
                fileArray = cacheFile.listFiles();
                if (fileArray != null) {
                    // No type or age check here: each top-level entry adds whatever File.length
                    // reports for it, and subdirectories are not walked into.
                    for (int i = 0; i < fileArray.length && !isCancelled(); i++) {
                        File file = fileArray[i];
                        if (file.exists()) {
                            totalSize += file.length();
                        }
                    }
                }
            }
            // 图片目录
            File imagFile = new File(MiguRingUtils.getImagePath());
            if (!isCancelled() && imagFile != null && imagFile.exists() && imagFile.isDirectory()) {
                fileArray = imagFile.listFiles();
                if (fileArray != null) {
                    for (int i = 0; i < fileArray.length && !isCancelled(); i++) {
                        File file = fileArray[i];
                        if (file.exists()) {
                            totalSize += file.length();
                        }
                    }
                }
            }
        }
        return totalSize;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            // mHandler is used without a null check, so this task must be built with a non-null
            // handler.
            Message msg = mHandler.obtainMessage();
            msg.what = CACHE_SIZE_ASYNC_TASK_MESSAGE_CODE;
            msg.obj = result;
            msg.sendToTarget();
        }
    }

    /**
     * Same year and day-of-year test as the cleaner. A timestamp from the current day in the
     * default time zone matches.
     */
    private boolean isSameDay(Calendar currentCalendar, long fileModified) {
        if (currentCalendar == null)
            return false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fileModified);
        return currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && currentCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

}
