/*
 * Stores one chart's list of tracks in the local database when run, and is meant for a worker
 * thread. It first updates the chart's main record with the end flag and the detail version. Then
 * it clears the chart's stored tracks if asked, and finally inserts the given list. All values are
 * fixed at construction, so each instance writes one batch.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;

import com.ixbenia.miguring.db.ChartDetailDBAdapter;
import com.ixbenia.miguring.db.ChartMainDBAdapter;
import com.ixbenia.miguring.model.ColorRingModel;

import java.util.List;

/**
 * 保存排行榜数据到数据库中
 * 
 *
 *
 */
public class SaveDataToDbRunnable implements Runnable {
	private Context context;//上下文
	private boolean needDeleteAllData; // 根据条件来确定是否需要先删除所有数据
	private String chartName; // 排行榜的chartName
	private boolean isEnd;
	private int chartDetailVersion;
	private List<ColorRingModel> dataList; // 铃音曲目列表

	/*
	 * 构造函数
	 */
	public SaveDataToDbRunnable(Context context, String chartName,int chartDetailVersion,
			boolean needDeleteAllData,boolean isEnd, List<ColorRingModel> dataList) {
		this.context = context;
		this.chartName = chartName;
		this.chartDetailVersion = chartDetailVersion;
		this.needDeleteAllData = needDeleteAllData;
		this.isEnd = isEnd;
		this.dataList = dataList;
	}

	/**
	 * 开始执行入库操作
	 */
	@Override
	public void run() {
		ChartMainDBAdapter chartMain = new ChartMainDBAdapter(context);
		chartMain.open();
		chartMain.updateDetailIsEnd(chartName, isEnd); // 更新是否结束状态
		// The version int is always written as its decimal string, for example 12 becomes "12".
		chartMain.updateDetailVersion(chartName, chartDetailVersion + "" == null ? "0" : chartDetailVersion + "");// 更新排行榜版本号
		ChartDetailDBAdapter chartDetailDbAdapter = new ChartDetailDBAdapter(context);
		chartDetailDbAdapter.open();

		// 根据条件来确定是否需要先删除所有数据
		if (needDeleteAllData){
			chartDetailDbAdapter.deleteAllData(chartName);// 删除所有chartName曲目
		}
		// A null or empty list inserts nothing; combined with needDeleteAllData this leaves the
		// chart with no tracks.
		if (dataList != null && !dataList.isEmpty()) {
			chartDetailDbAdapter.insertChartDataList(chartName, dataList); // 更新曲目列表
		}
	}
}
