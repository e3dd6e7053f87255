/*
 * Returns the first path from the hidden StorageManager.getVolumePaths, reached through
 * reflection. Otherwise it falls back to the primary external storage directory.
 */
package com.ixbenia.miguring.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

/**
 * 存储卡路径：通过反射调用 StorageManager.getVolumePaths 取第一张卡，取不到时用主外部存储
 */
public class SDUtil {

	private Context context;

	public SDUtil(Context context) {
		this.context = context;
	}

	public String getpath_reflect() {
		try {
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
			String[] paths = (String[]) getVolumePaths.invoke(sm);
			// A null or empty array falls through to the fallback, as does any reflection or
			// invocation failure caught below.
			if (paths != null && paths.length > 0) {
				return paths[0];
			}
		} catch (Exception e) {
			// 没有该方法时走默认
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
