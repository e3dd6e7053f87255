/*
 * Stores the tone entries of each named chart in the CHART_DETAIL table and reads them back as
 * ColorRingModel objects. Rows are written one at a time by insertChartData or as a batch inside
 * one transaction by insertChartDataList. fetchChartDetailDataList restores them in insertion
 * order. Field placement depends on TONE_TYPE. For "NETWORKTONE" rows, LISTEN_URL holds the
 * network download URL and DATA1 holds the network tone id. For other rows, DATA2 holds the alert
 * tone download URL. The fetch method undoes this mapping, so writers and the reader must keep the
 * same column layout.
 */
package com.ixbenia.miguring.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChartDetailDBAdapter extends AbstractDbAdapter implements MiguringBaseColumns {
	
	/**
	 * Projection for fetchChartDetailDataList; values are looked up by column name, so the order
	 * here does not matter.
	 */
	private String[] chartDetailColums = new String[]{
			"_id","CHART_NAME",
			"LISTEN_URL","ALERT_TONE_ID",
			"CRBT_ID","TONE_TYPE",
			"TONE_NAME","SINGER_NAME",
			"DATA1","DATA2","DATA3",
			"FULL_SONG_LISTEN_URL","LISTEN_NUM",
			"ORDER_NUM","TONE_TAG"
	};

	public ChartDetailDBAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 插入一条记录
	 */
	public boolean insertChartData(String chartName,ColorRingModel colorRingModel) {
		// Columns not set on a branch are left out of the row and read back as null.
		ContentValues initialValues = new ContentValues();
		initialValues.put("CHART_NAME", chartName);
		// A NETWORKTONE row reuses LISTEN_URL for its download URL and keeps its id in DATA1;
		// other tones fill ALERT_TONE_ID and DATA2 instead.
		if("NETWORKTONE".equals(colorRingModel.getToneType())){
			initialValues.put("LISTEN_URL", colorRingModel.getNetworkToneDownloadUrl());
			initialValues.put("DATA1", colorRingModel.getNetworkToneId());
		}else{
			initialValues.put("LISTEN_URL", colorRingModel.getListenUrl());
			initialValues.put("ALERT_TONE_ID", colorRingModel.getAlertToneId());
			initialValues.put("DATA2", colorRingModel.getAlertToneDownloadUrl());
		}
		// DATA3 carries the file size, which fetch parses back with Long.parseLong.
		initialValues.put("DATA3", colorRingModel.getFileSize());
		initialValues.put("CRBT_ID", colorRingModel.getCrbtId());
		initialValues.put("TONE_TYPE", colorRingModel.getToneType());
		initialValues.put("TONE_NAME", colorRingModel.getToneName());
		initialValues.put("SINGER_NAME", colorRingModel.getSingerName());
		// Stored as text; fetch turns it back into an int with Integer.parseInt.
		initialValues.put("TONE_TAG", colorRingModel.getTag()+"");
		// Null listen count becomes "0" and null order number or full-song URL become "", matching
		// the defaults fetch applies.
		initialValues.put("LISTEN_NUM", colorRingModel.getListenNum() == null ? "0":colorRingModel.getListenNum());
		initialValues.put("ORDER_NUM", colorRingModel.getOrderNumStr() == null ? "":colorRingModel.getOrderNumStr());
		initialValues.put("FULL_SONG_LISTEN_URL", colorRingModel.getFullSongListenUrl() == null ? "":colorRingModel.getFullSongListenUrl());

		// insert returns the new row id or -1, so true means the row was written.
		return mDb.insert("CHART_DETAIL", "_id", initialValues) > 0;
	}
	
	/**
	 * 批量插入详情数据
	 */
	public void insertChartDataList(String chartName,List<ColorRingModel> colorRingModels) {
		// Null or empty input, or no open database, writes nothing.
		if(colorRingModels == null || colorRingModels.isEmpty() || getmDb() == null){
			return;
		}
		SQLiteDatabase db = getmDb();
		// All rows of the batch commit or roll back together.
		db.beginTransaction();
		try {
			Iterator<ColorRingModel> insertIteator = colorRingModels.iterator();
			while (insertIteator.hasNext()) {
				ColorRingModel colorRingModel = insertIteator.next();
				
				// Columns unused by the chosen branch are written as "" here, whereas
				// insertChartData leaves them null.
				String listenUrl = "";
				String data1 = "";
				String alertToneId = "";
				String data2 = "";
				if("NETWORKTONE".equals(colorRingModel.getToneType())){
					listenUrl = colorRingModel.getNetworkToneDownloadUrl();
					data1 = colorRingModel.getNetworkToneId();
				}else{
					listenUrl = colorRingModel.getListenUrl();
					alertToneId = colorRingModel.getAlertToneId();
					data2 = colorRingModel.getAlertToneDownloadUrl();
				}

				// Listen count, order number and full-song URL are bound as given, without the
				// defaults insertChartData applies; fetch maps null or empty back to "0" and "".
				db.execSQL("insert into CHART_DETAIL(CHART_NAME, LISTEN_URL ,DATA1, ALERT_TONE_ID, DATA2, DATA3 ,CRBT_ID,TONE_TYPE,TONE_NAME,SINGER_NAME,TONE_TAG,LISTEN_NUM,ORDER_NUM,FULL_SONG_LISTEN_URL)"+
						" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
						,new Object[]{chartName,listenUrl, data1, alertToneId, data2, 
									  colorRingModel.getFileSize(),colorRingModel.getCrbtId(),
									  colorRingModel.getToneType(),colorRingModel.getToneName(),
									  colorRingModel.getSingerName(),colorRingModel.getTag(),
									  colorRingModel.getListenNum(),colorRingModel.getOrderNumStr(),
									  colorRingModel.getFullSongListenUrl()});
			}
			// Reached only after every row was inserted; any exception before this leaves the
			// transaction unmarked.
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			// Ending an unmarked transaction rolls back every row of this batch.
			try{
				db.endTransaction();
			}catch (Throwable throwable) {
				// If even ending the transaction fails, all rows for this chart name are removed,
				// including rows stored before this call.
				try {
					//结束事务失败时删除整个榜单的数据
					deleteAllData(chartName);
				} catch (Throwable e2) {
				}
			}
			return;
		}
		// Commits, since the transaction was marked successful.
		try{
			db.endTransaction();
		}catch (Throwable e) {
			try {
				deleteAllData(chartName);
			} catch (Throwable e2) {
			}
		}
	}

	/**
	 * 批量查询chartName的详情
	 */
	public ArrayList<ColorRingModel> fetchChartDetailDataList(String chartName) {
		ArrayList<ColorRingModel> chartDetailList = new ArrayList<ColorRingModel>();
		// Sorting by _id returns rows in the order they were inserted.
		Cursor mCursor = mDb.query("CHART_DETAIL", chartDetailColums, "CHART_NAME=?", new String[]{chartName}, null, null, "_id");
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					ColorRingModel colorRingModel = new ColorRingModel();
					colorRingModel.setListenUrl(mCursor.getString(mCursor
							.getColumnIndex("LISTEN_URL")));
					colorRingModel.setAlertToneId(mCursor.getString(mCursor
							.getColumnIndex("ALERT_TONE_ID")));
					colorRingModel.setCrbtId(mCursor.getString(mCursor
							.getColumnIndex("CRBT_ID")));
					colorRingModel.setToneType(mCursor.getString(mCursor
							.getColumnIndex("TONE_TYPE")));
					colorRingModel.setToneName(mCursor.getString(mCursor
							.getColumnIndex("TONE_NAME")));
					colorRingModel.setSingerName(mCursor.getString(mCursor
							.getColumnIndex("SINGER_NAME")));
					String tagStr = mCursor.getString(mCursor
							.getColumnIndex("TONE_TAG"));
					// An empty tag becomes 0; any other text must be an integer, or parseInt
					// throws NumberFormatException.
					if(MiguRingUtils.isEmpty(tagStr)){
						colorRingModel.setTag(0);
					}else{
						colorRingModel.setTag(Integer.parseInt(tagStr));
					}
					colorRingModel.setFullSongListenUrl(mCursor.getString(mCursor
							.getColumnIndex("FULL_SONG_LISTEN_URL")));
					String listenNumStr = mCursor.getString(mCursor
							.getColumnIndex("LISTEN_NUM"));
					if(MiguRingUtils.isEmpty(listenNumStr)){
						colorRingModel.setListenNum("0");
					}else{
						colorRingModel.setListenNum(listenNumStr);
					}
					String orderNumbStr = mCursor.getString(mCursor
							.getColumnIndex("ORDER_NUM"));
					if(MiguRingUtils.isEmpty(orderNumbStr)){
						colorRingModel.setOrderNumStr("");
					}else{
						colorRingModel.setOrderNumStr(orderNumbStr);
					}
					// Reverses the insert mapping. For a NETWORKTONE row, LISTEN_URL moves to the
					// network download URL and listenUrl is cleared to null.
					if("NETWORKTONE".equals(colorRingModel.getToneType())){
						colorRingModel.setNetworkToneDownloadUrl(colorRingModel.getListenUrl());
						colorRingModel.setListenUrl(null);
						String networkToneId = mCursor.getString(mCursor
								.getColumnIndex("DATA1"));
						colorRingModel.setNetworkToneId(networkToneId);
					}else{
						String alertToneDownloadUrl = mCursor.getString(mCursor
								.getColumnIndex("DATA2"));
						colorRingModel.setAlertToneDownloadUrl(alertToneDownloadUrl);
					}
					// A null or empty DATA3 gives size 0, for example "2048" becomes 2048L.
					String fileSizeStr = mCursor.getString(mCursor
							.getColumnIndex("DATA3"));
					long fileSize = 0;
					if (!MiguRingUtils.isEmpty(fileSizeStr)){
						fileSize = Long.parseLong(fileSizeStr);
					}
					colorRingModel.setFileSize(fileSize);
					chartDetailList.add(colorRingModel);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return chartDetailList;
	}

	/**
	 * Removes every row with this chart name and returns true if at least one row was deleted.
	 */
	public boolean deleteAllData(String chartName) {
		return mDb.delete("CHART_DETAIL", "CHART_NAME=?", new String[]{chartName}) > 0;
	}
}
