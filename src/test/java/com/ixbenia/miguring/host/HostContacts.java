/*
 * Stands in for the contacts provider under Robolectric, keeping every phone row in one in-memory
 * SQLite table. install has to run before add, or the insert through the ContentResolver finds no
 * provider. All the CRUD methods ignore the URI and go to the same table. insert also fills both
 * contact ids and notifies observers of the contacts URI, so app code that watches contacts sees
 * each added row.
 */
package com.ixbenia.miguring.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * The host's contacts: Robolectric has no contacts provider, so this one answers the phone rows
 * (Phone.CONTENT_URI) from an in-memory table, with the columns the app asks for. Tests and the
 * launcher add rows through the ContentResolver.
 */
public class HostContacts extends ContentProvider {

   /**
    * Created in onCreate and held only in memory, so each installed provider starts with no rows.
    */
   private SQLiteDatabase db;

   /** Registers the provider under the contacts authority (once per test). */
   public static void install() {
      Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
   }

   /** One contact with one phone number; sortKey as the contacts provider gives it (pinyin). */
   public static void add(android.content.ContentResolver resolver, String name, String number, String sortKey) {
      ContentValues values = new ContentValues();
      values.put(Phone.DISPLAY_NAME, name);
      values.put(Phone.NUMBER, number);
      // sort_key goes in under its literal column name, matching the table created in onCreate.
      values.put("sort_key", sortKey);
      resolver.insert(Phone.CONTENT_URI, values);
   }

   @Override
   public boolean onCreate() {
      db = SQLiteDatabase.create(null);
      // Phone.DISPLAY_NAME and Phone.NUMBER are the columns display_name and data1. mimetype
      // defaults to the phone item type, so a selection on it matches every added row.
      db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
            + " contact_id INTEGER, display_name TEXT, data1 TEXT, custom_ringtone TEXT, sort_key TEXT,"
            + " mimetype TEXT DEFAULT 'vnd.android.cursor.item/phone_v2')");
      return true;
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      // Projection, selection and order go straight to SQLite, so a column the table lacks makes
      // the query throw instead of being ignored.
      return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
   }

   @Override
   public Uri insert(Uri uri, ContentValues values) {
      // Each row is its own contact: the new _id is copied into raw_contact_id and contact_id, so
      // the third add gets 3 in all three.
      long id = db.insert("phones", null, values);
      ContentValues ids = new ContentValues();
      ids.put("raw_contact_id", id);
      ids.put("contact_id", id);
      db.update("phones", ids, "_id=?", new String[] { String.valueOf(id) });
      // Observers are told about the contacts URI, not the phone URI the row went to.
      getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
      return Uri.withAppendedPath(uri, String.valueOf(id));
   }

   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      return db.update("phones", values, selection, selectionArgs);
   }

   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      return db.delete("phones", selection, selectionArgs);
   }

   @Override
   public String getType(Uri uri) {
      // No MIME type is reported for any URI.
      return null;
   }
}
