/*
 * Runs at most one UploadToneAsyncTask at a time and chains the queue through the upload table.
 * onStart inserts a new entry and starts it when idle. handler receives each task's result,
 * updates the row and calls beginToUploadNext, which asks the table for the next waiting entry. A
 * null uploadToneAsyncTask is the idle signal every path checks, so it must be cleared before
 * beginToUploadNext runs. A static reference to the live instance and a uiHandler set from outside
 * let the upload screen talk to the service.
 */
package com.ixbenia.miguring.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ixbenia.miguring.asyncTask.UploadToneAsyncTask;
import com.ixbenia.miguring.db.UploadDBAdapter;
import com.ixbenia.miguring.model.UploadToneModel;
import com.ixbenia.miguring.model.UserProfile;

/**
 * 上传管理服务：上传表中等待上传（状态3）的铃音逐条交给UploadToneAsyncTask上传。
 * 状态：0正在上传，1上传失败，3等待上传，4已暂停，7用户验证失败；上传成功的条目从上传表删除。
 * 界面收到79（进度），7（上传表有变化）和8（一条上传成功）。
 */
public class UploadManagerService extends Service {

	public static final String UPLOAD_MANAGER_ACTION = "com.ixbenia.miguring.service.uploadManagerAction";
	public static final String UPLOAD_MANAGER_DATA = "upload_manager_data";

	private UploadToneAsyncTask uploadToneAsyncTask;

	// 上传数据库操作实例
	private UploadDBAdapter uploadDBAdapter;

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static UploadManagerService uploadManagerService;

	/**
	 * Set by the upload screen after the start broadcast; messages are dropped while it is null.
	 */
	Handler uiHandler;

	public void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		uploadManagerService = this;
		initUploadDBAdapter();
		// 上次服务结束时仍在上传的条目重新等待上传
		uploadDBAdapter.updateUploadAllState(0, 3, null, getPhoneNumber());
		// 通知上传界面设置ui handler
		sendBroadcast(new Intent("upload_service.start"));
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null && UPLOAD_MANAGER_ACTION.equals(intent.getAction())) {
			UploadToneModel uploadModel = intent.getParcelableExtra(UPLOAD_MANAGER_DATA);
			if (uploadModel != null) {// 向数据库插入一条数据
				initUploadDBAdapter();
				long id = uploadDBAdapter.insertUploadData(uploadModel);
				// Starts right away only when no upload is running and the insert succeeded (-1
				// means it failed). Otherwise the row is left for a later beginToUploadNext call
				// to pick up.
				if (uploadToneAsyncTask == null && id != -1) {
					beginToUpload(id);
				}
			} else {// 没有数据则重新查找一次等待上传的条目
				beginToUploadNext(-1);
			}
		}
	}

	/**
	 * 82 上传结束（成功或失败），84 查询断点失败，79 上传进度（字节数）。
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 79) {
				// -1/0和上传结束时的100/0不是字节进度，不记录也不转给界面
				if (msg.arg2 > 0 && uploadToneAsyncTask != null) {
					initUploadDBAdapter();
					// arg1 is stored as the uploaded byte count of the entry currently running.
					uploadDBAdapter.updateFileUploadSize(uploadToneAsyncTask.getUploadingId(), msg.arg1);
					tellManagerToUpdateUI(79, msg.arg1, msg.arg2);
				}
			} else if (msg.what == 82 || msg.what == 84) {
				Bundle bundle = msg.getData();
				long id = bundle.getLong("_id");
				String status = bundle.getString("status");
				initUploadDBAdapter();
				// Cleared before beginToUploadNext below, which starts the next entry only when no
				// task is set.
				uploadToneAsyncTask = null;
				if ("8000112".equals(status)) {// 上传成功
					// A successful entry leaves the table entirely instead of moving to a finished
					// state.
					uploadDBAdapter.deleteUploadData(id);
					tellManagerToUpdateUI(8, 0, 0);
				} else {
					// 1100001 登录失效
					uploadDBAdapter.updateUploadState(id, "1100001".equals(status) ? 7 : 1,
							bundle.getString("desc"));
					tellManagerToUpdateUI(7, 0, 0);
				}
				// Runs after success and failure alike, so one failed entry does not stall the
				// queue.
				beginToUploadNext(id);
			}
		}
	};

	// 将条目状态变更为正在上传并开始上传
	private void beginToUpload(long id) {
		initUploadDBAdapter();
		// If updateUploadState returns false, no task is created and the service stays idle.
		if (uploadDBAdapter.updateUploadState(id, 0, null)) {
			uploadToneAsyncTask = new UploadToneAsyncTask(this, handler);
			uploadToneAsyncTask.execute(id);
			// Message 7 makes the screen reload the list so the row shows as uploading.
			tellManagerToUpdateUI(7, 0, 0);
		}
	}

	/** 用户暂停(isDelete为false)或删除正在上传的条目 */
	public boolean cancelUploadingTask(long uploadId, boolean isDelete) {
		boolean result = false;
		// Only the entry currently uploading can be cancelled here; any other id returns false.
		if (uploadToneAsyncTask != null && uploadToneAsyncTask.getUploadingId() == uploadId) {
			uploadToneAsyncTask.cancelUpload(isDelete);
			// Cleared before beginToUploadNext so the next waiting entry can start immediately.
			uploadToneAsyncTask = null;
			result = true;
			beginToUploadNext(uploadId);
		}
		return result;
	}

	/**
	 * 当前没有上传任务时，查找上一个id之后的等待上传条目并开始上传
	 */
	private void beginToUploadNext(long id) {
		if (uploadToneAsyncTask == null) {
			initUploadDBAdapter();
			// onStart passes -1 when it has no previous id. A result of -1 means no entry is
			// waiting, and the service stays idle.
			long nextId = uploadDBAdapter.queryNextUploadModelId(id, getPhoneNumber());
			if (nextId != -1) {
				beginToUpload(nextId);
			}
		}
	}

	private void tellManagerToUpdateUI(int what, int arg1, int arg2) {
		if (uiHandler != null) {
			uiHandler.obtainMessage(what, arg1, arg2).sendToTarget();
		}
	}

	private String getPhoneNumber() {
		// Uploads are scoped to the logged-in user's phone number: both the reset in onCreate and
		// the next-entry query filter by it.
		return UserProfile.getInstance().getUserModel().getPhoneNumber();
	}

	private void initUploadDBAdapter() {
		// Creates the adapter lazily and calls open on every use, so each entry point can call
		// this first without tracking whether the database is open.
		if (uploadDBAdapter == null) {
			uploadDBAdapter = new UploadDBAdapter(this);
		}
		uploadDBAdapter.open();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 正在上传的条目留在状态0，下次服务启动时(onCreate)回到等待上传
		if (uploadToneAsyncTask != null) {
			// cancel(true) also interrupts the task's thread while it is running.
			uploadToneAsyncTask.cancel(true);
			uploadToneAsyncTask = null;
		}
		uploadManagerService = null;
		uiHandler = null;
	}
}
