/*
 * Checks with Robolectric that ads written through AdDbManager reach two readers. AdStore.load
 * followed by getAdList yields only the rows stored under kind 2. SegmentsDBAdapter.readData(1)
 * yields the rows stored under kind 1. After the table is cleared, a fresh load leaves AdStore
 * empty. Each class is opened before it is used.
 */
package com.ixbenia.miguring.data;

import static org.junit.Assert.assertEquals;

import com.ixbenia.miguring.db.SegmentsDBAdapter;
import com.ixbenia.miguring.model.ADModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdStoreTest {

   /**
    * A minimal ad with a chart name, a type and detail version 1; the assertions tell the ads
    * apart only by chart name.
    */
   private static ADModel ad(String chartName, String type) {
      ADModel model = new ADModel();
      model.setChartName(chartName);
      model.setType(type);
      model.setChartDetailVersion(1);
      return model;
   }

   /** LauncherImageService stores home (1) and top (2) ads; the chart tab shows only the top ones. */
   @Test
   public void launcherAdsReachTheChartTab() {
      AdDbManager manager = new AdDbManager(RuntimeEnvironment.getApplication());
      manager.open();
      // Clearing first keeps rows left in the shared database by another test from changing the
      // counts below.
      manager.clear();
      manager.insert(ad("home", "charts"), 1);
      manager.insert(ad("top", "topic"), 2);

      AdStore store = new AdStore(RuntimeEnvironment.getApplication());
      store.load();
      List<ADModel> ads = store.getAdList();
      assertEquals(1, ads.size());
      assertEquals("top", ads.get(0).getChartName());

      SegmentsDBAdapter hitSong = new SegmentsDBAdapter(RuntimeEnvironment.getApplication());
      hitSong.open();
      assertEquals("home", hitSong.readData(1).get(0).getChartName());

      // a new launch replaces the old ads
      manager.clear();
      // The reload after clear is what the last assertion checks: an empty table gives an empty
      // list, not the previous top ad.
      store.load();
      assertEquals(0, store.getAdList().size());
   }
}
