/*
 * Runs on a worker thread and wipes the app's cached data in stages: the ACache store, the
 * CHART_MAIN and CHART_DETAIL tables, the thumbs and img disk caches, and then the image
 * directory. The stop flag is checked between stages and between files, so another thread can call
 * setStop(true) to halt the work before the next stage or file. run() clears the flag when it
 * starts, so a stop set before run begins has no effect. In the two disk caches, files modified on
 * the current calendar day are kept.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.afinal.simplecache.ACache;
import com.ixbenia.miguring.bitmap.util.ImageCache;
import com.ixbenia.miguring.db.ChartMainDBAdapter;
import com.ixbenia.miguring.model.LastModifiedFileComparator;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 清除缓存线程，清除网络缓存,图片缓存
 * 
 */
public class CleanCacheRunnable implements Runnable {

    private Context mContext;
    private Handler mHandler;
    private boolean stop = false;

    public CleanCacheRunnable(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * The what value sent to the handler only after every stage has run without a stop; a stopped
     * run sends no message at all.
     */
    public static final int CLEAN_CACHE_RESULT = 1312;

    @Override
    public void run() {
        this.setStop(false);
        if (!isStop()) {
            // 清除缓存数据
            ACache.get(mContext).clear();
        }

        if (!isStop()) {
            // 清除数据库缓存数据
            ChartMainDBAdapter dbAdapter = new ChartMainDBAdapter(mContext);
            dbAdapter.open();
            SQLiteDatabase mdb = dbAdapter.getmDb();
            // A null where clause deletes every row, so both chart tables are emptied completely.
            mdb.delete("CHART_MAIN", null, null);
            mdb.delete("CHART_DETAIL", null, null);
        }

        if (!isStop()) {
            // 清除磁盘缓存数据
            File[] fileArray = null;
            LastModifiedFileComparator comparator = new LastModifiedFileComparator();
            // One snapshot of the current time is shared by both disk-cache loops, so a pass that
            // runs past midnight still compares files against the day it started.
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(System.currentTimeMillis());
            // 清除缩略图缓存数据
            File thumbFile = ImageCache.getDiskCacheDir(mContext, "thumbs");
            if (!isStop() && thumbFile != null && thumbFile.exists() && thumbFile.isDirectory()) {
                fileArray = thumbFile.listFiles();
                if (fileArray != null) {
                    // 先排序
                    Arrays.sort(fileArray, comparator);
                    for (int i = 0; i < fileArray.length && !isStop(); i++) {
                        File file = fileArray[i];
                        // Missing entries and subdirectories are skipped, so nested folders in the
                        // cache are left in place.
                        if (file == null || !file.exists() || file.isDirectory()) {
                            continue;
                        }
                        long lastReadTime = file.lastModified();
                        boolean isSameDay = isSameDay(currentCalendar, lastReadTime);
                        if (isSameDay) { // 当天的，不清除，
                            break;
                        }
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
            // 清除其他图片缓存数据
            File mHttpCacheDir = ImageCache.getDiskCacheDir(mContext, "img");
            if (!isStop() && mHttpCacheDir != null && mHttpCacheDir.exists() && mHttpCacheDir.isDirectory()) {
                fileArray = mHttpCacheDir.listFiles();
                if (fileArray != null) {
                    // 先排序
                    Arrays.sort(fileArray, comparator);
                    // Same age rule as the thumbs loop, applied to the img cache directory.
                    for (int i = 0; i < fileArray.length && !isStop(); i++) {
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
                            file.delete();
                        }
                    }
                }
            }

            // 清除图片目录
            File imagFile = new File(MiguRingUtils.getImagePath());
            if (!isStop() && imagFile != null && imagFile.exists() && imagFile.isDirectory()) {
                fileArray = imagFile.listFiles();
                if (fileArray != null) {
                    // Unlike the two caches, this directory is neither sorted nor filtered by age:
                    // every top-level entry is deleted, including ones modified today.
                    for (int i = 0; i < fileArray.length && !isStop(); i++) {
                        File file = fileArray[i];
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
            if (!isStop()) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(CLEAN_CACHE_RESULT);
                }
            }

        }
    }

    /**
     * Compares calendar year and day of year in the default time zone, so day 64 of two different
     * years is not a match. A null current calendar always gives false.
     */
    private boolean isSameDay(Calendar currentCalendar, long fileModified) {
        if (currentCalendar == null)
            return false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fileModified);
        return currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && currentCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }
}
