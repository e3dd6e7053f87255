/*
 * Loads one page of a chart's detail list, serving the first page from the local database when the
 * cached version matches and otherwise fetching it from the network. The chart main table supplies
 * the stored detail version, end flag, description and image URL. The chart detail table supplies
 * the cached rows and is cleared when the stored version is stale. Either path returns a Bundle
 * with message code 20, the chart name and the request type, which onPostExecute posts to the
 * Handler.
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

public class ShowChartDetailAsyncTask extends BasicAsyncTask<Integer, Integer, Bundle> {

    private Handler mHandler;

    private String chartName;

    private boolean needUseDataCache;

    private boolean userIsLogin;

    private String chartContentType;

    /**
     * Passed unchanged to showChartDetail; the four-argument constructor sets it to the empty
     * string.
     */
    private String sortOrRandom; // 排序或随机
    
    /**
     * When true, the cached rows are used whatever the stored version is, as long as the cache
     * path is taken at all.
     */
    private boolean showChartDetailCache;

    public ShowChartDetailAsyncTask(Context context, Handler handler, String param, boolean needCache,
            String sortOrRandom) {
        super(context);
        mHandler = handler;
        chartName = param;
        needUseDataCache = needCache;
        userIsLogin = UserProfile.getInstance().isLogin();
        this.sortOrRandom = sortOrRandom;
    }

    public ShowChartDetailAsyncTask(Context context, Handler handler, String param, boolean needCache) {
        super(context);
        mHandler = handler;
        chartName = param;
        needUseDataCache = needCache;
        userIsLogin = UserProfile.getInstance().isLogin();
        this.sortOrRandom = "";
    }

    @Override
    protected Bundle doInBackground(Integer... param) {
        int start = param[0]; // 查询起始位置
        int detailVersion = -1;
        int type = 1; // 1: 请求下一页
        // With fewer than three parameters the version stays at -1 and the type at 1; for example
        // execute(0, 7, 1) asks for the first page at version 7.
        if (param.length >= 3) {
            detailVersion = param[1];
            type = param[2];
        }

        // The database is consulted only when caching is enabled, the content type is neither
        // "DIY" nor "DIYTIME", start is 0 and type is 1; any other call goes straight to the
        // network.
        Bundle result = null;
        // 没有缓存 || 非从头开始查 || 非查下一页
        if (!needUseDataCache || "DIYTIME".equals(chartContentType)
                || "DIY".equals(chartContentType) || start != 0 || type != 1) {
            // 忽略缓存
        } else {
            // 先从数据库读，与芯片版本比较
            ChartMainDBAdapter dbAdapter = new ChartMainDBAdapter(mContext);
            dbAdapter.open();
            String oldVersion = dbAdapter.queryDetailVersion(chartName);
            boolean isEnd = dbAdapter.queryDetailIsEnd(chartName);
            String chartDesp = dbAdapter.queryChartDesc(chartName);
            String imgUrl = dbAdapter.queryChartImageUrl(chartName);
            // Versions are compared as strings; a stored "7" matches a parameter of 7, while a
            // call without a version compares against "-1".
            String newVersion = "" + detailVersion;
            if ((!MiguRingUtils.isEmpty(oldVersion) && oldVersion.equals(newVersion))||showChartDetailCache) {

                ChartDetailDBAdapter detailDBAdapter = new ChartDetailDBAdapter(mContext);
                detailDBAdapter.open();
                ArrayList<ColorRingModel> modelList = detailDBAdapter.fetchChartDetailDataList(chartName);
                // 如果从数据库查询回来数据不为空，返回该数据。否则仍然走网络接口获取数据。
                if (!modelList.isEmpty()) {
                    // A cache hit is marked with status "2000001" and isFromDb true; an empty
                    // cached list falls through to the network instead.
                    result = new Bundle();
                    result.putInt("what", 20);
                    String status = "2000001";
                    result.putString("status", status);
                    result.putParcelableArrayList("resultList", modelList);
                    result.putBoolean("isEnd", isEnd);
                    result.putBoolean("isFromDb", true);
                    if (!MiguRingUtils.isEmpty(chartDesp)) {
                        result.putString("chartDesc", chartDesp);
                    }
                    if (!MiguRingUtils.isEmpty(imgUrl)) {
                        result.putString("imgUrl", imgUrl);
                    }
                    // 榜名
                    result.putString("chartName", chartName);
                    // 查询类型
                    result.putInt("type", type);
                    return result;
                }
            } else if (needUseDataCache && !MiguRingUtils.isEmpty(oldVersion) && !oldVersion.equals(newVersion)) {
                // 清空该芯片数据
                ChartDetailDBAdapter detailDBAdapter = new ChartDetailDBAdapter(mContext);
                detailDBAdapter.open();
                // A stored, non-empty version that differs from the requested one clears this
                // chart's cached detail rows before the network fetch.
                detailDBAdapter.deleteAllData(chartName);
            }
        }

        mNetService = new LMNetworkService(mContext);
        String conectType = MiguRingUtils.getConnectTypeName(mContext);
        boolean cmwap = false;
        if (null != conectType && conectType.equals("cmwap")) {
            cmwap = true;
        }
        try {
            // The network result also receives the chart name and type below, so the Handler sees
            // the same keys on both paths.
            result = mNetService.showChartDetail(chartName, start, cmwap, userIsLogin, sortOrRandom);
            result.putInt("what", 20);
        } catch (Exception e) {
            result = doException(e, 20);
        }
        // 榜名
        result.putString("chartName", chartName);
        // 查询类型
        result.putInt("type", type);
        return result;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        // A cancelled task posts nothing.
        if (!isCancelled()) {
            Message msg = mHandler.obtainMessage();
            int what = result.getInt("what");
            msg.what = what;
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
