// Stand-in for the TTPod media library's file matcher (not served by any registry): walks a folder and reports files whose extension is in the list.
package com.sds.android.ttpod.media;

import java.io.File;
import java.util.Locale;

public class FileMatcher {

	public interface CallBack {
		void onFileMatched(String filePath);

		void onFolderMatched(String folderPath);
	}

	private CallBack callBack;
	private volatile boolean stopped;

	public FileMatcher(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * @param excludeFolders 排除的文件夹，以 "|" 结尾分隔，如 "/a|/b|"
	 * @param extensions 匹配的后缀，如 "|mp3|wav|"
	 * @param includeHidden 是否包括隐藏文件
	 * @param path 开始的文件夹（含子文件夹）
	 */
	public void start(String excludeFolders, String extensions, boolean includeHidden, String path) {
		stopped = false;
		match(new File(path), "|" + excludeFolders, extensions.toLowerCase(Locale.US), includeHidden);
	}

	private void match(File dir, String excludeFolders, String extensions, boolean includeHidden) {
		if (excludeFolders.contains("|" + dir.getAbsolutePath() + "|")) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length && !stopped; i++) {
			File file = files[i];
			if (file.isHidden() && !includeHidden) {
				continue;
			}
			if (file.isDirectory()) {
				callBack.onFolderMatched(file.getAbsolutePath());
				match(file, excludeFolders, extensions, includeHidden);
			} else {
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				if (dot > 0 && extensions.contains("|" + name.substring(dot + 1).toLowerCase(Locale.US) + "|")) {
					callBack.onFileMatched(file.getAbsolutePath());
				}
			}
		}
	}

	public void stop() {
		stopped = true;
	}

	public void release() {
	}
}
