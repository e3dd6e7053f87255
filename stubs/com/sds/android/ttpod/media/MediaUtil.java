// Stand-in for the TTPod media library's file-name helpers (not served by any registry).
package com.sds.android.ttpod.media;

import java.util.HashSet;
import java.util.Set;

public class MediaUtil {

	/** 文件名（带后缀），如 "/a/b.mp3" 得 "b.mp3" */
	public static String getSuffixFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 文件名（去掉后缀），如 "/a/b.mp3" 得 "b" */
	public static String getFileName(String path) {
		String name = getSuffixFileName(path);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** 扫描时排除的文件夹；此处不排除任何文件夹 */
	public static Set<String> mediaScanExcludeFolder(Set<String> rootPaths) {
		return new HashSet<String>();
	}
}
