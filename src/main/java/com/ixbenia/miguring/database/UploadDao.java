/*
 * Renames three UploadDBAdapter calls: querying uploads by phone number and chart, updating an
 * upload's state and data by row id, and deleting one upload by id.
 */
package com.ixbenia.miguring.database;

import android.content.Context;
import android.database.Cursor;

import com.ixbenia.miguring.db.UploadDBAdapter;

/**
 * 上传表UPLOAD_DATA
 */
public class UploadDao extends UploadDBAdapter {

	public UploadDao(Context ctx) {
		super(ctx);
	}

	/**
	 * The caller receives the adapter's Cursor and is responsible for closing it.
	 */
	public Cursor queryUploads(String phoneNumber, String chartName) {
		return queryAllPlayUploadData(phoneNumber, chartName);
	}

	public boolean updateStatus(long id, int state, String data) {
		return updateUploadState(id, state, data);
	}

	public boolean deleteUpload(long id) {
		return deleteUploadData(id);
	}
}
