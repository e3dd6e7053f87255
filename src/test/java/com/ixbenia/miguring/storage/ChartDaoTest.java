/*
 * Checks, on a Robolectric application database, how ChartDao's replaceCharts treats per-chart
 * state: a first list is stored, one chart gets a detail version and an end flag, then a second
 * list that keeps one chart, drops one and adds one replaces it, and the asserts read back what
 * survived.
 */
package com.ixbenia.miguring.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.ixbenia.miguring.model.ChartModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartDaoTest {
   /**
    * Derives title and icon from the name and id, so chart("hot", "热歌榜") gets title "热歌榜 desc" and
    * icon "hot.png".
    */
   private static ChartModel chart(String id, String name) {
      ChartModel chart = new ChartModel();
      chart.setId(id);
      chart.setName(name);
      chart.setTitle(name + " desc");
      chart.setIcon(id + ".png");
      return chart;
   }

   @Test
   public void replaceChartsKeepsDetailVersionsAndTheEndFlag() {
      ChartDao dao = new ChartDao(RuntimeEnvironment.getApplication());
      dao.openDatabase();
      dao.replaceCharts(Arrays.asList(chart("new", "新歌榜"), chart("hot", "热歌榜")));
      assertTrue(dao.updateDetailVersion("hot", "7"));
      assertTrue(dao.updateIsEnd("hot", true));

      // "new" is dropped, "hot" is kept and "diy" is new. The asserts expect the stored order to
      // follow this list, hot's version "7" to survive, diy to start at "0", new to have no
      // version (null) and no row left to delete, and hot's end flag to read false again.
      dao.replaceCharts(Arrays.asList(chart("hot", "热歌榜"), chart("diy", "DIY榜")));

      List<ChartModel> charts = dao.getAllCharts();
      assertEquals(2, charts.size());
      assertEquals("hot", charts.get(0).getId());
      assertEquals("热歌榜", charts.get(0).getName());
      assertEquals("7", dao.getDetailVersion("hot"));
      assertEquals("0", dao.getDetailVersion("diy"));
      assertEquals(null, dao.getDetailVersion("new"));
      assertFalse(dao.isEnd("hot"));
      assertFalse(dao.deleteChart("new"));
   }
}
