/*
 * Defines the SQLite schema of eight tables and one shared SQLiteOpenHelper that creates it on a
 * fresh install or walks an existing database forward to the current version. Subclasses get their
 * handle through open or readOpen, which both go through the static helper, so every adapter uses
 * the same helper instance. Each upgradeNDatabase step either creates a missing table from the
 * current create statement or alters an existing one. Several steps then empty the altered tables.
 * open or readOpen must be called before the transaction methods or getmDb, because mDb is null
 * until then.
 */
package com.ixbenia.miguring.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixbenia.miguring.util.MiguRingUtils;

public abstract class AbstractDbAdapter {
    protected static final String TAG = "AbstractDbAdapter";
    
    protected static final String DATABASE_NAME = "miguring.db";
    /**
     * SQLiteOpenHelper compares this number with the one stored in the database file and calls
     * onUpgrade with the old value when it is lower. Each onUpgrade branch ends with
     * upgrade8Database, so a step for a new version only runs in the branches that call it. The
     * create statements below are the full current schema: onCreate uses them, and the upgrade
     * steps reuse them whenever a table is missing.
     */
    protected static final int DATABASE_VERSION = 8;
    /** 排行榜数据表 */
    protected static final String TABLE_CREATE_CHART_MAIN = "create table CHART_MAIN ( " +
            "_id integer primary key autoincrement," +
            "CHART_NAME text," +
            "CHART_TYPE text," +
            "CHART_DESC text," +
            "CHART_ICON_URL text, " +
            "CHART_DETAIL_VERSION text, " +
            "CHART_ISEND text," +
            "LISTEN_URL text," +
            "ALERT_TONE_ID text," +
            "CRBT_ID text," +
            "TONE_TYPE text," +
            "TONE_NAME text ," +
            "SINGER_NAME text, " +
            "POSITION text," +
            "CRBT_PRICE text, " +
            "ALERT_TONE_PRICE text, " +
            "DATA1 text, " +
            "DATA2 text, " +
            "DATA3 text" +
            ");";
    /** 排行榜详情数据表 */
    protected static final String TABLE_CREATE_CHART_DETAIL = "create table CHART_DETAIL ( " +
            "_id integer primary key autoincrement," +
            "CHART_NAME text," +
            "TONE_TYPE text," +
            "LISTEN_URL text," +
            "ALERT_TONE_ID text, " +
            "CRBT_ID text, " +
            "TONE_NAME text, " +
            "SINGER_NAME text," +
            "CRBT_PRICE text, " +
            "ALERT_TONE_PRICE text, " +
            "DATA1 text, " +
            "DATA2 text, " +
            "DATA3 text," +
            "FULL_SONG_LISTEN_URL text," +
            "LISTEN_NUM text," +
            "TONE_TAG text," +
            "ORDER_NUM text" +
            ");";
    
    /** 通知消息列表 */
    protected static final String TABLE_CREATE_ORDER_NORIFICATION= "create table ORDER_NORIFICATION ( " +
            "_id integer primary key autoincrement," +
            "MESSAGE_ID text," +
            "PHONE_NUMBER text," +
            "MESSAGE_CREATER_PHONE_NUMBER text," +
            "MESSAGE_RECEIVER_PHONE_NUMBER text," +
            "CRBT_ID text," +
            "ORDER_TIME text," +
            "TONE_TYPE text," +
            "TONE_NAME text," +
            "SINGER_NAME text," +
            "LISTEN_URL text, " +
            "FULL_SONG_LISTEN_URL text," +
            "ORDER_FROM text," +
            "DATA1 text, " +
            "DATA2 text, " +
            "DATA3 text" +
            ");";
    
    /** 下载列表 */
    protected static final String TABLE_CREATE_DOWNlOAD_MAIN = "create table DOWNLOAD_MAIN (" +
            "_id integer primary key autoincrement," +
            "TONE_TYPE text," +
            "CRBT_ID text," +
            "ALERT_TONE_ID text," +
            "NETWORK_TONE_ID text," +
            "SONG_DIY_ID text," +
            "TONE_SIZE long," +
            "TONE_NAME text," +
            "SINGER_NAME text," +
            "DOWNLOAD_URL text," +
            "DOWNlOAD_TIME text," +
            "DOWNLOAD_STATE integer," +
            "FILE_NAME text," +
            "FIRST_MENU_NAME text," +
            "SECOND_MENU_NAME text," +
            "DOWNLOAD_CONTACT_IDS text," +
            "FILE_PATH text," +
            "POSITION integer" +
            ");";
    /** 榜单 */
    protected static final String TABLE_CREATE_TOP_LIST = "create table TOP_LIST (" +
            " _id integer primary key autoincrement," +
            " CHART_NAME text," +
            " ALIAS_NAME text," +
            " TYPE text," +
            " CHART_DETAIL_VERSION text," +
            " ACTIVITY_TYPE text," +
            " ACTIVITY_URL text," +
            " DATA1 text," +
            " DATA2 text," +
            " DATA3 text" +
            ");";
    
    /** 标签搜索 */
    protected static final String TABLE_CREATE_TAG_LIST = "create table TAG_LIST (" +
            " _id integer primary key autoincrement," +
            " TAG_ID text," +
            " TAG_NAME text," +
            " TAG_TYPE text" +
            ");";
    
    /** 上传数据表 */
    protected static final String TABLE_CREATE_UPLOAD_DATA = "create table UPLOAD_DATA ( " +
            "_id integer primary key autoincrement, " +
            "PICTURE_ID text, " +
            "PICTURE_URL text, " +
            "TONE_NAME text, " +
            "TONE_DESC text, " +
            "FILE_NAME text, " +
            "FILE_PATH text, " +
            "FILE_SIZE long, " +
            "FILE_TYPE text, " +
            "FILE_HASH text, " +
            "UPLOADED_SIZE long, " +
            "UPLOAD_STATE integer, " +
            "UPLOAD_TIME long, " +
            "FIRST_MENU_NAME text, " +
            "SECOND_MENU_NAME text, " +
            "AUTO_ORDER integer," +
            "DATA1 text," +
            "PHONE_NUMBER text," +
            "CHARTNAME text" +
            ");";
    
    /** 音乐铃声表 */
    protected static final String TABLE_CREATE_MEDIA= "create table media_table ( " +
            "_id integer primary key autoincrement, " +
            "MEDIA_ID text , " +
            "TONE_NAME text, " +
            "SINGER_NAME text, " +
            "FILE_NAME text, " +
            "DURATION integer, " +
            "FILE_SIZE long, " +
            "FILE_PATH text," +
            "MIME_TYPE text, " +
            "SORT_PINYIN text, " +
            "TYPE integer, " +
            "DATA1 text, " +
            "DATA2 text" +
            ");";

    /**
     * Per-adapter handle set by open or readOpen. Until one of them runs it is null, and
     * beginTransaction, endTransaction and setTransactionSuccessful would throw
     * NullPointerException.
     */
    protected SQLiteDatabase mDb;
    /**
     * Static, so it is shared by every adapter in the process. It keeps the Context passed on the
     * first getDbHelper call.
     */
    private static DatabaseHelper mDbHelper;
    protected final Context mCtx;
    
    /**
     * Only stores the context. No database is opened or created here.
     */
    public AbstractDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * The first getWritableDatabase call on the helper is what runs onCreate or onUpgrade. A
     * database that cannot be opened surfaces as an SQLiteException from this call.
     */
    public void open() throws SQLException {
        mDb = DatabaseHelper.getDbHelper(mCtx).getWritableDatabase();
    }
    
    /**
     * getReadableDatabase normally returns the same writable database and only falls back to
     * read-only when it cannot be opened for writing.
     */
    public void readOpen() throws SQLException {
        mDb = DatabaseHelper.getDbHelper(mCtx).getReadableDatabase();
    }
    
    /**
     * Used in the order beginTransaction, setTransactionSuccessful, endTransaction. If
     * endTransaction is reached without setTransactionSuccessful, the work is rolled back.
     */
    public void beginTransaction(){
         mDb.beginTransaction();
    }
    
    public void endTransaction(){
         mDb.endTransaction();
    }
    public void setTransactionSuccessful(){
         mDb.setTransactionSuccessful();
    }
    
    public SQLiteDatabase getmDb() {
        return mDb;
    }

    protected static class DatabaseHelper extends SQLiteOpenHelper{

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        /**
         * 获取单例
         * @param context
         * @return
         */
        public synchronized static DatabaseHelper getDbHelper(Context context) {
            // The method is synchronized so two threads calling it at once cannot each build a
            // helper and overwrite mDbHelper.
            if (mDbHelper == null) {
                mDbHelper = new DatabaseHelper(context);
            }
            
            return mDbHelper;
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when no database file exists. The eight tables are then created at version
            // 8 and no upgrade step runs.
            db.execSQL(TABLE_CREATE_CHART_MAIN);
            db.execSQL(TABLE_CREATE_CHART_DETAIL);
            db.execSQL(TABLE_CREATE_ORDER_NORIFICATION);
            db.execSQL(TABLE_CREATE_DOWNlOAD_MAIN);
            db.execSQL(TABLE_CREATE_TOP_LIST);
            db.execSQL(TABLE_CREATE_TAG_LIST);
            db.execSQL(TABLE_CREATE_UPLOAD_DATA);
            db.execSQL(TABLE_CREATE_MEDIA);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            MiguRingUtils.print("数据库升级from" + oldVersion + " to " + newVersion);
            System.out.println("数据库升级from" + oldVersion + " to " + newVersion);
            // Each branch runs every step from oldVersion + 1 through 8 in ascending order. The
            // boolean flags say whether an existing table still has an old layout. For example,
            // from version 2, upgrade3Database creates DOWNLOAD_MAIN with all current columns, so
            // upgrade4Database and upgrade6Database get false, while ORDER_NORIFICATION still has
            // its version-2 columns, so upgrade5Database gets true. An oldVersion outside 1 to 7
            // matches no branch and changes nothing.
            if (oldVersion == 1) {
                upgrade2Database(db);
                upgrade3Database(db);
                upgrade4Database(db, false);
                upgrade5Database(db, false);
                upgrade6Database(db, false);
                upgrade7Database(db);
                upgrade8Database(db);
            }else if (oldVersion == 2) {
                upgrade3Database(db);
                upgrade4Database(db, false);
                upgrade5Database(db, true);
                upgrade6Database(db, false);
                upgrade7Database(db);
                upgrade8Database(db);
            }else if (oldVersion == 3) {
                upgrade4Database(db, true);
                upgrade5Database(db, true);
                upgrade6Database(db, true);
                upgrade7Database(db);
                upgrade8Database(db);
            }else if (oldVersion == 4) {
                upgrade5Database(db, true);
                upgrade6Database(db, true);
                upgrade7Database(db);
                upgrade8Database(db);
            }else if (oldVersion == 5) {
                upgrade6Database(db, true);
                upgrade7Database(db);
                upgrade8Database(db);
            }else if (oldVersion == 6) {
              upgrade7Database(db);
              upgrade8Database(db);
            }else if (oldVersion == 7) {
                upgrade8Database(db);

            }
        }
        
        /**
         * 增加通知消息的表
         * @param db
         */
        public void upgrade2Database(SQLiteDatabase db) {
            // Creates the table with its full current columns. That is why the version-1 chain
            // passes false to upgrade5Database.
            if (!tabbleIsExist(db,"ORDER_NORIFICATION")) {
                db.execSQL(TABLE_CREATE_ORDER_NORIFICATION);
            }
        }
        /**
         * 增加排行榜详情数据表新的列
         * @param db
         */
        public void upgrade3Database(SQLiteDatabase db) {
            // A missing CHART_DETAIL is created complete. An existing one gets three columns, and
            // both chart tables are emptied.
            if (!tabbleIsExist(db,"CHART_DETAIL")) {
                db.execSQL(TABLE_CREATE_CHART_DETAIL);
            }else {
                MiguRingUtils.print("chart_detail 增加新的列");
                db.execSQL("alter table CHART_DETAIL add FULL_SONG_LISTEN_URL text;");
                db.execSQL("alter table CHART_DETAIL add LISTEN_NUM text;");
                db.execSQL("alter table CHART_DETAIL add TONE_TAG text;");
                //排行榜 需要从新获取
                db.delete("CHART_DETAIL", null,null);
                db.delete("CHART_MAIN", null, null);
            }
          //增加榜单
            String createTopList = "create table TOP_LIST (" +
                    " _id integer primary key autoincrement," +
                    " CHART_NAME text," +
                    " ALIAS_NAME text," +
                    " TYPE text," +
                    " CHART_DETAIL_VERSION text," +
                    " ACTIVITY_TYPE text," +
                    " ACTIVITY_URL text," +
                    " DATA1 text," +
                    " DATA2 text," +
                    " DATA3 text" +
                    ");";
            // The statement has no existence check, so execSQL throws SQLException if TOP_LIST
            // already exists. Its text matches TABLE_CREATE_TOP_LIST.
            db.execSQL(createTopList);
            // Creates DOWNLOAD_MAIN with all current columns and no existence check. The chains
            // that start at version 1 or 2 therefore pass false to upgrade4Database and
            // upgrade6Database.
            db.execSQL(TABLE_CREATE_DOWNlOAD_MAIN);
        }

     

        /**
         * 增加下载列表
         * 增加标签搜索
         * @param db
         */
        private void upgrade4Database(SQLiteDatabase db,boolean needAddDownloadClumn) {
            //下载列表
            if (!tabbleIsExist(db,"DOWNLOAD_MAIN")) {
                // Creating from TABLE_CREATE_DOWNlOAD_MAIN already includes the five columns added
                // below, so the flag matters only for an existing table.
                db.execSQL(TABLE_CREATE_DOWNlOAD_MAIN);
            }else {
                // True only in the version-3 chain, where DOWNLOAD_MAIN exists with its older
                // layout. Adding a column that is already there would make execSQL throw.
                if (needAddDownloadClumn) {
                    MiguRingUtils.print("DOWNLOAD_MAIN 增加新的列");
                    db.execSQL("alter table DOWNLOAD_MAIN add CRBT_ID text;");
                    db.execSQL("alter table DOWNLOAD_MAIN add ALERT_TONE_ID text;");
                    db.execSQL("alter table DOWNLOAD_MAIN add NETWORK_TONE_ID text;");
                    db.execSQL("alter table DOWNLOAD_MAIN add FIRST_MENU_NAME text;");
                    db.execSQL("alter table DOWNLOAD_MAIN add SECOND_MENU_NAME text;");
                }
            }
          //增加标签搜索列表
          db.execSQL(TABLE_CREATE_TAG_LIST);
        }
        
        /** 通知列表新的列 */
        public void upgrade5Database(SQLiteDatabase db,boolean needAddClumn){
            // Same shape as upgrade4Database: create the table complete when missing, otherwise
            // add columns only when the flag says the layout is old.
            if (!tabbleIsExist(db,"ORDER_NORIFICATION")) {
                db.execSQL(TABLE_CREATE_ORDER_NORIFICATION);
            }else {
                if (needAddClumn) {
                    db.execSQL("alter table ORDER_NORIFICATION add SINGER_NAME text;");
                    db.execSQL("alter table ORDER_NORIFICATION add LISTEN_URL text;");
                    db.execSQL("alter table ORDER_NORIFICATION add FULL_SONG_LISTEN_URL text;");
                    db.execSQL("alter table ORDER_NORIFICATION add ORDER_FROM text;");
                    db.execSQL("alter table ORDER_NORIFICATION add DATA1 text;");
                    db.execSQL("alter table ORDER_NORIFICATION add DATA2 text;");
                    db.execSQL("alter table ORDER_NORIFICATION add DATA3 text;");
                    // Rows from before the alter would have null in all seven new columns.
                    // Emptying the table means every later row is written with the full layout.
                    db.delete("ORDER_NORIFICATION", null, null);
                }
                
            }
           
        }

      
        /** 下载列表新的列，增加上传数据表 */
        public void upgrade6Database(SQLiteDatabase db,boolean needAddClumn) {
            // Adds four DOWNLOAD_MAIN columns when the flag is set. UPLOAD_DATA is then created
            // unconditionally, so it must not exist yet.
            if (!tabbleIsExist(db,"DOWNLOAD_MAIN")) {
                db.execSQL(TABLE_CREATE_DOWNlOAD_MAIN);
            }else {
                if (needAddClumn) {
                    db.execSQL("alter table DOWNLOAD_MAIN add DOWNLOAD_CONTACT_IDS text;");
                    db.execSQL("alter table DOWNLOAD_MAIN add FILE_PATH text;");
                    db.execSQL("alter table DOWNLOAD_MAIN add POSITION integer;");
                    db.execSQL("alter table DOWNLOAD_MAIN add SONG_DIY_ID text;");
                    db.delete("DOWNLOAD_MAIN", null, null);
                }
                
            }
            // This create already includes CHARTNAME, so upgrade8Database later finds the column
            // and skips its alter.
            db.execSQL(TABLE_CREATE_UPLOAD_DATA);
        }
        
        /**
         * There is no flag here: the ORDER_NUM alter runs whenever CHART_DETAIL exists. The two
         * chart tables are then emptied, as in upgrade3Database.
         */
        public void upgrade7Database(SQLiteDatabase db) {
          if (!tabbleIsExist(db,"CHART_DETAIL")) {
              db.execSQL(TABLE_CREATE_CHART_DETAIL);
          }else {
              db.execSQL("alter table CHART_DETAIL add ORDER_NUM text;");
              db.delete("CHART_DETAIL", null,null);
              db.delete("CHART_MAIN", null, null);
          }
          // media_table is created only when absent, so running this step on a database that
          // already has it leaves it untouched.
          if (!tabbleIsExist(db,"media_table")){
              db.execSQL(TABLE_CREATE_MEDIA);
          }
          
        }
        
        /** 上传数据表增加 CHARTNAME 列 */
        public void upgrade8Database(SQLiteDatabase db) {
            // Checks by column, not by version. This covers both a table just created by
            // upgrade6Database, which already has CHARTNAME, and an older table without it.
            if (!tabbleIsExist(db,"UPLOAD_DATA")){
                db.execSQL(TABLE_CREATE_UPLOAD_DATA);
            }
            else if (!columnIsExist(db, "UPLOAD_DATA", "CHARTNAME"))
            {
                // An existing UPLOAD_DATA without it gets the CHARTNAME column. A missing one is
                // created with it already included.
                db.execSQL("alter table UPLOAD_DATA add column CHARTNAME text;");
            }
            if (!tabbleIsExist(db,"UPLOAD_DATA")){
                db.execSQL(TABLE_CREATE_UPLOAD_DATA);
            }
        }
        
        /**
         * A "limit 0" query returns no rows, but the cursor still carries the table's column
         * names. getColumnIndex returns -1 for a name not among them. tableName is concatenated
         * into the SQL, and rawQuery throws if the table does not exist, so callers check
         * tabbleIsExist first. The cursor is closed on every path.
         */
        private boolean columnIsExist(SQLiteDatabase db, String tableName, String columnName) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from " + tableName + " limit 0", null);
                return cursor.getColumnIndex(columnName) != -1;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * 表 是否存在
         * @param db
         * @param tableName 表名
         * @return true表示存在
         */
        private boolean tabbleIsExist(SQLiteDatabase db , String tableName){
            // Counts matching entries in sqlite_master, with the trimmed name passed as a bound
            // argument. For example, "CHART_DETAIL" gives a count of 1 when the table exists, so
            // the method returns true. A null name returns false without querying, and any
            // exception from the query is caught and also gives false.
            boolean result = false;
            if(tableName == null){
                return false;
            }
            Cursor cursor = null;
            try {
                String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
                cursor = db.rawQuery(sql, new String[] { tableName.trim() });
                if(cursor.moveToNext()){
                    int count = cursor.getInt(0);
                    if(count>0){
                        result = true;
                    }
                }
            } catch (Exception e) {
                // 查询失败时视为表不存在
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }
}
