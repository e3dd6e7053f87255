/*
 * Keeps download records in the DOWNLOAD_MAIN table through the inherited mDb handle. Inserts copy
 * each DownloadModel getter into its column, and the query methods copy the columns back through
 * the matching setters. Updates change the state, file info or tone settings of rows chosen by
 * _id, URL or current state, and deletes remove rows by _id, URL or file path. Every query except
 * fetchDownloadData closes its cursor before returning; fetchDownloadData hands the open cursor to
 * the caller.
 */
package com.ixbenia.miguring.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixbenia.miguring.model.DownloadModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;

public class DownloadMainDBAdapter extends AbstractDbAdapter implements
		MiguringBaseColumns {
	
	/**
	 * Projection used by the row-mapping loops; each column they read by name must be listed here,
	 * because getColumnIndex returns -1 for an absent column and the getter then fails. The
	 * spelling "DOWNlOAD_TIME" is repeated exactly in every insert and query, so a change must
	 * touch all of them together.
	 */
	private String[] TABLE_DOWNLOAD_COLUMS = new String[] {
			"_id",
			"CRBT_ID",
			"ALERT_TONE_ID",
			"NETWORK_TONE_ID",
			"SONG_DIY_ID",
			"TONE_TYPE", 
			"TONE_SIZE",
			"TONE_NAME",
			"SINGER_NAME",
			"DOWNLOAD_URL",
			"DOWNlOAD_TIME", 
			"DOWNLOAD_STATE",  
			"FILE_NAME", 
			"FIRST_MENU_NAME", 
			"SECOND_MENU_NAME", 
			"DOWNLOAD_CONTACT_IDS", 
			"FILE_PATH", 
			"POSITION"
			};

	public DownloadMainDBAdapter(Context ctx) {
		super(ctx);
	}
	/**
	 * Writes seventeen columns from the model and returns the new row id, or -1 if
	 * SQLiteDatabase.insert fails; the model's own id is never written, so _id comes from the
	 * database.
	 */
	public long insertDownloadData(DownloadModel downloadModel) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("TONE_TYPE", downloadModel.getToneType());
		initialValues.put("CRBT_ID", downloadModel.getCrbtId());
		initialValues.put("ALERT_TONE_ID", downloadModel.getAlertToneId());
		initialValues.put("NETWORK_TONE_ID", downloadModel.getNetworkToneId());
		initialValues.put("SONG_DIY_ID", downloadModel.getSongDIYId());
		initialValues.put("TONE_SIZE", downloadModel.getToneSize());
		initialValues.put("TONE_NAME", downloadModel.getToneName());
		initialValues.put("SINGER_NAME", downloadModel.getSingerName());
		initialValues.put("DOWNLOAD_URL", downloadModel.getDownloadUrl());
		initialValues.put("DOWNlOAD_TIME", downloadModel.getDownloadTime());
		initialValues.put("DOWNLOAD_STATE", downloadModel.getDownloadState());
		initialValues.put("FILE_NAME", downloadModel.getFileName());
		initialValues.put("FIRST_MENU_NAME", downloadModel.getFirstMenuName());
		initialValues.put("SECOND_MENU_NAME", downloadModel.getSecondMenuName());
		initialValues.put("DOWNLOAD_CONTACT_IDS", downloadModel.getContactIdStr());
		initialValues.put("FILE_PATH", downloadModel.getFilePath());	
		initialValues.put("POSITION", downloadModel.getPosition());
		// "_id" is passed as the null-column hack, which only matters when the values are empty,
		// and they never are here.
		return mDb.insert("DOWNLOAD_MAIN", "_id", initialValues);
	}
	
	/**
	 * Inserts one row per model, each as its own statement with no surrounding transaction; the
	 * returned row ids are discarded, and a row that fails to insert does not stop the loop.
	 */
	public void insertDownloadDataList(List<DownloadModel> downloadModels) {
		for(DownloadModel model : downloadModels){
			insertDownloadData(model);
		}
	}

	/**
	 * Returns true when at least one row with this _id was changed.
	 */
	public boolean updateDownloadState(long id, int downloadState) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("DOWNLOAD_STATE", downloadState);
		return mDb.update("DOWNLOAD_MAIN", initialValues, "_id=?",
				new String[] {String.valueOf(id) }) > 0;
	}
	
	/**
	 * Records where a finished file lives and its size for a single row chosen by _id.
	 */
	public boolean updateDownloadFileInfo(long id, String fileName, String path, long toneSize) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("FILE_NAME", fileName);
		initialValues.put("FILE_PATH", path);
		initialValues.put("TONE_SIZE", toneSize);
		return mDb.update("DOWNLOAD_MAIN", initialValues, "_id=?",
				new String[] {String.valueOf(id) }) > 0;
	}
	
	/**
	 * Same change keyed on an exact DOWNLOAD_URL match, so every row carrying that URL is updated.
	 * A null URL becomes the text "null" through String.valueOf.
	 */
	public boolean updateDownloadFileInfo(String downRUrl, String fileName, String path, long toneSize) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("FILE_NAME", fileName);
		initialValues.put("FILE_PATH", path);
		initialValues.put("TONE_SIZE", toneSize);
		return mDb.update("DOWNLOAD_MAIN", initialValues, "DOWNLOAD_URL=?",
				new String[] {String.valueOf(downRUrl) }) > 0;
	}
	
	/**
	 * Moves every row in one state to another in a single statement; for example, (1, 2) turns all
	 * rows with state 1 into state 2 and returns false if none had state 1.
	 */
	public boolean updateDownloadAllState(int oldDownloadState, int downloadState) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("DOWNLOAD_STATE", downloadState);
		return mDb.update("DOWNLOAD_MAIN", initialValues, "DOWNLOAD_STATE=?",
				new String[] {String.valueOf(oldDownloadState) }) > 0;
	}
	
	/**
	 * A null model returns false without touching the database; otherwise the id is turned into
	 * the bind argument by string concatenation.
	 */
	public boolean deleteDownloadData(DownloadModel downloadModel) {
		boolean succ = true;
		if(downloadModel != null){
			succ = (mDb.delete("DOWNLOAD_MAIN", "_id=?",
					new String[] { downloadModel.getId() + "" }) > 0);
		}else{
			succ = false;
		}
		return succ;
	}
	
	/**
	 * Exact URL match, unlike queryDownloadModel(String), which matches a prefix.
	 */
	public boolean deleteDownloadData(String downloadUrl) {
		return mDb.delete("DOWNLOAD_MAIN", "DOWNLOAD_URL=?",
				new String[] {downloadUrl}) > 0;
	}
	
	public boolean deleteDownloadData(long id) {
		return mDb.delete("DOWNLOAD_MAIN", "_id=?",
				new String[] {String.valueOf(id)}) > 0;
	}
	/**
	 * When MiguRingUtils.isEmpty reports the path empty, no query runs and the result is false.
	 */
	public boolean deleteDownLoadByFilePath(String filePath){
		boolean succ = false;
		if(!MiguRingUtils.isEmpty(filePath)){
			if (mDb.delete("DOWNLOAD_MAIN", "FILE_PATH=?",
					new String[] {filePath}) > 0) {
				succ = true;
			}else{
				succ = false;				
			}
		}
		return succ;
	}
	
	/**
	 * Returns null when no row matches; if several rows matched, each loop pass builds a fresh
	 * model, so the last row would be the one returned.
	 */
	public DownloadModel queryDownloadModel(long id) {
		DownloadModel downloadModel = null;
		Cursor cursor = mDb.query("DOWNLOAD_MAIN", TABLE_DOWNLOAD_COLUMS,
				"_id=?", new String[] { String.valueOf(id) }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					downloadModel = new DownloadModel();
					// _id is read with getInt, so the model holds it as an int.
					downloadModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					downloadModel.setToneType(cursor.getString(cursor.getColumnIndex("TONE_TYPE")));
					downloadModel.setCrbtId(cursor.getString(cursor.getColumnIndex("CRBT_ID")));
					downloadModel.setAlertToneId(cursor.getString(cursor.getColumnIndex("ALERT_TONE_ID")));
					downloadModel.setNetworkToneId(cursor.getString(cursor.getColumnIndex("NETWORK_TONE_ID")));
					downloadModel.setSongDIYId(cursor.getString(cursor.getColumnIndex("SONG_DIY_ID")));
					downloadModel.setToneSize(cursor.getLong(cursor.getColumnIndex("TONE_SIZE")));
					downloadModel.setToneName(cursor.getString(cursor.getColumnIndex("TONE_NAME")));
					downloadModel.setSingerName(cursor.getString(cursor.getColumnIndex("SINGER_NAME")));
					downloadModel.setDownloadUrl(cursor.getString(cursor.getColumnIndex("DOWNLOAD_URL")));
					downloadModel.setDownloadTime(cursor.getString(cursor.getColumnIndex("DOWNlOAD_TIME")));
					downloadModel.setDownloadState(cursor.getInt(cursor.getColumnIndex("DOWNLOAD_STATE")));
					downloadModel.setFileName(cursor.getString(cursor.getColumnIndex("FILE_NAME")));
					downloadModel.setFirstMenuName(cursor.getString(cursor.getColumnIndex("FIRST_MENU_NAME")));
					downloadModel.setSecondMenuName(cursor.getString(cursor.getColumnIndex("SECOND_MENU_NAME")));
					downloadModel.setContactIdStr(cursor.getString(cursor.getColumnIndex("DOWNLOAD_CONTACT_IDS")));
					downloadModel.setFilePath(cursor.getString(cursor.getColumnIndex("FILE_PATH")));	
					downloadModel.setPosition(cursor.getInt(cursor.getColumnIndex("POSITION")));	

				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return downloadModel;
	}
	/**
	 * 取 _id 大于 preDownloadId 且 DOWNLOAD_STATE 为 3 的第一条记录的 id，
	 * 没有则从头取 DOWNLOAD_STATE 为 3 的第一条，都没有返回 -1
	 * @param preDownloadId
	 * @return
	 */
	public long queryNextDownloadModelId(long preDownloadId){
		long modelId = -1;
		// No ORDER BY is given, so "first" means the first row SQLite returns. Example: rows 2, 5
		// and 9 in state 3 with preDownloadId 5 give 9.
		Cursor cursor = mDb.query("DOWNLOAD_MAIN", new String[] {"_id"}, "_id>? AND "
				+ "DOWNLOAD_STATE=?",
				new String[] { String.valueOf(preDownloadId), String.valueOf(3)}, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					modelId  = cursor.getLong(cursor.getColumnIndex("_id"));
				}
			}
			cursor.close();
		}
		// Wrap-around pass: with preDownloadId 9 in that example, nothing lies above, so this
		// query returns the first state-3 row, such as 2.
		if(modelId ==  -1){
			cursor = mDb.query("DOWNLOAD_MAIN", new String[] {"_id"}, "DOWNLOAD_STATE=?",
					new String[] { String.valueOf(3)}, null, null, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					modelId  = cursor.getLong(cursor.getColumnIndex("_id"));
				}
			}
			cursor.close();
		}
		return modelId ;
	}
	/**
	 * Returns {TONE_TYPE, DOWNLOAD_CONTACT_IDS} from the first row with this file path, or null
	 * when none matches.
	 */
	public String[] queryToneSets(String filePath) {
		String[] toneSets = null;
		Cursor cursor = mDb.query("DOWNLOAD_MAIN", new String[] { "_id", "TONE_TYPE",
				"DOWNLOAD_CONTACT_IDS" },
				"FILE_PATH=?", new String[] { filePath }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				String toneType =cursor.getString(cursor.getColumnIndex("TONE_TYPE"));
				String contactIds =cursor.getString(cursor.getColumnIndex("DOWNLOAD_CONTACT_IDS"));
				toneSets = new String[]{toneType,contactIds};
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return toneSets;
	}

	/**
	 * Returns an open cursor over all rows, newest _id first; the caller must close it.
	 */
	public Cursor fetchDownloadData() {
		Cursor cursor = mDb.query("DOWNLOAD_MAIN", TABLE_DOWNLOAD_COLUMS, null,
				null, null, null, "_id DESC");
		return cursor;
	}

	/**
	 * Counts rows by loading every _id; the ordering has no effect on the count.
	 */
	public int queryDownloadCount() {
		int count = 0;
		Cursor cursor = mDb.query("DOWNLOAD_MAIN", new String[] { "_id" }, null,
				null, null, null, "_id DESC");
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Replaces the tone type and contact id string of one row; returns true when that row exists.
	 */
	public boolean updateToneSets(long id, String toneType,String contactIds) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("TONE_TYPE", toneType);
		initialValues.put("DOWNLOAD_CONTACT_IDS", contactIds);
		return mDb.update("DOWNLOAD_MAIN", initialValues, "_id=?",
				new String[] {String.valueOf(id) }) > 0;

	}

	public DownloadModel queryDownloadModel(String downloadUrl) {
		DownloadModel downloadModel = null;
		Cursor cursor = mDb.query("DOWNLOAD_MAIN", TABLE_DOWNLOAD_COLUMS,
				"DOWNLOAD_URL like ?", new String[] { downloadUrl + "%" }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					downloadModel = new DownloadModel();
					downloadModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					downloadModel.setToneType(cursor.getString(cursor.getColumnIndex("TONE_TYPE")));
					downloadModel.setCrbtId(cursor.getString(cursor.getColumnIndex("CRBT_ID")));
					downloadModel.setAlertToneId(cursor.getString(cursor.getColumnIndex("ALERT_TONE_ID")));
					downloadModel.setNetworkToneId(cursor.getString(cursor.getColumnIndex("NETWORK_TONE_ID")));
					downloadModel.setSongDIYId(cursor.getString(cursor.getColumnIndex("SONG_DIY_ID")));
					downloadModel.setToneSize(cursor.getLong(cursor.getColumnIndex("TONE_SIZE")));
					downloadModel.setToneName(cursor.getString(cursor.getColumnIndex("TONE_NAME")));
					downloadModel.setSingerName(cursor.getString(cursor.getColumnIndex("SINGER_NAME")));
					downloadModel.setDownloadUrl(cursor.getString(cursor.getColumnIndex("DOWNLOAD_URL")));
					downloadModel.setDownloadTime(cursor.getString(cursor.getColumnIndex("DOWNlOAD_TIME")));
					downloadModel.setDownloadState(cursor.getInt(cursor.getColumnIndex("DOWNLOAD_STATE")));
					downloadModel.setFileName(cursor.getString(cursor.getColumnIndex("FILE_NAME")));
					downloadModel.setFirstMenuName(cursor.getString(cursor.getColumnIndex("FIRST_MENU_NAME")));
					downloadModel.setSecondMenuName(cursor.getString(cursor.getColumnIndex("SECOND_MENU_NAME")));
					downloadModel.setContactIdStr(cursor.getString(cursor.getColumnIndex("DOWNLOAD_CONTACT_IDS")));
					downloadModel.setFilePath(cursor.getString(cursor.getColumnIndex("FILE_PATH")));	
					downloadModel.setPosition(cursor.getInt(cursor.getColumnIndex("POSITION")));	

				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return downloadModel;
	}

	/**
	 * Passes the URL through MiguRingUtils.splitZYString, then applies the same prefix LIKE match
	 * and row mapping as queryDownloadModel(String).
	 */
	public DownloadModel queryZYDownloadModel(String downloadUrl) {
		DownloadModel downloadModel = null;
		String downUrl_t = MiguRingUtils.splitZYString(downloadUrl);
		Cursor cursor = mDb.query("DOWNLOAD_MAIN", TABLE_DOWNLOAD_COLUMS,
				"DOWNLOAD_URL like ?", new String[] { downUrl_t + "%" }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					downloadModel = new DownloadModel();
					downloadModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					downloadModel.setToneType(cursor.getString(cursor.getColumnIndex("TONE_TYPE")));
					downloadModel.setCrbtId(cursor.getString(cursor.getColumnIndex("CRBT_ID")));
					downloadModel.setAlertToneId(cursor.getString(cursor.getColumnIndex("ALERT_TONE_ID")));
					downloadModel.setNetworkToneId(cursor.getString(cursor.getColumnIndex("NETWORK_TONE_ID")));
					downloadModel.setSongDIYId(cursor.getString(cursor.getColumnIndex("SONG_DIY_ID")));
					downloadModel.setToneSize(cursor.getLong(cursor.getColumnIndex("TONE_SIZE")));
					downloadModel.setToneName(cursor.getString(cursor.getColumnIndex("TONE_NAME")));
					downloadModel.setSingerName(cursor.getString(cursor.getColumnIndex("SINGER_NAME")));
					downloadModel.setDownloadUrl(cursor.getString(cursor.getColumnIndex("DOWNLOAD_URL")));
					downloadModel.setDownloadTime(cursor.getString(cursor.getColumnIndex("DOWNlOAD_TIME")));
					downloadModel.setDownloadState(cursor.getInt(cursor.getColumnIndex("DOWNLOAD_STATE")));
					downloadModel.setFileName(cursor.getString(cursor.getColumnIndex("FILE_NAME")));
					downloadModel.setFirstMenuName(cursor.getString(cursor.getColumnIndex("FIRST_MENU_NAME")));
					downloadModel.setSecondMenuName(cursor.getString(cursor.getColumnIndex("SECOND_MENU_NAME")));
					downloadModel.setContactIdStr(cursor.getString(cursor.getColumnIndex("DOWNLOAD_CONTACT_IDS")));
					downloadModel.setFilePath(cursor.getString(cursor.getColumnIndex("FILE_PATH")));	
					downloadModel.setPosition(cursor.getInt(cursor.getColumnIndex("POSITION")));	

				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return downloadModel;
	}
	
	/**
	 * Cuts everything from the first '?' onward: "a/b?x=1" becomes "a/b", and a URL with no '?'
	 * comes back unchanged.
	 */
	private String dealDownloadUrl(String downloadUrl){
		return downloadUrl.contains("?")?downloadUrl.substring(0,downloadUrl.indexOf("?")):downloadUrl; 
	}
}
