/*
 * Thin wrapper over SegmentsDBAdapter that empties the ad table or inserts one ADModel under a
 * condition key, returning the adapter's result.
 */
package com.ixbenia.miguring.data;

import android.content.Context;

import com.ixbenia.miguring.db.SegmentsDBAdapter;
import com.ixbenia.miguring.model.ADModel;

/**
 * 广告表TOP_LIST：1为首页列表，2为顶部大图
 */
public class AdDbManager extends SegmentsDBAdapter {

	public AdDbManager(Context ctx) {
		super(ctx);
	}

	public boolean clear() {
		return emptyData();
	}

	public boolean insert(ADModel model, int conditionKey) {
		return insertData(model, conditionKey);
	}
}
