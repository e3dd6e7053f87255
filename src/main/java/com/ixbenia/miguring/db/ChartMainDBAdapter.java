/*
 * Keeps one CHART_MAIN row per chart name, holding its type, description, icon URL, detail version
 * and a "true"/"false" flag for whether its detail list is complete. insertData upserts by name:
 * it queries for an existing row, then updates or inserts. The ISEND flag is reset to "false"
 * every time. insertDataListANDoldVersion first snapshots the stored description, icon and version
 * of every chart. It then passes them through insertDataList, so re-saving a chart list keeps
 * those values. The query and update helpers each read or write one column of the row matching a
 * chart name. fetchAllData and deleteAllData both skip the row named 'HotTones'.
 */
package com.ixbenia.miguring.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixbenia.miguring.model.ChartModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChartMainDBAdapter extends AbstractDbAdapter implements MiguringBaseColumns {
	
	/**
	 * Projection for fetchAllData; only name, type, description and icon URL are read from it.
	 */
	private String[] colums = new String[]{
			"_id","CHART_NAME","CHART_TYPE",
			"CHART_DESC","CHART_ICON_URL","CHART_DETAIL_VERSION",
			"CHART_ISEND"
	};

	public ChartMainDBAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 插入单条数据，已存在则只更新
	 */
	public boolean insertData(ChartModel chartModel,String[] desc_iconUrl_version) {
		// The array must have at least three entries, holding description, icon URL and version,
		// or indexing throws.
		String descFromXml = desc_iconUrl_version[0]; //榜单描述
		String iconUrlFromXml = desc_iconUrl_version[1]; //榜单图标
		String versionFromXml = desc_iconUrl_version[2];//榜单详情版本号
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("CHART_NAME", chartModel.getChartName());
		initialValues.put("CHART_TYPE", chartModel.getChartType());
		// Non-empty array values win over the model's own description and icon URL.
		initialValues.put("CHART_DESC", MiguRingUtils.isEmpty(descFromXml)?chartModel.getChartDesc():descFromXml);
		initialValues.put("CHART_ICON_URL", MiguRingUtils.isEmpty(iconUrlFromXml)?chartModel.getIconImageUrl():iconUrlFromXml);
		// The version always comes from the array, even when empty.
		initialValues.put("CHART_DETAIL_VERSION", versionFromXml);
		// Every insert or update marks the detail list as incomplete again.
		initialValues.put("CHART_ISEND", "false");
		
		// Existence check by name decides between update and insert below.
		Cursor cursor = mDb.query("CHART_MAIN", new String[]{"_id"}, "CHART_NAME=?", new String[]{chartModel.getChartName()}, null, null, null);
		boolean isExistThenOnlyUpdate = false;
		if(cursor != null){
			isExistThenOnlyUpdate = cursor.getCount() > 0;
			cursor.close();
		}
		
		if(isExistThenOnlyUpdate){
			// True only if at least one row was changed (update) or a row id was returned
			// (insert).
			return mDb.update("CHART_MAIN", initialValues, "CHART_NAME=?", new String[]{chartModel.getChartName()}) > 0;
		}else{
			return mDb.insert("CHART_MAIN", "_id", initialValues) > 0;
		}
	}

	/**
	 * 批量插入榜单数据
	 */
	public void insertDataList(List<ChartModel> chartModels,HashMap<String, String[]> chart_versionHashMap) {
		Iterator<ChartModel> iterator = chartModels.iterator();
		while (iterator.hasNext()) {
			ChartModel chartModel = iterator.next();
			
			// A chart with no stored entry gets empty description and icon, so the model's values
			// are used, and version "0".
			String[] desc_iconUrl_version = chart_versionHashMap.containsKey(chartModel.getChartName())?chart_versionHashMap.get(chartModel.getChartName()):new String[]{"","","0"};
			
			// The per-chart success result is ignored.
			this.insertData(chartModel,desc_iconUrl_version);
		}
	}
	
	/**
	 * 读取数据库中所有榜单的描述、图标地址和详情版本号
	 */
	private HashMap<String, String[]> getAllChartVersionMap(){
		// Maps chart name to {description, icon URL, version}, the layout insertData expects.
		HashMap<String, String[]> chart_version = new HashMap<String, String[]>();
		Cursor mCursor = mDb.query("CHART_MAIN", new String[]{"CHART_DETAIL_VERSION","CHART_DESC","CHART_ICON_URL","CHART_NAME"},
				null, null, null, null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					String chartName = mCursor.getString(mCursor
							.getColumnIndexOrThrow("CHART_NAME"));
					String chartDesc = mCursor.getString(mCursor
							.getColumnIndexOrThrow("CHART_DESC"));
					String chartIconUrl = mCursor.getString(mCursor
							.getColumnIndexOrThrow("CHART_ICON_URL"));
					String chartVersion = mCursor.getString(mCursor
							.getColumnIndexOrThrow("CHART_DETAIL_VERSION"));
					// Nulls become "", "" and "0". If two rows share a name, the later row
					// overwrites the earlier one in the map.
					chart_version.put(chartName, new String[]{chartDesc == null?"":chartDesc,chartIconUrl == null?"":chartIconUrl,chartVersion == null ? "0":chartVersion});
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		
		return chart_version;
	}
	
	/**
	 * 插入或修改的同时也需要保存以前的版本号
	 */
	public void insertDataListANDoldVersion(List<ChartModel> chartModels){
		// The snapshot must be taken before writing. For example, if chart "A" is stored with
		// version "5" and the new list contains "A", it is updated with version "5" and ISEND
		// "false". A new chart "B" gets version "0".
		HashMap<String, String[]> chart_versionMap = getAllChartVersionMap();
		insertDataList(chartModels,chart_versionMap);
	}
	
	/**
	 * 查询chartName的version
	 */
	public String queryDetailVersion(String chartName){
		// Stays null when no row matches the chart name.
		String detailVersion = null;
		Cursor mCursor = mDb.query("CHART_MAIN", new String[]{"CHART_DETAIL_VERSION"},
				"CHART_NAME=?", new String[]{chartName}, null, null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				detailVersion = mCursor.getString(mCursor
						.getColumnIndexOrThrow("CHART_DETAIL_VERSION"));
			}
			mCursor.close();
		}
		return detailVersion;
	}
	
	/**
	 * 查询chartName图片地址
	 */
	public String queryChartImageUrl(String chartName){
		String imageUrl = null;
		Cursor mCursor = mDb.query("CHART_MAIN", new String[]{"CHART_ICON_URL"},
				"CHART_NAME=?", new String[]{chartName}, null, null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				imageUrl = mCursor.getString(mCursor
						.getColumnIndexOrThrow("CHART_ICON_URL"));
			}
			mCursor.close();
		}
		return imageUrl;
	}
	
	public String queryChartDesc(String chartName){
		String chartDesc = null;
		Cursor mCursor = mDb.query("CHART_MAIN", new String[]{"CHART_DESC"},
				"CHART_NAME=?", new String[]{chartName}, null, null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				chartDesc = mCursor.getString(mCursor
						.getColumnIndexOrThrow("CHART_DESC"));
			}
			mCursor.close();
		}
		return chartDesc;
	}
	
	public boolean isInChartMainDb(String chartName){
		boolean isIn = false;
		Cursor mCursor = mDb.query("CHART_MAIN", new String[]{"CHART_NAME"},
				"CHART_NAME=?", new String[]{chartName}, null, null, null);
		if(mCursor != null){
			// True for any number of matching rows, not only one.
			isIn = mCursor.getCount() > 0;
			mCursor.close();
		}
		return isIn;
	}

	/**
	 * 榜单详情是不是已经获取全了
	 */
	public boolean queryDetailIsEnd(String chartName){
		// A missing row or null value gives false.
		boolean isEnd = false;
		Cursor mCursor = mDb.query("CHART_MAIN", new String[]{"CHART_ISEND"},
				"CHART_NAME=?", new String[]{chartName}, null, null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				String isEndString = mCursor.getString(mCursor
						.getColumnIndexOrThrow("CHART_ISEND"));
				if(isEndString != null){
					// Boolean.parseBoolean is true only for "true" ignoring case, the form written
					// by updateDetailIsEnd.
					isEnd = Boolean.parseBoolean(isEndString);
				}
			}
			mCursor.close();
		}
		return isEnd;
	}
	
	/**
	 * 更新chartName对应的version
	 */
	public boolean updateDetailVersion(String chartName,String newVersion){
		ContentValues initialValues = new ContentValues();
		initialValues.put("CHART_DETAIL_VERSION", newVersion);
		return mDb.update("CHART_MAIN", initialValues, "CHART_NAME=?", new String[]{chartName}) > 0;
	}
	
	/**
	 * 更新chartName对应的详情是否已获取全
	 */
	public boolean updateDetailIsEnd(String chartName,boolean isEnd){
		ContentValues initialValues = new ContentValues();
		// Stored as the text "true" or "false".
		initialValues.put("CHART_ISEND", isEnd + "");
		return mDb.update("CHART_MAIN", initialValues, "CHART_NAME=?", new String[]{chartName}) > 0;
	}
	
	/**
	 * 根据榜单名修改对应的榜单图片地址
	 */
	public boolean updateChartImageUrl(String chartName,String chartImageUrl){
		ContentValues initialValues = new ContentValues();
		initialValues.put("CHART_ICON_URL", chartImageUrl);
		return mDb.update("CHART_MAIN", initialValues, "CHART_NAME=?", new String[]{chartName}) > 0;
	}
	
	/**
	 * 根据榜单名修改对应的榜单描述
	 */
	public boolean updateChartDesc(String chartName,String chartDesc){
		ContentValues initialValues = new ContentValues();
		initialValues.put("CHART_DESC", chartDesc);
		return mDb.update("CHART_MAIN", initialValues, "CHART_NAME=?", new String[]{chartName}) > 0;
	}

	/**
	 * 批量查询数据
	 */
	public ArrayList<ChartModel> fetchAllData() {
		ArrayList<ChartModel> chartMainList = new ArrayList<ChartModel>();
		// The 'HotTones' row is left out of the returned list; rows come back in _id order.
		Cursor mCursor = mDb.query("CHART_MAIN", colums,"CHART_NAME <> 'HotTones'", null, null, null, "_id");
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					ChartModel chartModel = new ChartModel();
					chartModel.setChartName(mCursor.getString(mCursor
							.getColumnIndex("CHART_NAME")));
					chartModel.setChartType(mCursor.getString(mCursor
							.getColumnIndex("CHART_TYPE")));
					chartModel.setChartDesc(mCursor.getString(mCursor
							.getColumnIndex("CHART_DESC")));
					chartModel.setIconImageUrl(mCursor.getString(mCursor
							.getColumnIndex("CHART_ICON_URL")));
					chartMainList.add(chartModel);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return chartMainList;
	}
	
	public boolean deleteOneTones(String chartName){
		// Deletes by exact name, so unlike deleteAllData this can remove the 'HotTones' row.
		return mDb.delete("CHART_MAIN", "CHART_NAME=?", new String[]{chartName}) > 0;
	}

	public boolean deleteAllData() {
		// Removes every chart except 'HotTones' and returns true if any row was deleted.
		return mDb.delete("CHART_MAIN", "CHART_NAME <> 'HotTones'", null) > 0;
	}
}
