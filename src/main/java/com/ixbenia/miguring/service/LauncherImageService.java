/*
 * Fetches launcher and home-page advertising data on the IntentService worker thread and rebuilds
 * local storage from it. A start action queries the home page with NetworkClient; a success status
 * then replaces the ad table, copies chart-type entries into the chart table, and, for home-page
 * charts, into the static AppConstants.chartAdMap. A stop action calls stopSelf.
 */
package com.ixbenia.miguring.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.ixbenia.miguring.AppConstants;
import com.ixbenia.miguring.data.AdDbManager;
import com.ixbenia.miguring.data.ChartDbManager;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.ChartModel;
import com.ixbenia.miguring.net.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LauncherImageService extends IntentService
{
	private boolean started = false;

	public LauncherImageService()
	{
		super("LauncherImageService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			// Intents are handled one after another on the worker thread, and an intent with
			// neither action is ignored.
			if ("com.ixbenia.miguring.servie.startLauncherService".equals(intent.getAction()))
			{
				loadLauncherImages();
			} else if ("com.ixbenia.miguring.servie.stopLauncherService".equals(intent.getAction()))
			{
				this.stopSelf();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Returns the response's "url" value on success, or null when the status does not match or any
	 * exception is thrown.
	 */
	private String loadLauncherImages()
	{
		NetworkClient client = new NetworkClient(this);
		try
		{
			// 启盖广告图
			Bundle homeBundle = client.queryHomePage(this, AppConstants.homeQueryPrimary, AppConstants.homeQuerySecondary, AppConstants.homeQueryTertiary);
			// Only the status string "7400000" counts as success; every other response skips all
			// storage work.
			if (homeBundle != null && "7400000".equals(homeBundle.getString("status")))
			{
				ArrayList<ADModel> homePageArrayList = homeBundle.getParcelableArrayList("homePageList");
				if (homePageArrayList != null && !homePageArrayList.isEmpty())
				{
					// The map is cleared only when the home list has entries, so an empty list
					// leaves the earlier map contents in place.
					if (AppConstants.chartAdMap == null)
					{
						AppConstants.chartAdMap = new HashMap<>();
					}
					AppConstants.chartAdMap.clear();
				}
				long start = System.currentTimeMillis();
				AdDbManager adDbManager = new AdDbManager(this);
				adDbManager.open();
				// The table is emptied before inserting, so it holds only this response's ads.
				adDbManager.clear();
				List<ChartModel> list = new ArrayList<ChartModel>();
				ChartModel chart = null;
				if (homePageArrayList != null && !homePageArrayList.isEmpty())
				{
					for (ADModel model : homePageArrayList)
					{
						// Home-page ads are stored with type 1 and top-banner ads with type 2.
						adDbManager.insert(model, 1);
						if ("charts".equals(model.getType()) || "topic".equals(model.getType()) || "networkToneCharts".equals(model.getType()))
						{
							chart = new ChartModel();
							chart.setChartId(model.getChartId());
							chart.setImageUrl(model.getImageUrl());
							chart.setName(model.getName());
							list.add(chart);

							// Only home-page charts go into chartAdMap, keyed by chart id, so a
							// repeated id keeps the last model seen.
							AppConstants.chartAdMap.put(model.getChartId(), model);
						}
					}
				}
				// 顶部大图
				ArrayList<ADModel> topCharList = homeBundle.getParcelableArrayList("topList");
				if (topCharList != null && !topCharList.isEmpty())
				{
					for (ADModel model : topCharList)
					{
						adDbManager.insert(model, 2);
						if ("charts".equals(model.getType()) || "topic".equals(model.getType()) || "networkToneCharts".equals(model.getType()))
						{
							chart = new ChartModel();
							chart.setChartId(model.getChartId());
							chart.setImageUrl(model.getImageUrl());
							chart.setName(model.getName());
							list.add(chart);
						}
					}
				}
				// The chart table is opened and written only when at least one chart-type ad was
				// found.
				if (list.size() > 0)
				{
					ChartDbManager chartDbManager = new ChartDbManager(this);
					chartDbManager.open();
					chartDbManager.insertAll(list);
				}
				String timeLog = "LauncherImageServie 数据库操作耗时：" + (System.currentTimeMillis() - start);
				return homeBundle.getString("url");
			}
		} catch (Exception e)
		{
			// 失败时返回null
		}
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

}
