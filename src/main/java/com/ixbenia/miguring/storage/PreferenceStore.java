/*
 * Thin wrapper over the private "migu_setting" SharedPreferences that reuses one editor for every
 * write.
 */
package com.ixbenia.miguring.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
   private SharedPreferences.Editor editor;
   private SharedPreferences preferences;

   public PreferenceStore(Context context) {
      // Mode 0 is MODE_PRIVATE.
      this.preferences = context.getSharedPreferences("migu_setting", 0);
      this.editor = this.preferences.edit();
   }

   public final String getString(String name) {
      // Returns null for a missing key.
      return this.preferences.getString(name, null);
   }

   public final void putString(String name, String value) {
      // Each put is written at once with commit(), which runs synchronously, and its boolean
      // result is not checked.
      this.editor.putString(name, value);
      this.editor.commit();
   }

   public final void putBoolean(String name, boolean value) {
      this.editor.putBoolean(name, value);
      this.editor.commit();
   }

   // The given value is not used; a missing key always yields false.
   public final boolean getBoolean(String name, boolean value) {
      return this.preferences.getBoolean(name, false);
   }
}
