/*
 * Opens the segments database and keeps the rows read for key 2, so the page can fetch them later.
 */
package com.ixbenia.miguring.data;

import android.content.Context;

import com.ixbenia.miguring.db.SegmentsDBAdapter;
import com.ixbenia.miguring.model.ADModel;

import java.util.List;

/**
 * 排行榜页的广告（TOP_LIST中标记为2的行），load之后由getAdList取得
 */
public class AdStore extends SegmentsDBAdapter {

	private List<ADModel> adList;

	public AdStore(Context ctx) {
		super(ctx);
	}

	public void load() {
		// The adapter is opened before reading, and getAdList returns null until load has run.
		open();
		adList = readData(2);
	}

	public List<ADModel> getAdList() {
		return adList;
	}
}
