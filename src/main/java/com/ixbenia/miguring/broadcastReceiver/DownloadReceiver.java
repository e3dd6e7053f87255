/*
 * Reacts to DownloadManager broadcasts. When a download completes, it looks the download up by id
 * and resolves its local URI to a file. If that file is an APK whose package name equals this
 * app's own, it opens the system installer on it. A file: URI is used directly, while a content:
 * URI is first queried through the content resolver for a filesystem path. A tap on the download
 * notification opens the downloads list instead.
 */
package com.ixbenia.miguring.broadcastReceiver;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.File;

/**
 * DownloadManager广播类
 * 
 */
public class DownloadReceiver extends BroadcastReceiver {

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			// The id from the broadcast selects the single download row read below; a missing
			// extra falls back to 0.
			long downloadApkId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadApkId);
			DownloadManager dManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor cursor = dManager.query(query);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// COLUMN_LOCAL_URI holds where the finished file lives, and its scheme decides
					// which branch turns it into a path.
					String path = cursor.getString(cursor
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					cursor.close();
					MiguRingUtils.print("downloadpath: " + path);
					if (!MiguRingUtils.isEmpty(path)) {
						if (path.startsWith("file:")) {
							String filePath = Uri.parse(path).getPath();
							PackageManager pm = context.getPackageManager();
							// getPackageArchiveInfo returns null when the file cannot be parsed as
							// an APK, so downloads that are not APKs stop here.
							PackageInfo info = pm.getPackageArchiveInfo(filePath,
									PackageManager.GET_ACTIVITIES);
							if (info != null) {
								ApplicationInfo appInfo = info.applicationInfo;
								String packageName = appInfo.packageName; // 得到安装包名称
								// Only archives carrying this app's own package name are opened,
								// so other downloads are left alone.
								if (context.getPackageName().equals(packageName)) {
									try {
										Intent intents = new Intent();
										intents.setAction(Intent.ACTION_VIEW);
										// NEW_TASK is required because a receiver's context is not
										// an activity.
										intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intents.setDataAndType(Uri.parse(path),
												"application/vnd.android.package-archive");
										// Any exception from startActivity, such as no installer
										// handling the intent, is ignored.
										context.startActivity(intents);
									} catch (Exception e) {
									}
								}
							}
						} else if (path.startsWith("content:")) {
							Uri uri = Uri.parse(path);
							cursor = context.getContentResolver().query(uri,
									null, null, null, null);
							if (cursor != null) {
								if (cursor.moveToFirst()) {
									// The _data column of the content row gives the filesystem
									// path that the archive parser needs.
									String downloadFilePath = cursor
											.getString(cursor
													.getColumnIndex(MediaStore.Images.Media.DATA));
									MiguRingUtils
											.print("NoSdcardpath: "
													+ downloadFilePath);
									if (!MiguRingUtils
											.isEmpty(downloadFilePath)) {
										File file = new File(downloadFilePath);
										PackageManager pm = context
												.getPackageManager();
										PackageInfo info = pm
												.getPackageArchiveInfo(
														downloadFilePath,
														PackageManager.GET_ACTIVITIES);
										if (info != null) {
											ApplicationInfo appInfo = info.applicationInfo;
											String packageName = appInfo.packageName; // 得到安装包名称
											if (context.getPackageName().equals(
													packageName)) {
												try {
													Intent intents = new Intent();
													intents.setAction(Intent.ACTION_VIEW);
													intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intents.setDataAndType(
															Uri.fromFile(file),
															"application/vnd.android.package-archive");
													context.startActivity(intents);
												} catch (Exception e) {
												}
											}
										}
										cursor.close();
									}
								}
							}
						}
					}
				}
			}
		} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
			// A tap on the download notification opens the system list of downloads in a new task.
			Intent viewDownloadIntent = new Intent(
					DownloadManager.ACTION_VIEW_DOWNLOADS);
			viewDownloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(viewDownloadIntent);
		}
	}
}
