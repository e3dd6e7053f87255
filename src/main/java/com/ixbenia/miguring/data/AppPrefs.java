/*
 * Adds nothing to SettingsStore; widget code reads and writes the same settings through this type.
 */
package com.ixbenia.miguring.data;

import android.content.Context;

import com.ixbenia.miguring.storage.SettingsStore;

/**
 * 桌面小部件的设置，保存在与SettingsStore相同的"migu_setting"中
 */
public class AppPrefs extends SettingsStore {

	public AppPrefs(Context context) {
		super(context);
	}
}
