/*
 * Counter over the media table: load opens the database and caches the row count from
 * getDataCount, and getCount returns that cached value, which is 0 until load runs.
 */
package com.ixbenia.miguring.storage;

import android.content.Context;

import com.ixbenia.miguring.db.MediaDBAdapter;

/**
 * Counts the local tones held in media_table.
 */
public final class LocalToneCounter extends MediaDBAdapter {
   private int count;

   public LocalToneCounter(Context context) {
      super(context);
   }

   public final void load() {
      open();
      count = getDataCount();
   }

   public final int getCount() {
      return count;
   }
}
