/*
 * Checks that two separate SettingsStore instances write to the same preferences that
 * LMSharedPreferences and AppPrefs read. Each value is written through a new instance, so nothing
 * held in memory by one object can make the reads pass.
 */
package com.ixbenia.miguring.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixbenia.miguring.data.AppPrefs;
import com.ixbenia.miguring.db.LMSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

   /** SetNotificationActivity writes through SettingsStore; ApplicationSettingActivity and the widget read the same file. */
   @Test
   public void settingWrittenByOneScreenIsReadByTheOthers() {
      new SettingsStore(RuntimeEnvironment.getApplication()).putBoolean("phone_helper_show", false);
      new SettingsStore(RuntimeEnvironment.getApplication()).putInt("ring_duration_filter", 3);

      LMSharedPreferences prefs = new LMSharedPreferences(RuntimeEnvironment.getApplication());
      // The defaults (true, and 1 below) are the opposite of what was stored, so only the stored
      // values can pass. This needs SETTING_OPEN_CALL_HELPER to name the key "phone_helper_show".
      assertFalse(prefs.getBooleanSettings(LMSharedPreferences.SETTING_OPEN_CALL_HELPER, true));
      assertEquals(3, new AppPrefs(RuntimeEnvironment.getApplication()).getInt("ring_duration_filter", 1));
   }
}
