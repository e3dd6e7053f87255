/*
 * Stores a chart's description or image address under its chart name and returns whether the
 * adapter's update succeeded.
 */
package com.ixbenia.miguring.db;

import android.content.Context;

/**
 * 保存榜单的描述和图片地址到CHART_MAIN
 */
public class ChartDbHelper extends ChartMainDBAdapter {

	public ChartDbHelper(Context ctx) {
		super(ctx);
	}

	public boolean saveChartDesc(String chartName, String desc) {
		return updateChartDesc(chartName, desc);
	}

	public boolean saveChartImage(String chartName, String imageUrl) {
		return updateChartImageUrl(chartName, imageUrl);
	}
}
