/*
 * Stores and reads local ringtone records in the media table, each row built from an
 * AlertToneModel and tagged as system (internal) or non-system (external) by its TYPE column. Rows
 * can be deleted by row id, file path, a single media id or a list of media ids, and read back by
 * tone type sorted by SORT_PINYIN, as a list of media ids, as an existence check or as a row
 * count. The helper methods that open their own cursor close it before returning, while queryData
 * hands its cursor to the caller.
 */
package com.ixbenia.miguring.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @category 媒体数据DB操作适配器
 * 
 */
public class MediaDBAdapter extends AbstractDbAdapter implements MiguringBaseColumns {
	public static String ACTIVITY_TAG = "MediaDBAdapter";
	
	/**
	 * 外置铃声（非系统）
	 */
	public static final int MEDIA_TONE_TYPE_EXTERNAL = 1;
	
	/**
	 * 内置铃声（系统）
	 */
	public static final int MEDIA_TONE_TYPE_INTERNAL = 2;

	/**
	 * mp3文件类型
	 */
	public static final String MIME_TYPE_MP3 = "mp3";

	/**
	 * m4a文件类型
	 */
	public static final String MIME_TYPE_M4A = "m4a";
	
	/**
	 * aac文件类型
	 */
	public static final String MIME_TYPE_AAC = "aac";
	
	/**
	 * Wav文件类型
	 */
	public static final String MIME_TYPE_WAV = "wav";
	

	/**
	 * 
	 * @param ctx
	 *            上下文环境
	 */
	public MediaDBAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 向媒体表插入一条记录
	 * 
	 * @param mediaInfo
	 * @return
	 */
	public long insertMediaInfo(Context context, AlertToneModel mediaInfo) {
		// A null model inserts nothing and yields -1, so callers can treat any negative result as
		// "no row".
		if (mediaInfo != null) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(MEDIA_ID, mediaInfo.getMediaId());
			contentValues.put(TONE_NAME, mediaInfo.getMusicName());
			contentValues.put(SINGER_NAME, mediaInfo.getSingerName());
			contentValues.put(FILE_NAME, mediaInfo.getFileName());
			contentValues.put(DURATION, mediaInfo.getDuration());
			contentValues.put(FILE_SIZE, mediaInfo.getFileLength());
			contentValues.put(FILE_PATH, mediaInfo.getFilePath());
			contentValues.put(MIME_TYPE, mediaInfo.getMimeType());
			contentValues.put(SORT_PINYIN, mediaInfo.getSortPinyin());
			// Collapses the model's boolean into the two-value TYPE column: true gives 2, false
			// gives 1.
			contentValues.put(TYPE, mediaInfo.isSystemRingtone() ? MEDIA_TONE_TYPE_INTERNAL : MEDIA_TONE_TYPE_EXTERNAL);

			return mDb.insert(MiguringDBTables.TABLE_NAME_MEDIA, ID, contentValues);
		}

		return -1;
	}

	/**
	 * 删除指定Id的记录
	 * 
	 * @param rowId
	 * @return
	 */
	public boolean deleteDataById(String rowId) {
		if (!MiguRingUtils.isEmpty(rowId)) {
			// The row id is bound as a string parameter against _id, so "12" matches the row whose
			// _id is 12.
			int count = mDb.delete(MiguringDBTables.TABLE_NAME_MEDIA, ID + "=?", new String[] { rowId });
			if (count > 0) {
				return true;
			}

			return false;
		}

		return false;
	}

	/**
	 * @category 删除指定文件路径的记录
	 * @param filePath
	 *            文件路径
	 * @return
	 */
	public boolean deleteDataByFilePath(String filePath) {
		// An empty or null path returns false without touching the table, as does a path that
		// matches no row.
		if(!MiguRingUtils.isEmpty(filePath)) {
			int count = mDb.delete(MiguringDBTables.TABLE_NAME_MEDIA, FILE_PATH + "=?", new String[] { filePath });
			if (count > 0) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * @category 删除指定媒体ID的记录
	 * @param mediaId
	 *            媒体ID
	 * @return
	 */
	public boolean deleteDataByMediaId(String mediaId) {
		if(!MiguRingUtils.isEmpty(mediaId)) {
			int count = mDb.delete(MiguringDBTables.TABLE_NAME_MEDIA, MEDIA_ID + "=?", new String[] { mediaId });
			if (count > 0) {
				return true;
			}
		}
		

		return false;
	}
	
	
	/**
	 * 删除指定ID的记录
	 * 
	 * @param mediaIdList
	 * @return
	 */
	public boolean deleteDataByMediaIds(List<String> mediaIdList) {
		if(mediaIdList == null || mediaIdList.isEmpty()) {
			return false;
		}
		// Builds an SQL IN list by hand, so each id is quoted and escaped; for example ["a",
		// "b'c"] becomes ('a','b''c').
		StringBuffer idStr = new StringBuffer();
		idStr.append("(");
		Iterator<String> idBufIter = mediaIdList.iterator();
		if(idBufIter != null) {
			if(idBufIter.hasNext()) {
				idStr.append("'" + escapeId(idBufIter.next()) + "'");
			}
			
			while(idBufIter.hasNext()) {
				idStr.append(",");
				idStr.append("'" + escapeId(idBufIter.next()) + "'");
			}

			idStr.append(")");
			int count = mDb.delete(MiguringDBTables.TABLE_NAME_MEDIA, MEDIA_ID + " in " + idStr.toString(), null);
			if (count > 0) {

			}
			// Once the list is non-empty the result is true whether or not any row matched.
			return true;
		}

		return false;
	}

	/**
	 * 转义单引号，使ID可安全放入SQL字符串字面量
	 */
	private static String escapeId(String mediaId) {
		// Doubling each single quote keeps the id inside its SQL string literal, e.g. O'Neil
		// becomes O''Neil.
		return mediaId == null ? "null" : mediaId.replace("'", "''");
	}

	
	/**
	 * 根据媒体类型查询数据。
	 * @param mediaRingType  媒体铃声类型
	 * @return
	 */
	public Cursor queryData(int mediaRingType) {
		// The projection fixes column order, so callers may read by index: _id is 0 and TYPE is
		// 10.
		String[] proJections = new String[] { ID, MEDIA_ID, TONE_NAME, SINGER_NAME, FILE_NAME,
				DURATION, FILE_SIZE, FILE_PATH, MIME_TYPE, SORT_PINYIN,
				TYPE };
		
		
		// Pass MEDIA_TONE_TYPE_EXTERNAL or MEDIA_TONE_TYPE_INTERNAL; rows come back ascending by
		// SORT_PINYIN and the caller must close the returned cursor.
		return mDb.query(MiguringDBTables.TABLE_NAME_MEDIA, proJections, TYPE + "=?", new String[]{String.valueOf(mediaRingType)}, null, null, SORT_PINYIN);

	}

	/**
	 * 查询所有媒体ID
	 * 
	 * @return
	 */
	public List<String> queryMediaIDs() {
		List<String> idList = new ArrayList<String>();
		Cursor cursor = mDb.query(MiguringDBTables.TABLE_NAME_MEDIA, new String[] { MEDIA_ID }, null, null, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Index 0 is MEDIA_ID, the only projected column.
				idList.add(cursor.getString(0));
			}

			cursor.close();
		}

		return idList;
	}

	/**
	 * 根据传入的mediaId以确定数据库是否存在该数据
	 * 
	 * @param mediaId
	 *            媒体铃声ID。
	 * @return true:存在；false：不存在。
	 */
	public boolean isExistByMediaId(String mediaId) {
		boolean exist = false;
		if (!MiguRingUtils.isEmpty(mediaId)) {
			Cursor cursor = mDb.query(MiguringDBTables.TABLE_NAME_MEDIA, new String[] { MEDIA_ID }, MEDIA_ID + "=?",
					new String[] { mediaId }, null, null, null);

			if (cursor != null) {
				// Only the row count matters; duplicate rows with the same media id still give
				// true.
				if (cursor.getCount() > 0) {
					exist = true;
				}

				cursor.close();
			}
		}

		return exist;
	}

	/**
	 * 获取媒体表的总行数
	 * 
	 * @return
	 */
	public int getDataCount() {
		int count = 0;
		// The aggregate projection yields a single row whose first column is the total.
		Cursor cursor = mDb.query(MiguringDBTables.TABLE_NAME_MEDIA, new String[] { " count(*) " }, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}

			cursor.close();
		}

		return count;
	}
}
