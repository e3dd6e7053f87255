/*
 * Download-count cache: load opens the database and stores queryDownloadCount's result, and
 * getCount returns it, which is 0 until load has run.
 */
package com.ixbenia.miguring.storage;

import android.content.Context;

import com.ixbenia.miguring.db.DownloadMainDBAdapter;

/**
 * Counts the downloaded songs held in DOWNLOAD_MAIN.
 */
public final class SongCounter extends DownloadMainDBAdapter {
   private int count;

   public SongCounter(Context context) {
      super(context);
   }

   public final void load() {
      open();
      count = queryDownloadCount();
   }

   public final int getCount() {
      return count;
   }
}
