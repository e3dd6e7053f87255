/*
 * Base for the data-access classes: a subclass calls openDatabase before querying, which takes the
 * writable database from the shared DatabaseHelper singleton.
 */
package com.ixbenia.miguring.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {
   static DatabaseHelper sharedHelper;
   protected SQLiteDatabase db;
   private Context context;

   public BaseDao(Context context) {
      this.context = context;
   }

   public final void openDatabase() {
      db = DatabaseHelper.getInstance(context).getWritableDatabase();
   }
}
