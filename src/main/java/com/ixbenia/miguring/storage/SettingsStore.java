/*
 * Thin adapter that exposes LMSharedPreferences' boolean settings under the usual getBoolean and
 * putBoolean names, with no caching or extra logic.
 */
package com.ixbenia.miguring.storage;

import android.content.Context;

import com.ixbenia.miguring.db.LMSharedPreferences;

/**
 * Settings in the private "migu_setting" preferences file, through LMSharedPreferences; every put
 * commits at once.
 */
public class SettingsStore extends LMSharedPreferences {

   public SettingsStore(Context context) {
      super(context);
   }

   public boolean getBoolean(String key, boolean defValue) {
      return getBooleanSettings(key, defValue);
   }

   public void putBoolean(String key, boolean value) {
      saveBooleanSettings(key, value);
   }
}
