/*
 * Hands a whole chart list to the adapter's insert that keeps stored versions, so callers make a
 * single call.
 */
package com.ixbenia.miguring.data;

import android.content.Context;

import com.ixbenia.miguring.db.ChartMainDBAdapter;
import com.ixbenia.miguring.model.ChartModel;

import java.util.List;

/**
 * 排行榜表CHART_MAIN：写入榜单时保留已存的版本号
 */
public class ChartDbManager extends ChartMainDBAdapter {

	public ChartDbManager(Context ctx) {
		super(ctx);
	}

	public void insertAll(List<ChartModel> charts) {
		insertDataListANDoldVersion(charts);
	}
}
