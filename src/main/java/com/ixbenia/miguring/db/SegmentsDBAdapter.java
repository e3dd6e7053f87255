/*
 * Keeps the tab and chart entries shown in two sections in the TOP_LIST table, telling them apart
 * by storing a condition key as a string in DATA2. insertData writes one ADModel with nulls turned
 * into empty strings, isInSegmentsDb and getModel look up a chart name within one key, and
 * readData lists a section's entries. emptyData wipes both sections at once.
 */
package com.ixbenia.miguring.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.ArrayList;
import java.util.List;

public class SegmentsDBAdapter extends AbstractDbAdapter implements MiguringBaseColumns {
	/**
	 * Condition key values for DATA2; readData treats 2 as one section and every other value as
	 * the other.
	 */
	public static final int FIRST_TAB_TYPE_HITSONG = 1;
	public static final int FIRST_TAB_TYPE_TOPLIST = 2;
	
	/**
	 * Column order here is relied on by readData and getModel, which read indexes 0 to 6 in this
	 * order.
	 */
	private String[] topListColumns = new String[] { 
			CHART_NAME, ALIAS_NAME, TYPE, CHART_DETAIL_VERSION, ACTIVITY_TYPE, ACTIVITY_URL, DATA1
			};
	public SegmentsDBAdapter(Context ctx) { 
		super(ctx);
	}
	
	/**
	 * 向TOP_LIST插入一条记录
	 * 
	 * @param model
	 * @return
	 */
	public boolean insertData(ADModel model, int conditionKey) {
		boolean isSucc = false;
		ContentValues values = new ContentValues();
		values.put(CHART_NAME, model.getChartName() == null ? "" : model.getChartName());// 0
		values.put(ALIAS_NAME, model.getAliasName() == null ? "" : model.getAliasName());// 1
		values.put(TYPE, model.getType());// 2
		values.put(CHART_DETAIL_VERSION, model.getChartDetailVersion());// 3
		values.put(ACTIVITY_TYPE, model.getActivityType() == null ? "" : model.getActivityType()); // 4
		values.put(ACTIVITY_URL, model.getActivityUrl() == null ? "" : model.getActivityUrl()); // 5
		values.put(DATA1, model.getChartContentType() == null ? "" : model.getChartContentType()); // 6
		// DATA2 is the only column that separates the two sections, so every lookup below filters
		// on it.
		values.put(DATA2, String.valueOf(conditionKey));// 用于区分是 大家都在听 or 排行榜
		if (mDb.insert(MiguringDBTables.TABLE_NAME_TOP_LIST, ID, values) > 0) {
			isSucc = true;
		}
		return isSucc;
	}
	
	/**
	 * 判斷表 TOP_LIST 中是否存在该 changeName名称的tab
	 * 
	 * @return
	 */
	public boolean isInSegmentsDb(String changeName, int conditionKey) {
		boolean isIn = false;
		Cursor cursor = mDb.query(MiguringDBTables.TABLE_NAME_TOP_LIST, new String[] { CHART_NAME }, CHART_NAME + "=?AND DATA2=?",
				new String[] { changeName, String.valueOf(conditionKey) }, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isIn = true;
			}
			cursor.close();
		}
		return isIn;
	}
	
	/**
	 * 删除TOP_LIST里的所有数据
	 * 
	 * @return
	 */
	public boolean emptyData() {
		boolean isSucc = false;
		if (mDb.delete(MiguringDBTables.TABLE_NAME_TOP_LIST, null, null) > 0) {
			isSucc = true;
		}
		return isSucc;
	}
	
	/**
	 * 查询数据列表
	 * 
	 * @return
	 */
	public List<ADModel> readData(int conditionKey) {
		List<ADModel> models = new ArrayList<ADModel>();
		Cursor cursor = null;
		/**
		 * 避免出错走默认
		 */
		switch(conditionKey){
		// Only key 2 selects DATA2 = '2'; any other key, such as 1 or 5, selects the same rows
		// whose DATA2 is not '2'.
		case 2:
			cursor = mDb.query(MiguringDBTables.TABLE_NAME_TOP_LIST, topListColumns, DATA2 + "=?", new String[] { String.valueOf(2) }, null, null, null);
			break;
		default:
			cursor = mDb.query(MiguringDBTables.TABLE_NAME_TOP_LIST, topListColumns, DATA2 + "!=?", new String[] { String.valueOf(2) }, null, null, null);
		}
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String type = cursor.getString(cursor.getColumnIndex(TYPE));
					// Rows with an empty TYPE are skipped instead of being turned into models.
					if (!MiguRingUtils.isEmpty(type)) {
						ADModel model = new ADModel();
						model.setChartName(cursor.getString(0));
						model.setAliasName(cursor.getString(1));
						model.setType(cursor.getString(2));
						// Index 3 is CHART_DETAIL_VERSION; parseInt throws NumberFormatException
						// unless the stored value is a decimal integer.
						model.setChartDetailVersion(Integer.parseInt(cursor.getString(3)));
						model.setActivityType(cursor.getString(4));
						model.setActivityUrl(cursor.getString(5));
						model.setChartContentType(cursor.getString(6));
						models.add(model);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return models;
	}
	
	/**
	 * 查询对应分折里对应榜单的实体
	 * @param changeName
	 * @return
	 */
	public ADModel getModel(String changeName, int conditionKey){
		ADModel model = null;
		Cursor cursor = mDb.query(MiguringDBTables.TABLE_NAME_TOP_LIST, topListColumns, CHART_NAME + "=? AND DATA2=?", new String[] { changeName, String.valueOf(conditionKey) }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// If several rows share the name and key, each overwrites model, so the last row
				// read is returned; null means no match or only empty names.
				do {
					String datachartName = cursor.getString(cursor.getColumnIndex(CHART_NAME));
					if (!MiguRingUtils.isEmpty(datachartName)) {
						model = new ADModel();
						model.setChartName(cursor.getString(0));
						model.setAliasName(cursor.getString(1));
						model.setType(cursor.getString(2));
						model.setChartDetailVersion(Integer.parseInt(cursor.getString(3)));
						model.setActivityType(cursor.getString(4));
						model.setActivityUrl(cursor.getString(5));
						model.setChartContentType(cursor.getString(6));
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return model;
	}
}
