/*
 * Keeps ringtone upload records in the UPLOAD_DATA table through the inherited mDb handle.
 * insertUploadData stores an UploadToneModel and returns its row id; later calls use that _id to
 * change the row's state, hash or uploaded size, to read it back, or to delete it. Several methods
 * take an optional phone number: when MiguRingUtils.isEmpty reports it empty they act on every
 * row, otherwise only on rows with that PHONE_NUMBER. queryNextUploadModelId cycles through rows
 * whose UPLOAD_STATE is 3. The methods that return a Cursor leave closing it to the caller.
 */
package com.ixbenia.miguring.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixbenia.miguring.model.UploadToneModel;
import com.ixbenia.miguring.util.MiguRingUtils;

/***
 * Upload Data
 * 
 *
 */
public class UploadDBAdapter extends AbstractDbAdapter implements MiguringBaseColumns{

    /**
     * 上传表字段定义，this table will be used to store upload data
     */
    private String[] TABLE_UPLOAD_COLUMS = {"_id", "PICTURE_ID", "PICTURE_URL", "TONE_NAME", "TONE_DESC", "FILE_NAME", "FILE_PATH", "FILE_SIZE", "FILE_TYPE", "FILE_HASH", "UPLOADED_SIZE", "UPLOAD_STATE", "UPLOAD_TIME", "FIRST_MENU_NAME", "SECOND_MENU_NAME", "AUTO_ORDER", "DATA1", "PHONE_NUMBER", "CHARTNAME"};

    public UploadDBAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * 添加上传信息到上传表
     * @param uploadModel
     * @return long
     */
    public long insertUploadData(UploadToneModel uploadModel) {
        ContentValues initialValues = new ContentValues();
        mDb.rawQuery("select * from UPLOAD_DATA", new String[] {});
        initialValues.put("PICTURE_ID", uploadModel.getPictureId());
        initialValues.put("PICTURE_URL", uploadModel.getPictureUrl());
        initialValues.put("TONE_NAME", uploadModel.getToneName());
        initialValues.put("TONE_DESC", uploadModel.getToneDesc());
        initialValues.put("FILE_NAME", uploadModel.getFileName());
        initialValues.put("FILE_PATH", uploadModel.getFilePath());
        initialValues.put("FILE_SIZE", uploadModel.getFileSize());
        initialValues.put("FILE_TYPE", uploadModel.getFileType());
        initialValues.put("FILE_HASH", uploadModel.getFileHash());
        initialValues.put("CHARTNAME", uploadModel.getChartName());
        initialValues.put("UPLOADED_SIZE", uploadModel.getUploadedSize());
        initialValues.put("UPLOAD_STATE", uploadModel.getUploadState());
        initialValues.put("UPLOAD_TIME", uploadModel.getUploadTime());
        initialValues.put("FIRST_MENU_NAME", uploadModel.getFirstMenuName());
        initialValues.put("SECOND_MENU_NAME", uploadModel.getSecondMenuName());
        // AUTO_ORDER is stored as 1 or 0; queryUploadToneModel maps only 1 back to true.
        initialValues.put("AUTO_ORDER", uploadModel.isAutoOrder() ? 1 : 0);
        // A null description or phone number is stored as an empty string, not NULL, so later
        // PHONE_NUMBER=? filters compare against an empty value.
        initialValues.put("DATA1", uploadModel.getDesc() == null ? "" : uploadModel.getDesc());
        initialValues.put("PHONE_NUMBER", uploadModel.getPhoneNumber() == null ? "" : uploadModel.getPhoneNumber());
        // Returns the new _id, or -1 when SQLiteDatabase.insert fails; this id is what the by-id
        // update, query and delete methods expect.
        return mDb.insert("UPLOAD_DATA", "_id", initialValues);

    }

    /**
     * 根据上传id更新相应的上传状态
     * @param id 
     * @param state 上传状态
     * @param data  描述信息，存入DATA1字段
     * @return true or false
     */
    public boolean updateUploadState(long id, int state, String data) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("UPLOAD_STATE", state);
        // DATA1 is overwritten on every state change, with an empty string when data is null.
        initialValues.put("DATA1", data == null ? "" : data);
        // True only when a row with this _id existed and was changed.
        return mDb.update("UPLOAD_DATA", initialValues, "_id=?", new String[] {
            String.valueOf(id)
        }) > 0;
    }

    /***
     * 根据上传状态更新上传表中相应上传状态
     * @param oldState
     * @param newState
     * @param data  描述信息，存入DATA1字段
     * @return true or false
     */
    public boolean updateUploadAllState(int oldState, int newState, String data) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("UPLOAD_STATE", newState);
        initialValues.put("DATA1", data == null ? "" : data);
        // Moves every row currently in oldState to newState, whatever its phone number. For
        // example, oldState 3 and newState 5 rewrites all rows at 3; the result is false when no
        // row was at oldState.
        return mDb.update("UPLOAD_DATA", initialValues, "UPLOAD_STATE=?", new String[] {
            String.valueOf(oldState)
        }) > 0;
    }

    /**
     * 更新上传状态和备用字段信息
     * @param oldState
     * @param newState
     * @param data  描述信息，存入DATA1字段
     * @param phoneNumber
     * @return true or false
     */
    public boolean updateUploadAllState(int oldState, int newState, String data, String phoneNumber) {
        boolean result = true;
        // An empty phone number falls back to the three-argument overload, so the change then
        // spans all phone numbers.
        if (MiguRingUtils.isEmpty(phoneNumber)) {
            result = updateUploadAllState(oldState, newState, data);
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("UPLOAD_STATE", newState);
            initialValues.put("DATA1", data == null ? "" : data);
            // Both state and phone number must match; result stays true only when at least one row
            // changed.
            if (mDb.update("UPLOAD_DATA", initialValues, "UPLOAD_STATE=? AND PHONE_NUMBER=?", new String[] {
                String.valueOf(oldState), phoneNumber
            }) <= 0) {
                result = false;
            }
        }
        return result;
    }

	/**
	 * 根据Id删除上传信息
	 * @param id
	 * @return true or false
	 */
    public boolean deleteUploadData(long id) {
        return mDb.delete("UPLOAD_DATA", "_id=?", new String[] {
            String.valueOf(id)
        }) > 0;
    }

    /**
     * 根据Id获取上传信息
     * @param id
     * @return
     */
    public UploadToneModel queryUploadToneModel(long id) {
        // Stays null when no row has this _id.
        UploadToneModel uploadToneModel = null;
        Cursor cursor = mDb.query("UPLOAD_DATA", TABLE_UPLOAD_COLUMS, "_id=?", new String[] {
            String.valueOf(id)
        }, null, null, null);
        if (cursor != null) {
            // The loop builds a fresh model for each returned row, so the model from the last row
            // read is the one returned.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    uploadToneModel = new UploadToneModel();
                    uploadToneModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    uploadToneModel.setPictureId(cursor.getString(cursor.getColumnIndex("PICTURE_ID")));
                    uploadToneModel.setChartName(cursor.getString(cursor.getColumnIndex("CHARTNAME")));
                    uploadToneModel.setPictureUrl(cursor.getString(cursor.getColumnIndex("PICTURE_URL")));
                    uploadToneModel.setToneName(cursor.getString(cursor.getColumnIndex("TONE_NAME")));
                    uploadToneModel.setToneDesc(cursor.getString(cursor.getColumnIndex("TONE_DESC")));
                    uploadToneModel.setFileName(cursor.getString(cursor.getColumnIndex("FILE_NAME")));
                    uploadToneModel.setFilePath(cursor.getString(cursor.getColumnIndex("FILE_PATH")));
                    uploadToneModel.setFileSize(cursor.getLong(cursor.getColumnIndex("FILE_SIZE")));
                    uploadToneModel.setFileType(cursor.getString(cursor.getColumnIndex("FILE_TYPE")));
                    uploadToneModel.setFileHash(cursor.getString(cursor.getColumnIndex("FILE_HASH")));
                    uploadToneModel.setUploadedSize(cursor.getLong(cursor.getColumnIndex("UPLOADED_SIZE")));
                    uploadToneModel.setUploadState(cursor.getInt(cursor.getColumnIndex("UPLOAD_STATE")));
                    uploadToneModel.setUploadTime(cursor.getLong(cursor.getColumnIndex("UPLOAD_TIME")));
                    uploadToneModel.setFirstMenuName(cursor.getString(cursor.getColumnIndex("FIRST_MENU_NAME")));
                    uploadToneModel.setSecondMenuName(cursor.getString(cursor.getColumnIndex("SECOND_MENU_NAME")));
                    // Any AUTO_ORDER value other than 1, including 0, reads as false.
                    int autoOrderInt = cursor.getInt(cursor.getColumnIndex("AUTO_ORDER"));
                    if(autoOrderInt == 1) {
                    	uploadToneModel.setAutoOrder(true);
                    }else {
                    	uploadToneModel.setAutoOrder(false);
                    }
                    uploadToneModel.setDesc(cursor.getString(cursor.getColumnIndex("DATA1")));
                    uploadToneModel.setPhoneNumber(cursor.getString(cursor.getColumnIndex("PHONE_NUMBER")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return uploadToneModel;
    }

    /**
     * 根据phoneNumber获取下一条有效上传的铃音信息的Id
     * @param preUploadId
     * @param phoneNumber
     * @return long
     */
    public long queryNextUploadModelId(long preUploadId, String phoneNumber) {
        //query next model(not the current)
        long uploadId = -1;
        // The first query takes the first returned row with _id above preUploadId and UPLOAD_STATE
        // 3. If there is none, a second query wraps around to any state-3 row in the table, which
        // may be preUploadId itself. For example, with state-3 rows 4 and 9 and preUploadId 9,
        // nothing lies above 9, so the fallback returns 4 or 9. The result is -1 only when no row
        // is in state 3.
        if (MiguRingUtils.isEmpty(phoneNumber)) {
            Cursor cursor = mDb.query("UPLOAD_DATA", new String[] {
                "_id",
            }, "_id>? AND UPLOAD_STATE=?", new String[] {
                String.valueOf(preUploadId), String.valueOf(3)
            }, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    uploadId = cursor.getLong(cursor.getColumnIndex("_id"));
                }
                cursor.close();
            }
            //if not find,we go to start to find
            if (uploadId == -1) {
                cursor = mDb.query("UPLOAD_DATA", new String[] {
                    "_id",
                }, "UPLOAD_STATE=?", new String[] {
                    String.valueOf(3)
                }, null, null, null);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    uploadId = cursor.getLong(cursor.getColumnIndex("_id"));
                }
                cursor.close();
            }
        } else {
            // This is the same two-step search, limited to rows with this PHONE_NUMBER.
            Cursor cursor = mDb.query("UPLOAD_DATA", new String[] {
                "_id",
            }, "_id>? AND UPLOAD_STATE=? AND PHONE_NUMBER=?", new String[] {
                    String.valueOf(preUploadId), String.valueOf(3), phoneNumber
            }, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    uploadId = cursor.getLong(cursor.getColumnIndex("_id"));
                }
                cursor.close();
            }
            //if not find,we go to start to find
            if (uploadId == -1) {
                cursor = mDb.query("UPLOAD_DATA", new String[] {
                    "_id",
                }, "UPLOAD_STATE=? AND PHONE_NUMBER=?", new String[] {
                        String.valueOf(3), phoneNumber
                    }, null, null, null);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    uploadId = cursor.getLong(cursor.getColumnIndex("_id"));
                }
                cursor.close();
            }
        }

        return uploadId;
    }

	/**
	 * 获取所有的上传的信息列表
	 * @param phoneNumber
	 * @return
	 */
    public Cursor queryAllUploadData(String phoneNumber) {
        Cursor cursor;
        if (MiguRingUtils.isEmpty(phoneNumber)) {
            // The cursor is ordered by _id, and the caller must close it.
            cursor = mDb.query("UPLOAD_DATA", TABLE_UPLOAD_COLUMS, null, null, null, null, "_id", null);
        } else {
            cursor = mDb.query("UPLOAD_DATA", TABLE_UPLOAD_COLUMS, "PHONE_NUMBER=?", new String[] { phoneNumber}, null, null, "_id");
        }
        return cursor;
    }

    /**
     * 获取所有的播放的上传音乐信息
     * @param phoneNumber
     * @return
     */
    public Cursor queryAllPlayUploadData(String phoneNumber, String chartName){
        Cursor cursor;
        if (MiguRingUtils.isEmpty(phoneNumber)) {
            // Without a phone number, chartName is not used and every row is returned.
            cursor = mDb.query("UPLOAD_DATA", TABLE_UPLOAD_COLUMS, null, null, null, null, "_id", null);
        } else {
            // Both PHONE_NUMBER and CHARTNAME must match.
            cursor = mDb.query("UPLOAD_DATA", TABLE_UPLOAD_COLUMS, "PHONE_NUMBER=? and CHARTNAME=?", new String[] {phoneNumber,chartName}, null, null, "_id");
        }
        return cursor;
    }
    
    /**
     * 根据phoneNumber获取Upload表中的数据条数
     * @param phoneNumber
     * @return int
     */
    public int queryUploadCount(String phoneNumber) {
        int cnt = 0;
        if (MiguRingUtils.isEmpty(phoneNumber)) {
            // Counts rows by projecting only _id and reading getCount; cnt stays 0 if the cursor
            // is null.
            Cursor cursor = mDb.query("UPLOAD_DATA", new String[] { "_id" }, null, null, null, null, "_id");
            if (cursor != null) {
                cnt = cursor.getCount();
                cursor.close();
            }
        } else {
            Cursor cursor = mDb.query("UPLOAD_DATA", new String[] { "_id" }, "PHONE_NUMBER=?", new String[] { phoneNumber}, null, null, "_id");
            if (cursor != null) {
                cnt = cursor.getCount();
                cursor.close();
            }
        }
        return cnt;
    }

	/**
	 * 根据Id更新文件哈希
	 * @param id
	 * @param fileHash
	 * @return
	 */
    public boolean updateFileHash(long id, String fileHash) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("FILE_HASH", fileHash);
        // Only FILE_HASH changes; the result is false when no row has this id.
        return mDb.update("UPLOAD_DATA", initialValues, "_id=?", new String[] {
            String.valueOf(id)
        }) > 0;
    }
    /**
     * 根据Id更新进度
     * @param id
     * @param size
     * @return
     */
    public boolean updateFileUploadSize(long id, int size) {
        ContentValues values = new ContentValues();
        // The int size is widened to Long for UPLOADED_SIZE; queryUploadSize reads it back as a
        // long.
        values.put("UPLOADED_SIZE", Long.valueOf(size));

        return mDb.update("UPLOAD_DATA", values, "_id=?", new String[] {
            String.valueOf(id)
        }) > 0;
    }

	/**
	 * 根据itemId查询upload列表的进度
	 * @param itemId
	 * @return
	 */
    public long queryUploadSize(long itemId) {
        // Stays 0 when no row has this id.
        long size = 0;
        Cursor cursor = mDb.query("UPLOAD_DATA", new String[] {
            "UPLOADED_SIZE"
        }, "_id=?", new String[] {
            String.valueOf(itemId)
        }, null, null, "_id");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column 0 is UPLOADED_SIZE, the only projected column.
                size = cursor.getLong(0);
            }
            cursor.close();
        }
        return size;
    }

	/**
	 * 根据ToneModel判断是否已有同名的上传音
	 * @param toneModel
	 * @return
	 */
    public boolean checkUploadSameTone(UploadToneModel toneModel) {
        // Compares only TONE_NAME, across all rows and phone numbers; the rest of the model is not
        // used.
        Cursor cursor = mDb.query("UPLOAD_DATA", null, "TONE_NAME=?", new String[] { toneModel.getToneName() }, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count > 0;
    }
}
