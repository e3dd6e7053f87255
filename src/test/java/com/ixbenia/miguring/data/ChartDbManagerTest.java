/*
 * Checks that three classes working on the same chart data agree on a row. A chart inserted by
 * ChartDbManager.insertAll takes a description from ChartDbHelper.saveChartDesc, matched by its
 * chart name. ChartMainDBAdapter then reads back that description and a detail version of "0".
 * Each class is opened before use, and the insert has to come first so the description has a row
 * to land on.
 */
package com.ixbenia.miguring.data;

import static org.junit.Assert.assertEquals;

import com.ixbenia.miguring.db.ChartDbHelper;
import com.ixbenia.miguring.db.ChartMainDBAdapter;
import com.ixbenia.miguring.model.ChartModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartDbManagerTest {

   /**
    * LauncherImageService stores the ad charts, the topic page saves a description, and the
    * chart screens read both from CHART_MAIN.
    */
   @Test
   public void launcherChartsKeepTheirDescription() {
      ChartModel chart = new ChartModel();
      // The chart name "hot" is the key that saveChartDesc and both queries use; the display name
      // set next plays no part in the lookups.
      chart.setChartName("hot");
      chart.setName("热歌榜");
      List<ChartModel> list = new ArrayList<ChartModel>();
      list.add(chart);

      ChartDbManager manager = new ChartDbManager(RuntimeEnvironment.getApplication());
      manager.open();
      manager.insertAll(list);

      ChartDbHelper helper = new ChartDbHelper(RuntimeEnvironment.getApplication());
      helper.open();
      helper.saveChartDesc("hot", "每周更新");

      ChartMainDBAdapter adapter = new ChartMainDBAdapter(RuntimeEnvironment.getApplication());
      adapter.open();
      assertEquals("每周更新", adapter.queryChartDesc("hot"));
      // The model was given no detail version, so "0" is what the insert stored for it, and the
      // adapter reads it back as a string.
      assertEquals("0", adapter.queryDetailVersion("hot"));
   }
}
