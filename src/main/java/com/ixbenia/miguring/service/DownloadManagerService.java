/*
 * Runs a one-at-a-time download queue for tones, with each download kept as a record in
 * DownloadMainDBAdapter. A start intent either hands an existing file to DownloadMoveFileRunable,
 * inserts a new record and starts it if no task is running, or rescans the queue for the next
 * record. The shared handler gets completion, progress, move and toast messages from the workers.
 * It passes them on to an optional UI handler and starts the next queued download. A finished file
 * triggers a broadcast back to this service, which starts a media scan, and onScanComplete then
 * applies the tone types and contacts stored for that path to the scanned URI.
 */
package com.ixbenia.miguring.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.asyncTask.DownloadMoveFileRunable;
import com.ixbenia.miguring.asyncTask.DownloadMp3AsyncTask;
import com.ixbenia.miguring.asyncTask.DownloadToneLogAsyncTask;
import com.ixbenia.miguring.db.DownloadMainDBAdapter;
import com.ixbenia.miguring.model.DownloadModel;
import com.ixbenia.miguring.util.MiguMediaScannerConnectionClient;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.ToneSettingTools;

/**
 * 下载管理服务
 */
public class DownloadManagerService extends Service implements
		MiguMediaScannerConnectionClient.ScannerOnCompleteListener {
	// 广播
	public final static String BROADCAST_REFRESH_ALERT_CURSOR = "miguring.activitiy.refreshCursor";

	/**
	 * Only intents with this action are handled in onStart; any other action is ignored.
	 */
	public static final String DOWNLOAD_MANAGER_ACTION = "com.ixbenia.miguring.service.downloadManagerAction";
	/**
	 * Extra key for the DownloadModel parcelable; the key below holds the boolean that selects the
	 * move path.
	 */
	public static final String DWONLOAD_MANAGER_DATA = "download_manager_data";
	public static final String DWONLOAD_MANAGER_DATA_MOVE = "download_manager_data_move";

	/**
	 * The single active download task; null means the queue slot is free, and several methods
	 * check this before starting another download.
	 */
	private DownloadMp3AsyncTask downloadMp3AsyncTask;

	// 下载数据库操作实例
	private DownloadMainDBAdapter downloadMainDBAdapter;

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while the service is alive.
	 */
	public static DownloadManagerService downloadManagerService;

	public void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}

	/**
	 * Optional receiver for UI messages 70 (started), 71 (progress) and 73 (finished); every send
	 * checks for null or catches the null pointer, so it may stay unset.
	 */
	Handler uiHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		downloadManagerService = this;
		downloadMainDBAdapter = new DownloadMainDBAdapter(this);

		// The receiver registered here is unregistered in onDestroy.
		IntentFilter intent = new IntentFilter(BROADCAST_REFRESH_ALERT_CURSOR);
		registerReceiver(refreshCursorReceiver, intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null && DOWNLOAD_MANAGER_ACTION.equals(intent.getAction())) {
			DownloadModel downloadModel = intent
					.getParcelableExtra(DWONLOAD_MANAGER_DATA);
			boolean fileExistForMove = intent.getBooleanExtra(DWONLOAD_MANAGER_DATA_MOVE, false);
			// run() is called directly, so the move executes on the calling thread rather than a
			// new one; its result comes back as message 72.
			if (fileExistForMove && downloadModel != null) {//已经存在的文件直接移动过来
				DownloadMoveFileRunable moveRun = new DownloadMoveFileRunable(DownloadManagerService.this,downloadModel,handler);
				moveRun.run();
			} else if (downloadModel != null) {// 向数据库插入一条数据
				// A separate local adapter is created and opened here; it shadows the field used
				// elsewhere.
				DownloadMainDBAdapter downloadMainDBAdapter = new DownloadMainDBAdapter(
						this);
				downloadMainDBAdapter.open();
				// 在列表中添加下载列表
				long id = downloadMainDBAdapter
						.insertDownloadData(downloadModel);
				// If a task is already running, the new record just waits in the database until
				// beginToDownloadNext picks it up.
				if (downloadMp3AsyncTask == null && id != -1) {// 现在没有下载进程在运行.并且数据插入成功
					// 开启下载
					beginToDownload(id);
				}
			} else {// 传入空值代表让服务重新开始一次下载扫描
				// -1 is passed as the previous id because there is no finished record to search
				// from.
				beginToDownloadNext(-1);
			}
		}
	}

	/**
	 * 根据类型来设置彩铃铃声到媒体库
	 * 
	 * @param downloadModel
	 */
	private void setRingByType(DownloadModel downloadModel) {
		String typeStr = downloadModel.getToneType(); //类型字符串
		// Only models with a tone type are scanned and announced; an empty type skips both
		// broadcasts.
		if (!MiguRingUtils.isEmpty(typeStr)) {
			// The directory string and file name are joined with no separator added here.
			Uri uri = Uri.parse("file://" + MiguRingUtils.getDownloadPath()
					+ downloadModel.getFileName());
			getApplicationContext().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			// This broadcast reaches this service's own refreshCursorReceiver, which starts the
			// scan that ends in onScanComplete; that method reads types and contacts from the
			// database by path, not from these extras.
			Intent intent = new Intent(BROADCAST_REFRESH_ALERT_CURSOR);
			String path = MiguRingUtils.getDownloadPath()
					+ downloadModel.getFileName();
			intent.putExtra("path", path);
			intent.putExtra("types", downloadModel.getToneType());
			intent.putExtra("contactList", downloadModel.getContactIdStr());
			sendBroadcast(intent);
		}
	}

	Handler handler = new Handler() { // 处理器
		@Override
		public void handleMessage(Message msg) {
			// Message 69 is a finished download; its bundle carries the result flag, the media-db
			// flag and the model.
			if (69 == msg.what) { // 下载完成
				Bundle bundle = msg.getData();
				boolean result = bundle.getBoolean("DownloadMusicResult");
				boolean ret = bundle.getBoolean("insert_media_db_key");
				DownloadModel downloadModel = bundle
						.getParcelable("downloadModel");
				if (result) { // 下载结果为true
					setRingByType(downloadModel); // 设置当前下载的音频
					Toast.makeText(DownloadManagerService.this,
							R.string.download_succ, Toast.LENGTH_SHORT).show();
					// 通知mainTabActivity刷新
					sendBroadcast(new Intent("android.intent.action.MAIN_TAB.DOWNLOAD_SUCC"));
				}
				if(ret){
					//发送通知刷新我的彩铃最近下载界面
					sendBroadcast(new Intent("android.intent.action.MEDIA_TABLE_CHANGE"));
				}
				// The slot is cleared before beginToDownloadNext so that its check passes even if
				// the task status is not yet FINISHED.
				downloadMp3AsyncTask = null;
				// 将下载完成信息通知给UIthread
				if (uiHandler != null) {
					Message uiMessage = uiHandler
							.obtainMessage();
					uiMessage.what = 73;
					uiMessage.setData(bundle);
					uiMessage.sendToTarget();
				}
				// This runs even when the result is false, so a failed download still advances the
				// queue, searching from the finished record's id.
				beginToDownloadNext(downloadModel.getId());// 下次进程
			}else if(71 == msg.what){ // 下载进度变化
					Bundle bundle = msg.getData();
					if (uiHandler != null) {
						Message uiMessage = uiHandler.obtainMessage();
						uiMessage.what = 71;
						uiMessage.setData(bundle);
						uiMessage.sendToTarget();
					}
			} else if(msg.what == 75){ // 显示提示信息
				Bundle bundle = msg.getData();
				String content = bundle.getString("content");
				Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
			}else if(msg.what == 72){//文件已经存在移动完成
				Bundle bundle = msg.getData();
				boolean moveResult = bundle.getBoolean("move_data_succ");
				boolean ret = bundle.getBoolean("insert_media_db_key");
				DownloadModel moveDownloadModel = bundle.getParcelable("move_data_model");
				MiguRingUtils.print("移动完成："+moveResult);
				if(moveResult){//存储成功
					initDownloadDBAdapter();
					// A moved file is recorded with state 2, while the failure branch below writes
					// 3 so the record is queued again.
					moveDownloadModel.setDownloadState(2);
					long id = downloadMainDBAdapter.insertDownloadData(moveDownloadModel);
					// The id is cast to int, so a failed insert is stored as -1.
					moveDownloadModel.setId((int) id);
					setRingByType(moveDownloadModel); // 设置当前下载的音频
					Toast.makeText(DownloadManagerService.this,
							R.string.download_succ, Toast.LENGTH_SHORT).show();
					// 通知mainTabActivity刷新
					sendBroadcast(new Intent("android.intent.action.MAIN_TAB.DOWNLOAD_SUCC"));
					if(ret){
						//发送通知刷新我的彩铃最近下载界面
						sendBroadcast(new Intent("android.intent.action.MEDIA_TABLE_CHANGE"));
					}
					//开始上报
					String crbtId = moveDownloadModel.getCrbtId() == null ? "" : moveDownloadModel.getCrbtId();
					String alertToneId = moveDownloadModel.getAlertToneId() == null ? "" : moveDownloadModel.getAlertToneId();
					String networkToneId = moveDownloadModel.getNetworkToneId() == null ? "" : moveDownloadModel.getNetworkToneId();
					String songDIYId = moveDownloadModel.getSongDIYId() == null ? "" : moveDownloadModel.getSongDIYId();
					String firstMenuName = moveDownloadModel.getFirstMenuName() == null ? "" : moveDownloadModel.getFirstMenuName();
					String secondMenuName = moveDownloadModel.getSecondMenuName() == null ? "" : moveDownloadModel.getSecondMenuName();
					
					String networkID = MiguRingUtils.getNetWorkID(DownloadManagerService.this);
					// The flag is true only when the network ID equals "02".
					boolean isCmwap = "02".equals(networkID);
					int position = moveDownloadModel.getPosition();
					new DownloadToneLogAsyncTask(DownloadManagerService.this).execute(crbtId,alertToneId,networkToneId,songDIYId,
							firstMenuName,secondMenuName,Boolean.toString(moveResult),Boolean.toString(isCmwap),String.valueOf(position));
				}else{//存储失败需要从新下载
					//将它插入下载队列中等待重新下载
					initDownloadDBAdapter();
					// Size, file name and path are cleared so the record is downloaded again from
					// scratch.
					moveDownloadModel.setDownloadState(3);
					moveDownloadModel.setToneSize(0);
					moveDownloadModel.setFileName(null);
					moveDownloadModel.setFilePath(null);
					long id  = downloadMainDBAdapter.insertDownloadData(moveDownloadModel);
					//如果现在没有下载进程在运行,重新开始队列里的第一个
					if (downloadMp3AsyncTask == null &&  id != -1) {
						beginToDownload(id);
						MiguRingUtils.print("移动完成："+moveResult+"|"+"失败重新开始下载"+id);
					}
				}
				// 将下载完成信息通知给UIthread
				if (uiHandler != null) {
					// Unlike message 69, this 73 message carries no bundle.
					Message uiMessage = uiHandler
							.obtainMessage();
					uiMessage.what = 73;
					uiMessage.sendToTarget();
				}
			}
		}
	};

	/**
	 * 我的铃声广播接收者
	 */
	BroadcastReceiver refreshCursorReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BROADCAST_REFRESH_ALERT_CURSOR)) {
				String path = intent.getStringExtra("path");
				// Only paths whose canonical form lies inside the download directory are scanned;
				// all others are dropped.
				if(path != null && isInDownloadPath(path)){
					MiguMediaScannerConnectionClient client = new MiguMediaScannerConnectionClient(
							path);
					client.setCompleteListener(DownloadManagerService.this);
					MediaScannerConnection scannerConnection = new MediaScannerConnection(
							getApplicationContext(), client);
					client.setMsConnection(scannerConnection);
					scannerConnection.connect();
				}
			}
		}
	};

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The separator is appended
	 * so that a sibling folder with the same name prefix does not match. For example, a base of
	 * /x/ring does not match /x/ringtones/a.mp3. The base directory itself never matches, and any
	 * IOException gives false.
	 */
	private static boolean isInDownloadPath(String path) {
		try {
			String base = new File(MiguRingUtils.getDownloadPath()).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// 如果之前没有下载,那么现在就开始,并且变更数据库状态
	private void beginToDownload(long id) {
		// State 0 is written first, and the download starts only if that update succeeded.
		initDownloadDBAdapter();
		boolean result = downloadMainDBAdapter.updateDownloadState(id,
				0);// 变更状态为正在下载
		if (result) {
			tellManagerToUpdateUI();
			startToDownload(id);
		}
	}

	/** 用户取消下载 */
	public boolean cancelDownloadingTask(long downloadId,boolean isCancel) {// 用户取消下载;
		// Returns true only when downloadId matches the running task. In that case the task is
		// cancelled with isCancel passed through and the queue advances; otherwise nothing
		// changes.
		boolean result = false;
		if (downloadMp3AsyncTask != null) {// 如果当前平台有下载进程;
			long startedId = downloadMp3AsyncTask.getDownloadintId();// 上次被开启的下载进程;
			if (downloadId == startedId) {// 如果要取消的下载正是当前正在下载的任务
				downloadMp3AsyncTask.cancelDownload(isCancel);// 取消本次下载
				downloadMp3AsyncTask = null;// 除去下载进程
				result = true;
				beginToDownloadNext(startedId);// 开始下一次任务的寻找,并启动
			}
		}
		return result;
	}

	/**
	 * 如果当前没有下载进程或下载进程已结束,则查找下一个下载对象并开始下载
	 * 
	 * @param id
	 *            : 上一个下载对象的id
	 */
	private void beginToDownloadNext(long id) {
		// A finished task that has not been cleared yet also counts as a free slot.
		if (downloadMp3AsyncTask == null // 1.如果当前平台上没有下载进程;
				|| downloadMp3AsyncTask.getStatus() == AsyncTask.Status.FINISHED)// 2.下载已经完成;
		{
			initDownloadDBAdapter();// 寻找下一个下载对象
			long nextId = downloadMainDBAdapter.queryNextDownloadModelId(id);
			if (nextId != -1) // 查找到下一个下载对象
			{
				beginToDownload(nextId);// 开始下一次下载
			}
		}
	}

	/**
	 * 当下载开始时,向UIthread发送消息;
	 * 
	 */
	public void tellManagerToUpdateUI() {// 当下载开始时,向UIthread发送消息;
		// When uiHandler is null, the null pointer exception is caught and swallowed, so no
		// message is sent.
		try {
			Message uiMessage = uiHandler.obtainMessage();
			uiMessage
					.what = 70;// 只有当下载开始是才进行向UIthread发送消息;
			uiMessage.sendToTarget();
		} catch (NullPointerException e1) {

		}
	}

	/*
	 * 开始下载时,将下载状态设置为正在下载
	 */
	private void startToDownload(long id) {
		// 如果下载进程不为空,则先取消;
		if (downloadMp3AsyncTask != null) {
			// Any existing task is cancelled before a new one is created, so at most one download
			// runs.
			downloadMp3AsyncTask.cancelDownload(true);// 取消本次下载
			downloadMp3AsyncTask = null;// 除去下载进程
		}
		downloadMp3AsyncTask = new DownloadMp3AsyncTask(this,
				handler);// 重新分配;
		downloadMp3AsyncTask.execute(id);// 开始执行
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Called from onDestroy. When idle, it calls updateDownloadAllState(3, 4); while a download
	 * runs, only the running record is set to state 4.
	 */
	public void updateDownloadDb() {
		if (downloadMp3AsyncTask == null
				|| downloadMp3AsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			initDownloadDBAdapter();
			// 如果此时无下载任务,
			downloadMainDBAdapter
					.updateDownloadAllState(3,
							4);
		} else {
			// 如果此时有下载任务,
			initDownloadDBAdapter();
			downloadMainDBAdapter.updateDownloadState(
					downloadMp3AsyncTask.getDownloadintId(),
					4);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs before the references below are cleared, because it needs the current task.
		updateDownloadDb();
		downloadManagerService = null;
		uiHandler = null;
		if (refreshCursorReceiver != null) {
			unregisterReceiver(refreshCursorReceiver);
		}
	}

	@Override
	public void onScanComplete(String path, Uri uri) {
		initDownloadDBAdapter();
		// Index 0 is used as the types string and index 1 as the contact ids; nothing is set
		// unless both the result and the uri are non-null.
		String[] types_contactListStr = downloadMainDBAdapter.queryToneSets(path);
		if(types_contactListStr != null && uri != null){
			if(!(MiguRingUtils.isEmpty(types_contactListStr[0]) && MiguRingUtils.isEmpty(types_contactListStr[1]))){//类型和联系人不都为空时才需要设置铃声
				detailTypes(types_contactListStr[0], uri,types_contactListStr[1]); // 设置彩铃
				Intent intent = new Intent();
				intent.setAction("broadcast_refresh_my_alert_tone");
				this.getApplicationContext().sendBroadcast(intent);
			}
		}
			
	}

	/**
	 * 设置铃声到通知,来电,闹钟
	 * 
	 * @param types
	 */
	private void detailTypes(String types, Uri uri,String contactIds) {
		// The first three flags select ringtone, notification and alarm, in that order.
		boolean[] boo = ToneSettingTools.traSetTypesToBooleans(types);
		if(!(boo[0] || boo[1] || boo[2] || !MiguRingUtils.isEmpty(contactIds))){//如果所有都为空则不需要设置铃声
			return;
		}
		String showInfo = null;
		boolean isSuccess = false;
		// isSuccess is overwritten by each step, so the toast reflects only the last attempt. For
		// example, if the ringtone fails but the alarm succeeds, the success text is shown.
		if (boo[0]) {
			isSuccess = MiguRingUtils.setDefaulstRingtone(this, uri,
					RingtoneManager.TYPE_RINGTONE);
		}
		if (boo[1]) {
			isSuccess = MiguRingUtils.setDefaulstRingtone(this, uri,
					RingtoneManager.TYPE_NOTIFICATION);
		}
		if (boo[2]) {
			isSuccess = MiguRingUtils.setDefaulstRingtone(this, uri,
					RingtoneManager.TYPE_ALARM);
		}
		if(!MiguRingUtils.isEmpty(contactIds)){
			isSuccess = MiguRingUtils.changeContactUserRingtoneByIds(
					this, contactIds, uri);
		}
		if (isSuccess) {
			showInfo = getResources().getString(R.string.only_set_succ);
		} else {
			showInfo = getResources().getString(R.string.set_faile);
		}
		if(!MiguRingUtils.isEmpty(showInfo)){ 
			sendToRingHandler(showInfo);	//显示toast
		}
	}
	
	/**
	 * Posts message 75 so the toast is shown through the handler, even when called from the
	 * scanner callback.
	 */
	public void sendToRingHandler(String info){
		Message msg =  new Message();
		Bundle bundle = new Bundle();
		bundle.putString("content", info);
		msg.setData(bundle);
		msg.what = 75;
		handler.sendMessage(msg);
	}
	/**
	 * The adapter is created once and reused, but open() is called on every use.
	 */
	private void initDownloadDBAdapter() {
		if (downloadMainDBAdapter == null) {// 下载列表数据库
			downloadMainDBAdapter = new DownloadMainDBAdapter(this);// 初始化数据库对象
		}
		downloadMainDBAdapter.open();// 打开数据库;
	}
}
