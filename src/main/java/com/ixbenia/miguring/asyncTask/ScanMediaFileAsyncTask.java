/*
 * Scans the device's storage roots for audio files in the background and syncs what it finds into
 * the local media table. scanCardNames fills pathsSet with storage roots. filtFolder reads each
 * root's top level, queueing subfolders into mNeedScanSet and scanning audio files directly.
 * excludeMultistage reshapes that queue around excluded folders. Each queued folder is then walked
 * by the FileMatcher, whose onFileMatched callback feeds scanMediaFile. Stored IDs that are found
 * again are dropped from oldMediaIds, the rest are deleted, and new tracks in mInsertList are
 * inserted in one transaction before the handler is notified.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ScanMediaFileAsyncTask extends AsyncTask<String, Integer, Integer> implements FileMatcher.CallBack{
	//扫描的文件路径
	public static String mCurrentScanFilePath;
	public static String ACTIVITY_TAG = "ScanMediaFileAsyncTask";
	
	/**
	 * Pipe-delimited extension lists passed to FileMatcher; filtFolder compares typeMatching to
	 * these with equals, so any other string scans no top-level files there.
	 */
	public static String TYPE_MATCHING_ALL = "|mp3|wav|aac|m4a|";
	public static String TYPE_MATCHING_DIY = "|mp3|wav|";
	private Set<String> mExcludeFolder;
	/**
	 * Folders to hand to FileMatcher, filled by filtFolder and then edited by excludeMultistage.
	 */
	private Set<String> mNeedScanSet = new HashSet<String>();
	
	private MediaTag mMediaTag = new MediaTag();
	
	private int mCurrentScanCount = 0;
	
	/**
	 * IDs already in the database before the scan; each one found again is removed, so what
	 * remains belongs to rows whose files were not found.
	 */
	private List<String> oldMediaIds = new LinkedList<String>();
	private List<AlertToneModel> mInsertList = new LinkedList<AlertToneModel>();
	
	private String typeMatching = TYPE_MATCHING_ALL;
	private Handler mHandler ;
	private boolean hasChange = false;
	MediaDBAdapter dbAdapter = null;
	FileMatcher fm = new FileMatcher(this);
	
	private Context context;
	/**
	 * Canonical paths of the storage roots found by scanCardNames.
	 */
	Set<String> pathsSet = new HashSet<String>();
	
	public ScanMediaFileAsyncTask(Context context,Handler mhandler)
	{
		this.context = context;
		mHandler = mhandler;
	}
	
	public List<AlertToneModel> getmInsertList() {
		return mInsertList;
	}

	public void setmInsertList(List<AlertToneModel> mInsertList) {
		this.mInsertList = mInsertList;
	}

	public void setScanMatching(String typeMatching) {
		this.typeMatching = typeMatching;
	}

	@Override
	protected Integer doInBackground(String... params) {
		long startTime = System.currentTimeMillis();
		if(params != null)
		{
			// Must run first, because both the exclude lookup and the top-level pass read
			// pathsSet.
			scanCardNames();
			mExcludeFolder = MediaUtil.mediaScanExcludeFolder(pathsSet);
			
			if(null == mExcludeFolder){
				mExcludeFolder = new HashSet<String>();
			}
			
			//进行文件夹路径的再次过滤
			for(String rootPath:pathsSet)
			{
				if(!MiguRingUtils.isEmpty(rootPath))
				{
					filtFolder(rootPath);
				}
			}
		}
		//卡的最外层进行去重
		excludeMultistage();
		
		MiguRingUtils.print(ACTIVITY_TAG+"最后过滤后的文件夹个数:"+mNeedScanSet.size()+"| "+(System.currentTimeMillis()-startTime));
		
		//设备扫描的时候要检查数据库
		dbAdapter = new MediaDBAdapter(context);
		dbAdapter.open();
		
		//查询出最早的名单
		if(!isCancelled()){
			oldMediaIds.addAll(dbAdapter.queryMediaIDs());
		}
		
		if(!isCancelled()){
			Iterator<String> it = mExcludeFolder.iterator();
			// Joins the excludes with a trailing bar each, e.g. a set of A and B gives "A|B|" in
			// set order.
			StringBuilder sb = new StringBuilder();
			while (it.hasNext()) {
				String path = it.next();
				sb.append(path+"|");
			}
			for(String rootPath:pathsSet)
			{
				if(!MiguRingUtils.isEmpty(rootPath))
				{
					Iterator<String> fPathList = mNeedScanSet.iterator();

					while(fPathList.hasNext() && !isCancelled()){
						String needScanPath = fPathList.next();
						
						Log.d("test", needScanPath);
						
						// A queued folder is started only under the root that contains it; the
						// added separator stops a root like /x from claiming /xy.
						if(!MiguRingUtils.isEmpty(needScanPath) && needScanPath.startsWith(rootPath + File.separator))
						{
							fm.start(sb.toString(), typeMatching,false,needScanPath);				
						}
					}
				}
			}
		}
		
		MiguRingUtils.print(ACTIVITY_TAG+"扫描结束的时间："+(System.currentTimeMillis()-startTime));
		// Only IDs not found again remain, so these rows belong to files that are gone or whose
		// path or duration changed.
		if(!oldMediaIds.isEmpty() && !isCancelled())
		{
			hasChange = true;
			dbAdapter.deleteDataByMediaIds(oldMediaIds);
		}
		
		long ss = System.currentTimeMillis();
		if(!mInsertList.isEmpty() && !isCancelled())
		{
			hasChange = true;
			dbAdapter.open();
			SQLiteDatabase db = dbAdapter.getmDb();
			db.beginTransaction();
			try {
				String sql = "insert into media_table(MEDIA_ID, TONE_NAME,SINGER_NAME,FILE_NAME,DURATION,FILE_SIZE,FILE_PATH,SORT_PINYIN,MIME_TYPE,TYPE) values(?,?,?,?,?,?,?,?,?,?)";
				Iterator<AlertToneModel> iterator = mInsertList.iterator();
				while(!isCancelled() && iterator.hasNext()){
					AlertToneModel model = iterator.next();
					
					// TYPE is 2 for system ringtones and 1 otherwise; scanned tracks are built
					// with setSystemRingtone(false), so they get 1.
					db.execSQL(sql,new Object[]{model.getMediaId(),
							model.getToneName(),model.getSingerName(),model.getFileName(),model.getDuration(),
							model.getFileLength(),model.getFilePath(),model.getSortPinyin(),model.getMimeType(),model.isSystemRingtone() ? 2 : 1});
				}
				
				// If the task is cancelled mid-loop, the rows inserted so far are still committed.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		
		long dd = System.currentTimeMillis();
		
		long endTime = System.currentTimeMillis();
		MiguRingUtils.print(ACTIVITY_TAG+"扫描完成：用时 = "+(endTime-startTime)+"|"+mCurrentScanCount+"|"+(dd-ss));
		
		fm.release();
		return mCurrentScanCount;
	}
	
	/**
	 * Lists only one level: subfolders are queued rather than entered, and audio files sitting
	 * directly in the folder are scanned here, since FileMatcher only receives the queued
	 * subfolders.
	 */
	private void filtFolder(String filePath)
	{
		File file = new File(filePath);
		if(file == null || !file.isDirectory() || file.isHidden() || !file.canRead()) return;
		String[] files = file.list();
		if(null == files || 0 == files.length) return;
		// A .nomedia marker skips the whole folder, including its subfolders.
		if(Arrays.asList(files).indexOf(".nomedia") != -1) return;
		for(int i = 0; !isCancelled() && i < files.length; i++)
		{
			String name = file.getAbsolutePath()+"/"+files[i];
			if(!mExcludeFolder.contains(name))
			{
				File mfile = new File(name);
				if(mfile != null && !mfile.isHidden())
				{
					if(mfile.isDirectory()){
						mNeedScanSet.add(name);
					}else if(mfile.isFile()){
						String filename = mfile.getName();
						// Extension checks are case-sensitive, so SONG.MP3 is not picked up here.
						if(TYPE_MATCHING_ALL.equals(typeMatching))
						{
							if(filename.endsWith(".mp3") || filename.endsWith(".wav")|| filename.endsWith(".aac")|| filename.endsWith(".m4a"))
							{
								scanMediaFile(name);
							}
						}else if(TYPE_MATCHING_DIY.equals(typeMatching))
						{
							if(filename.endsWith(".mp3") || filename.endsWith(".wav"))
							{
								scanMediaFile(name);
							}
						}
					}
				}
			}
		}
	}
	
	private void excludeMultistage(){
		Iterator<String> it = mExcludeFolder.iterator();
		while(it.hasNext()){
			String path = it.next();
			// /system and the roots themselves are never expanded.
			if(!"/system".equals(path) &&
					(null == pathsSet || !pathsSet.contains(path))){
				File file = new File(path);
				if(null != file && file.exists() && !file.isHidden() && file.canWrite()){
					multistage(file);
				}
			}
		}
	}
	
	/**
	 * Walks up from an excluded folder towards its storage root, removing each parent from the
	 * queue and adding its other children that exist, are visible, writable and not excluded.
	 * Recursion stops at a root or at a folder that cannot be listed. Example: excluding R/a/b
	 * under root R removes R/a, queues R/a's other children, then stops because R/a's parent is
	 * the root.
	 */
	private void multistage(File file){
		String maxPath = file.getParent();
		if(pathsSet.contains(maxPath)) return;
		
		if(mNeedScanSet.contains(maxPath)){
			mNeedScanSet.remove(maxPath);
		}
		String filename = file.getName();
		File parentFile = file.getParentFile();
		if(null != parentFile){
			String[] list = parentFile.list();
			if(null != list){
				for(String name : list){
					if(!filename.equals(name)){
						String add = maxPath+File.separator+name;
						if(!mExcludeFolder.contains(add)){
							File addFile = new File(add);
							if(null != addFile
									&& addFile.exists() && !addFile.isHidden() && addFile.canWrite()){
								mNeedScanSet.add(add);
							}	
						}
					}
				}	
				multistage(parentFile);
			}
		}
		
		
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		if(!isCancelled() && mHandler != null)
		{
			Message msg = mHandler.obtainMessage();
			// Message code 87, with arg1 holding the number of files counted and arg2 set to 1
			// when the table changed.
			msg.what = 87;
			msg.arg1 = result;
			msg.arg2 = hasChange ? 1 : 0;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onFolderMatched(String folderName) {
		
	}
	//find the music file
	@Override
	public void onFileMatched(String filePath) {
		scanMediaFile(filePath);
	}
	
	//insert the music file
	private void scanMediaFile(String filePath) {
		// Short-circuits so that a cancelled task opens no more files; the tag is closed only when
		// the open succeeded.
		boolean bSucceeded = !isCancelled() && mMediaTag.openFile(filePath, true);
		if(bSucceeded)
		{
			String title = "";
			String artist = "";
			int duration = mMediaTag.duration();
			// Files whose reported duration is under 1000 are logged and skipped without being
			// counted.
			if(duration  >= 1000)
			{
				mCurrentScanCount++;
				mCurrentScanFilePath = filePath;
				String temp = filePath+duration;
				// The ID hashes the path plus the duration, so moving a file or changing its
				// duration gives it a new ID.
				String mediaid = Utils.md5(temp.getBytes());
				// Already stored: taking the ID off the delete list is enough to keep its row.
				if(oldMediaIds.size() > 0 && oldMediaIds.indexOf(mediaid) >= 0)
				{
					oldMediaIds.remove(mediaid);
				}else
				{
					
					title = mMediaTag.getTitle();
					artist = mMediaTag.getArtist();
					//获取拼音，首字母大写作为排序前缀，非字母以#开头
					String sortValue = HanziToPinyin.convertPinyin(title);
					// The sort key gets a leading capital letter or '#', e.g. pinyin "ni hao"
					// becomes "Nni hao", "Abc" becomes "AAbc" and "3d" becomes "#3d".
					if(!MiguRingUtils.isEmpty(sortValue)){
						char firstChar = sortValue.charAt(0);
						if(firstChar>='a' && firstChar<='z')
						{
							sortValue = String.valueOf((char)((int)firstChar-32)) + sortValue;
						}else if(firstChar>='A' && firstChar<='Z')
						{
							sortValue = String.valueOf(firstChar) + sortValue;
						}else
						{
							sortValue = "#"+sortValue;
						}
					}else
					{
						sortValue = "#"+title;
					}

					final File mediafile = new File(filePath);
					long filesize = mediafile.length();
					String fileName = MediaUtil.getFileName(filePath);

					String mimeType = "mp3";
					String sname = MediaUtil.getSuffixFileName(filePath);
					// The text after the last dot becomes the MIME type; a name with no dot, or
					// whose only dot comes first, keeps "mp3".
					int lastPos = sname.lastIndexOf(".");
					if(lastPos > 0)
					{
						mimeType = sname.substring(lastPos + 1);
					}
					if (!MiguRingUtils.isEmpty(mimeType)) {
						// 转换为小写
						mimeType = mimeType.toLowerCase(Locale.US);
					}
					AlertToneModel track = new AlertToneModel();
					track.setMediaId(mediaid);
					track.setMusicName(title);
					track.setSingerName(artist);
					track.setSortPinyin(sortValue);
					track.setFileName(fileName);
					track.setFilePath(filePath);
					track.setFileLength(filesize);		
					track.setDuration(duration);
					track.setSystemRingtone(false);
					track.setMimeType(mimeType);
					
					mInsertList.add(track);
				}
			}else
			{
				MiguRingUtils.print(ACTIVITY_TAG+"|时长为0：  "+filePath);
			}
			mMediaTag.close();
		}else
		{
			MiguRingUtils.print(ACTIVITY_TAG+"|openFile 失败：  "+filePath);
		}
	}

	public int getCurrentScanCount() {
		return mCurrentScanCount;
	}

	public void stop()
	{
		// The loops in doInBackground poll isCancelled, and fm.stop is also called on the
		// FileMatcher that drives the current walk.
		cancel(true);
		fm.stop();
	}

	/**
	 * Takes the primary storage path from SDUtil, or the external storage directory when that path
	 * is missing or not writable. It resolves that path canonically and adds every writable
	 * sibling folder to pathsSet, skipping one named "legacy" on API 17 and later. If none is
	 * found, the external storage directory alone is used. The returned string is always empty.
	 */
	public String scanCardNames() {
		//比较扭曲的方式才将所有SD卡扫描出来
		SDUtil sdUtil = new SDUtil(context);
		File localFile = new File(sdUtil.getpath_reflect());
		if (localFile == null || !localFile.exists() || !localFile.canWrite()) {
			localFile = Environment.getExternalStorageDirectory();

		}
		String str;
		try {
			str = localFile.getCanonicalPath();
		}catch (Exception localIOException) {
			str = localFile.getAbsolutePath();
		}

		localFile = new File(str);
		File[] arrayOfFile = localFile.getParentFile().listFiles();
		if (null != arrayOfFile && arrayOfFile != null) {
			for (File file : arrayOfFile) {
				if (file.isDirectory() && file.canWrite()&& (Build.VERSION_CODES.JELLY_BEAN_MR1 > Build.VERSION.SDK_INT || !"legacy".equals(file.getName()))) {
					String str2;
					try {
						str2 = file.getCanonicalPath();
					} catch (IOException localIOException2) {
						str2 = file.getAbsolutePath();
					}

					if (!pathsSet.contains(str2)) {
						pathsSet.add(str2);
					}
				}
			}
		}

		if (pathsSet.isEmpty()) {
			File stoFile = Environment.getExternalStorageDirectory();
			if (stoFile != null) {
				pathsSet.add(stoFile.getAbsolutePath());
			}
		}

		return "";
	}
}
