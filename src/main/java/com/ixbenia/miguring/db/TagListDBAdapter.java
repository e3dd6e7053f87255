/*
 * Stores tags in the TAG_LIST table through the inherited mDb handle. Tags are inserted one row at
 * a time, all rows can be read back in _id order as TagModel objects, and the whole table can be
 * emptied.
 */
package com.ixbenia.miguring.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixbenia.miguring.model.TagModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签列表数据表操作类
 * 
 *
 */
public class TagListDBAdapter extends AbstractDbAdapter implements MiguringBaseColumns{
	
	//标签列表表字段
	private String[] tagTableColums = {"_id", "TAG_ID", "TAG_NAME", "TAG_TYPE"};
	
	public TagListDBAdapter(Context ctx) {
		super(ctx);
	}
	
	/***
	 * 添加标签到标签列表表
	 * @param tagModel
	 * @return boolean
	 */
	public boolean insertTagData(TagModel tagModel){
	    ContentValues initialValues = new ContentValues();
	    initialValues.put("TAG_ID", tagModel.getTagId());
	    initialValues.put("TAG_NAME", tagModel.getTagName());
	    initialValues.put("TAG_TYPE", tagModel.getTagType());
	    // SQLiteDatabase.insert returns the new row id or -1 on failure, so a failed insert gives
	    // false.
	    return mDb.insert("TAG_LIST", "_id", initialValues) > 0;
	}
	
	/**
	 * 添加标签列表到标签列表表
	 * @param dataList
	 */
	public void insertTagList(List<TagModel> dataList){
		// Each insert's result is ignored, so a failing row does not stop the rest and the caller
		// learns nothing of it.
		for(TagModel tagModel : dataList){
			insertTagData(tagModel);
		}
	}
	
	/***
	 * 获取标签列表表中所有标签
	 * @return ArrayList<TagModel>
	 */
	public ArrayList<TagModel> fetchTagDataList() {
		ArrayList<TagModel> tagDataList = new ArrayList<TagModel>();
		// An empty table gives an empty list, never null.
		Cursor mCursor = mDb.query("TAG_LIST", tagTableColums, null, null, null, null, "_id");
        if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					TagModel tagModel = new TagModel();
					tagModel.setTagId(mCursor.getString(mCursor.getColumnIndex("TAG_ID")));
					tagModel.setTagName(mCursor.getString(mCursor.getColumnIndex("TAG_NAME")));
					tagModel.setTagType(mCursor.getString(mCursor.getColumnIndex("TAG_TYPE")));
					tagDataList.add(tagModel);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
        return tagDataList;
	}
	
	/***
	 * 删除标签列表表中所有数据
	 * @return boolean
	 */
	public boolean deleteAllData() {
		// Returns false when the table was already empty, because no rows were deleted.
		return mDb.delete("TAG_LIST", null, null) > 0;
	}

}
