/*
 * Loads one page of a DIY chart. It returns rows cached in the local chart tables when the first
 * page is requested and the stored version matches; otherwise it calls the network service. Either
 * way, the result bundle carries what 20, chartName and type, and goes to the handler.
 * setChartContentType and setShowChartDetailCache must be called before execute to affect the
 * cache choice. Login state is captured when the task is constructed.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbenia.miguring.db.ChartDetailDBAdapter;
import com.ixbenia.miguring.db.ChartMainDBAdapter;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.ArrayList;

public class DiyActivityAsyncTask extends BasicAsyncTask<Integer, Integer, Bundle> {

	private Handler mHandler;
	private String chartName;
	private boolean showChartDetailCache;
	private String chartContentType;

	// 是否使用本地数据缓存
	private boolean needUseDataCache;
	private boolean userIsLogin;
	private String sortOrRandom;

	public DiyActivityAsyncTask(Context context, Handler handler, String chartName, boolean needUseDataCache) {
		super(context);
		mHandler = handler;
		this.chartName = chartName;
		this.needUseDataCache = needUseDataCache;
		userIsLogin = UserProfile.getInstance().isLogin();
		// An empty sort value for callers that pick neither a sort nor a random order.
		sortOrRandom = "";
	}

	public DiyActivityAsyncTask(Context context, Handler handler,  String chartName, boolean needUseDataCache,String sortOrRandom) {
		super(context);
		mHandler = handler;
		this.chartName = chartName;
		this.needUseDataCache = needUseDataCache;
		userIsLogin = UserProfile.getInstance().isLogin();
		this.sortOrRandom = sortOrRandom;
	}

	@Override
	protected Bundle doInBackground(Integer... params) {
		int startPosition = params[0];

		int chartDetailVersion = -1;
		int type = 1;
		// With fewer than three params, the version stays -1 and type stays 1, so newChartVersion
		// becomes "-1".
		if (params.length >= 3) {// 带有数据版本和类型参数
			chartDetailVersion = params[1];
			type = params[2];
		}

		Bundle bundle;

		// The cache is consulted only when caching is wanted, the content type is neither DIYTIME
		// nor DIY, the page starts at 0 and type is 1. A content type never set is null, so it
		// passes this check.
		if (!needUseDataCache
				|| "DIYTIME".equals(chartContentType)
				|| "DIY".equals(chartContentType)
				|| startPosition != 0 || type != 1) {
			// 当前下载不是时间戳榜单的第一页，就不读取缓存
		} else {
			ChartMainDBAdapter chartMainDBAdapter = new ChartMainDBAdapter(mContext);
			chartMainDBAdapter.open();
			String lastChartVersion = chartMainDBAdapter.queryDetailVersion(chartName);
			boolean isChartEnd = chartMainDBAdapter.queryDetailIsEnd(chartName);
			String chartDesc = chartMainDBAdapter.queryChartDesc(chartName);
			String chartImageUrl = chartMainDBAdapter.queryChartImageUrl(chartName);
			
			String newChartVersion = chartDetailVersion + "";
			
			// Reads as (stored version non-empty and equal) or showChartDetailCache. Example:
			// stored "5" with params {0, 5, 1} gives "5", so cached rows are used. Stored "4" goes
			// to the else-if, and the chart's detail rows are deleted before the network call.
			if (!MiguRingUtils.isEmpty(lastChartVersion) && lastChartVersion.equals(newChartVersion) || showChartDetailCache) {
				// 若数据版本相同,且本地有这张榜的数据时，就返回本地缓存数据
				ChartDetailDBAdapter chartDetailDBAdapter = new ChartDetailDBAdapter(mContext);
				chartDetailDBAdapter.open();
				ArrayList<ColorRingModel> chartDetailList = chartDetailDBAdapter.fetchChartDetailDataList(chartName);
				// An empty cached list falls through to the network request instead of returning
				// no rows.
				if(!chartDetailList.isEmpty()){
					bundle = new Bundle();
					bundle.putInt("what", 20);
					bundle.putString("status", "2000001");
					bundle.putParcelableArrayList("resultList", chartDetailList);
					bundle.putBoolean("isEnd", isChartEnd);
					// isFromDb marks a cached result; the network path never sets it.
					bundle.putBoolean("isFromDb", true);
					if (MiguRingUtils.isEmpty(chartDesc) == false) {
						bundle.putString("chartDesc", chartDesc);
					}
					if (MiguRingUtils.isEmpty(chartImageUrl) == false) {
						bundle.putString("imgUrl", chartImageUrl);
					}
					bundle.putString("chartName", chartName);
					bundle.putInt("type", type);
					return bundle;
				}
			} else if (needUseDataCache
					&& !MiguRingUtils.isEmpty(lastChartVersion)
					&& !lastChartVersion.equals(newChartVersion)) {
				// 若数据版本不同，就删除本地既有数据
				ChartDetailDBAdapter chartDetailDBAdapter = new ChartDetailDBAdapter(mContext);
				chartDetailDBAdapter.open();
				chartDetailDBAdapter.deleteAllData(chartName);
			}
		}

		// Reached when the cache does not apply, the cached list is empty, or the stored version
		// is empty or differs.
		mNetService = new LMNetworkService(mContext);

		boolean isCmwap = false;
		String netType = MiguRingUtils.getConnectTypeName(mContext);
		if (netType != null && netType.equals("cmwap")) {
			isCmwap = true;
		}
		try {
			bundle = mNetService.diyActivity(chartName, startPosition, isCmwap, userIsLogin,
					sortOrRandom);
			bundle.putInt("what", 20);
		} catch (Exception e) {
			bundle = doException(e, 20);
		}
		// chartName and type are added to network and error bundles alike, so the receiver can
		// match each reply to its request.
		bundle.putString("chartName", chartName);
		bundle.putInt("type", type);
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}

	public void setChartContentType(String chartContentType) {
		this.chartContentType = chartContentType;
	}

	public boolean isShowChartDetailCache() {
		return showChartDetailCache;
	}

	public void setShowChartDetailCache(boolean showChartDetailCache) {
		this.showChartDetailCache = showChartDetailCache;
	}

}
