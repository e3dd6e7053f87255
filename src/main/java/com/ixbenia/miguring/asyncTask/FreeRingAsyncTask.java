/*
 * Loads one page of a free-ring chart for the UI, either from the local database cache or from the
 * network, and posts the Bundle to the Handler. Caching applies only to the first page of a normal
 * load of a non-DIY chart. In that case the stored chart version is compared with the version
 * passed in. Cached rows are served when the versions match or showChartDetailCache is set, and a
 * mismatch clears them. Otherwise the network service fetches the page, flagged when the
 * connection type is cmwap. setChartContentType and setShowChartDetailCache take effect only if
 * called before execute.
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

/**
 * 免费铃音异步处理类
 *
 */
public class FreeRingAsyncTask extends BasicAsyncTask<Integer,Integer,Bundle>{

	private String chartName;//	歌曲榜单名
	private Handler mHandler = null;
	private boolean needUseDataCache = false;
	/**
	 * Login state is read once in the constructor, not when the task runs.
	 */
	private boolean userIsLogin = false;
	private String chartContentType;
	private boolean showChartDetailCache;
	private String sortOrRandom;//排序或随机
	
	
	public FreeRingAsyncTask(Context context,Handler handler,String chartName,boolean needUseDataCache,String sortOrRandom) {
		super(context);
		this.mHandler = handler;
		this.chartName = chartName;
		this.needUseDataCache = needUseDataCache;
		this.userIsLogin = UserProfile.getInstance().isLogin();
		this.sortOrRandom = sortOrRandom;
	}
	public FreeRingAsyncTask(Context context,Handler handler,String chartName,boolean needUseDataCache) {
		super(context);
		this.mHandler = handler;
		this.chartName = chartName;
		this.needUseDataCache = needUseDataCache;
		this.userIsLogin = UserProfile.getInstance().isLogin();
		// An empty string is passed on when no sort mode is given.
		this.sortOrRandom = "";
	}

	@Override
	protected Bundle doInBackground(Integer... params) {
		// params[0] is required; params[1] and params[2] are read only when at least three values
		// are passed, otherwise version -1 and flag 1 apply.
		int pageNo = params[0];//开始位置
		int pageVersion = -1;
		int oprFlg = 1;
		if(params.length >=3){
			pageVersion = params[1];//榜单版本号
			oprFlg = params[2];//操作标记
		}
		Bundle results = null;
		// For example, page 1 or flag 2 always goes to the network, as do the DIY and DIYTIME
		// content types.
		if(needUseDataCache && !"DIYTIME".equals(chartContentType) && !"DIY".equals(chartContentType)
				&& pageNo == 0 && oprFlg == 1){
			ChartMainDBAdapter db = new ChartMainDBAdapter(mContext);
			db.open();
			String currentDisplayVersion = db.queryDetailVersion(chartName);//查询界面上显示的榜单版本
			boolean currentDetailIsEnd = db.queryDetailIsEnd(chartName);//上一页结果是否是最后页
			String currentDetailChartDesc = db.queryChartDesc(chartName);
			String currentDetailChartImg = db.queryChartImageUrl(chartName);
			// The int version becomes a string to compare with the stored one: 5 becomes "5", and
			// with no version passed it is "-1".
			String bestataVersion = new StringBuilder(String.valueOf(pageVersion)).toString();//最新榜单版本
			// && binds tighter than ||, so showChartDetailCache alone is enough to try the cache
			// even without a stored version.
			if(!MiguRingUtils.isEmpty(currentDisplayVersion) && currentDisplayVersion.equals(bestataVersion) || showChartDetailCache){
				ChartDetailDBAdapter db1 = new ChartDetailDBAdapter(mContext);
				db1.open();
				ArrayList<ColorRingModel> list = db1.fetchChartDetailDataList(chartName);
				// An empty cached list falls through to the network fetch below.
				if(!list.isEmpty()){
					results = new Bundle();
					results.putInt("what",20);
					results.putString("status", "2000001");
					results.putParcelableArrayList("resultList",list);
					results.putBoolean("isEnd", currentDetailIsEnd);
					// isFromDb lets the receiver tell a cached page from a fetched one.
					results.putBoolean("isFromDb", true);
					if(!MiguRingUtils.isEmpty(currentDetailChartDesc))
						results.putString("chartDesc", currentDetailChartDesc);
					if(!MiguRingUtils.isEmpty(currentDetailChartImg))
						results.putString("imgUrl", currentDetailChartImg);
					results.putString("chartName", chartName);
					results.putInt("type", oprFlg);
					return results;
				}
			}else if(needUseDataCache && !MiguRingUtils.isEmpty(currentDisplayVersion)
					&& !currentDisplayVersion.equals(bestataVersion)){//清空本地缓存数据
				// A stored version that differs from the current one marks the cached rows as
				// stale, so they are deleted before the fresh fetch.
				ChartDetailDBAdapter db1 = new ChartDetailDBAdapter(mContext);
				db1.open();
				db1.deleteAllData(chartName);
			}
		}
		mNetService = new LMNetworkService(mContext);
		String conntype = MiguRingUtils.getConnectTypeName(mContext);
		boolean is_cmwap =false;
		if(conntype != null && conntype.equals("cmwap"))
			is_cmwap = true;
		try {
			results = mNetService.showFreeRingDetail(chartName, pageNo, is_cmwap,userIsLogin,sortOrRandom);
			results.putInt("what",20);
		} catch (Exception e) {
			results = doException(e,20);
		}
		// type echoes the operation flag on both the success and the failure path.
		results.putInt("type", oprFlg);
		return results;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		// After cancellation nothing is posted; mHandler must be non-null.
		if(!isCancelled()){
			Message msg = mHandler.obtainMessage();
			msg.what = result.getInt("what");
			msg.setData(result);
			msg.sendToTarget();
		}
	}
	
	/**
	 * Checked in doInBackground to keep DIY charts out of the cache path.
	 */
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
