/*
 * Scans a storage root for audio files with FileMatcher and turns each readable match into an
 * AlertToneModel held in mInsertList. FileMatcher reports each match through onFileMatched, which
 * calls scanMediaFile to read the tags, build the sort key, work out the type and count the file.
 * When the task finishes, onPostExecute sends message 87 with the match count in arg1.
 * scanCardNames separately collects the writable directories beside the storage root into
 * pathsSet, and multistage uses that set as its upward stop point. stop cancels the task and halts
 * the matcher.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.sds.android.ttpod.media.FileMatcher;
import com.sds.android.ttpod.media.MediaTag;
import com.sds.android.ttpod.media.MediaUtil;
import com.ixbenia.miguring.db.MediaDBAdapter;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.util.HanziToPinyin;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.SDUtil;
import com.ixbenia.miguring.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 扫描设备上的本地音乐资源AsyncTask
 * 
 * 
 * 
 */
public class ScanLocalDiyMediaFileAsyncTask extends
		AsyncTask<String, Integer, Integer> implements FileMatcher.CallBack {

	public static String ACTIVITY_TAG = "ScanLocalDiyMediaFileAsyncTask";
	/**
	 * A static field, so it is shared by all instances; it is written from the background thread
	 * for each file that is counted.
	 */
	public static String mCurrentScanFilePath = null;// 当前扫描媒体文件路径


	private Handler mHandler;
	private Set<String> mNeedScanSet = new HashSet<String>();
	private MediaTag mMediaTag = new MediaTag();

	/**
	 * Counts only files whose tags could be opened, not every path that matched.
	 */
	private int mCurrentScanCount = 0;

	private List<String> oldMediaIds = new LinkedList<String>();
	// 为数据库插入准备一个缓存
	private List<AlertToneModel> mInsertList = new LinkedList<AlertToneModel>();
	private boolean hasChange = false;

	private Set<String> mExcludeFolder;

	// 用来进本地扫描的
	MediaDBAdapter dbAdapter = null;

	FileMatcher fileMatcher = new FileMatcher(this);
	/**
	 * Filled by scanCardNames; multistage stops climbing when it reaches a directory in this set.
	 */
	Set<String> pathsSet = new HashSet<String>();
	private Context context=null;

	public ScanLocalDiyMediaFileAsyncTask(Context mContext, Handler mHandler) {
		this.context = mContext;
		this.mHandler = mHandler;
	}

	public List<AlertToneModel> getmInsertList() {
		return mInsertList;
	}

	public void setmInsertList(List<AlertToneModel> mInsertList) {
		this.mInsertList = mInsertList;
	}

	@Override
	protected Integer doInBackground(String... params) {
		long startTime = System.currentTimeMillis();
		// 取得扫描文件的根路径
		if (params == null)
			return 0;
		// Only the first argument is used, as the directory the match starts from.
		String rootPath = params[0];
		// 搜索指定文件
		String extensions = "|mp3|wav|aac|m4a|";
		// Matches only the four extensions listed between the bars; each hit is reported through
		// onFileMatched.
		fileMatcher.start("", extensions, false, rootPath);
		MiguRingUtils.print(ACTIVITY_TAG + "扫描结束的时间："
				+ (System.currentTimeMillis() - startTime));
		// The matcher is released after the scan, and the task returns the number of files
		// counted.
		fileMatcher.release();
		return mCurrentScanCount;
	}

	/**
	 * Climbs from a file toward the root, and at each level queues the writable, visible siblings
	 * that are not excluded into mNeedScanSet. For example, with /a in pathsSet and file
	 * /a/b/c.mp3, every other qualifying entry of /a/b is queued. It then recurses on /a/b, whose
	 * parent /a is in pathsSet, so it stops there. A directory being visited is removed from the
	 * queue, and the walk also ends when there is no parent or the listing fails.
	 */
	private void multistage(File file) {
		String directoryString = file.getParent();
		if (pathsSet.contains(directoryString)) {

			return;
		} else if (mNeedScanSet.contains(directoryString)) {
			mNeedScanSet.remove(directoryString);
		}
		String[] files = null;
		String childpath = file.getName();
		File parent = file.getParentFile();

		if (parent != null) {
			files = parent.list();
			String newPath = null;
			// 过滤已经测试过的
			if (files != null) {
				for (String f : files) {
					if (!childpath.equals(f)) {
						newPath = directoryString + File.separator + f;
						if (!mExcludeFolder.contains(newPath)) {
							File newFile = new File(newPath);
							if (newFile != null && newFile.exists()
									&& !newFile.isHidden() && newFile.canWrite()) {
								mNeedScanSet.add(newPath);
							}
						}
					}

				}
				multistage(parent);
			}
		}
	}

	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		// A null handler means the caller does not want to be notified.
		if (!isCancelled() && mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 87;
			msg.arg1 = result;
			// arg2 is 1 only when hasChange is set, otherwise 0.
			msg.arg2 = hasChange ? 1 : 0;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onFileMatched(String path) {
		scanMediaFile(path);

	}

	private void scanMediaFile(String fileNamePath) {
		// Checked for every file, so after stop() later matches are ignored and no longer counted.
		if (isCancelled()) {
			return;
		}

		// 打开媒体文件读取标签信息
			if (mMediaTag.openFile(fileNamePath, true)) {
				// 取得文件总的播放时间:如果文件没有id3信息，直接返回FALSE=0
				int duration = mMediaTag.duration();

				mCurrentScanCount++;
				mCurrentScanFilePath = fileNamePath;

				// 取得歌曲的ID
				String mediaKey = fileNamePath + duration;
				// The ID is an MD5 hash of the path followed by the duration digits, so the same
				// path with a different duration gets a different ID.
				String mediaId = Utils.md5(mediaKey.getBytes());
				// 取得歌曲的标题
				String musicName = mMediaTag.getTitle();

				// 取得歌曲的艺术家
				String singerName = mMediaTag.getArtist();
				String sortPinyin = HanziToPinyin.convertPinyin(musicName);
				if (!MiguRingUtils.isEmpty(sortPinyin)) {
					// Prefixes the key with its first letter in upper case. For example "zhang"
					// gives "Zzhang", "Abc" gives "AAbc", and "3x" gives "#3x".
					char c = sortPinyin.charAt(0);
					if (c >= 'a' && c <= 'z') {
						sortPinyin = String.valueOf((char) (c - 32)) + sortPinyin;
					} else if (c >= 'A' && c <= 'Z') {
						sortPinyin = String.valueOf(c) + sortPinyin;
					} else {
						sortPinyin = "#" + sortPinyin;
					}
				} else {
					// When there is no pinyin, "#" is put before the raw title instead.
					sortPinyin = "#" + musicName;
				}

				File file = new File(fileNamePath);
				// 取得歌曲的文件长度
				long fileLength = file.length();
				// 取得歌曲在filepath中的名字带后缀
				String fileName = MediaUtil.getFileName(fileNamePath);
				// 取得带后缀的文件名，用于解析文件类型
				String suffixFileName = MediaUtil
						.getSuffixFileName(fileNamePath);
				// "mp3" is the fallback when there is no dot after the first character. For
				// example "song.M4A" gives "M4A", which becomes "m4a" below.
				String mimeType = "mp3";
				int mite = suffixFileName.lastIndexOf(".");
				if (mite > 0) {// 判断文件名中是否带"."
					mimeType = suffixFileName.substring(mite + 1);
				}

				if (!MiguRingUtils.isEmpty(mimeType)) {
					mimeType = mimeType.toLowerCase(Locale.US);
				}

				// 是否被当作铃声
				boolean isSystemRingtone = false;
				AlertToneModel m = new AlertToneModel();
				m.setMediaId(mediaId);
				m.setMusicName(musicName);
				m.setSingerName(singerName);
				m.setSortPinyin(sortPinyin);
				m.setFileName(fileName);
				m.setFilePath(fileNamePath);
				m.setFileLength(fileLength);
				m.setDuration(duration);
				m.setSystemRingtone(isSystemRingtone);
				m.setMimeType(mimeType);

				// Models are only collected in this cache; writing them to the database is left to
				// whoever reads getmInsertList.
				mInsertList.add(m);
			}
	}

	/**
	 * 扫描文件夹
	 * 
	 * @param path
	 */
	@Override
	public void onFolderMatched(String path) {
	}

	public int getCurrentScanCount() {
		return mCurrentScanCount;
	}

	/**
	 * Cancelling first makes scanMediaFile skip any match that arrives while the matcher is
	 * stopping.
	 */
	public void stop() {
		this.cancel(true);
		fileMatcher.stop();
	}

	/**
	 * 扫描存储卡目录并加入pathsSet
	 * 
	 * @return 空字符串
	 */
	public String scanCardNames() {
		// Starts from the path given by SDUtil and falls back to the external storage directory
		// when that path is missing or not writable.
		SDUtil sdUtil = new SDUtil(context);
		String rootPath = sdUtil.getpath_reflect();
		File root = new File(rootPath);

		if (root == null || !root.exists() || !root.canWrite()) {
			root = Environment.getExternalStorageDirectory();
		}
		try {
			// The canonical form resolves links, so different spellings of the same mount point
			// add only one entry to pathsSet.
			rootPath = root.getCanonicalPath();
		} catch (Exception e) {
			rootPath = root.getAbsolutePath();
		}

		root = new File(rootPath);

		// 取得父目录容器
		File fatherFile = root.getParentFile();
		// 取得根目录底下所有目录
		File[] fatherFiles = fatherFile.listFiles();

		// The root's parent is listed so that sibling mount points, such as a second card, are
		// collected too.
		if (fatherFiles != null) {
			String cardPath = null;
			for (File file : fatherFiles) {

				// Takes writable directories only. From API 17 on it skips any directory named
				// "legacy"; before API 17 such a directory is kept.
				if (file.isDirectory() && file.canWrite()
						&& (Build.VERSION_CODES.JELLY_BEAN_MR1 > Build.VERSION.SDK_INT
						|| !"legacy".equals(file.getName()))) {
					try {
						cardPath = file.getCanonicalPath();
					} catch (IOException e) {

						cardPath = file.getAbsolutePath();
					}
					if (!pathsSet.contains(cardPath)) {
						pathsSet.add(cardPath);
					}
				}
			}
		}
		// 判断目录为空，则走默认目录
		if (pathsSet.isEmpty()) {
			// When no sibling qualifies, the default external storage directory is used, and only
			// if it exists and can be written.
			root = Environment.getExternalStorageDirectory();
			if (root != null && root.exists() && root.canWrite()) {
				pathsSet.add(root.getAbsolutePath());
			}
		}
		// The result is always an empty string; the useful output is the contents of pathsSet.
		return "";
	}
}
