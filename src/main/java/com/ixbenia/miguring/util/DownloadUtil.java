/*
 * Exposes a static notifyDownload taking a context, a file and a description; its body is empty.
 */
package com.ixbenia.miguring.util;

import android.content.Context;

public class DownloadUtil {
	
	public static void notifyDownload(Context context,String file,String dec){
	}
}
