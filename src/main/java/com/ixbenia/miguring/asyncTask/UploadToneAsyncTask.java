/*
 * Uploads a DIY tone whose details are stored as a row in the upload database. When the row
 * already holds a hash, the upload resumes from the byte count the server reports. doInBackground
 * loads the row by id, copies its fields onto the task, starts a keyed tracking event, settles the
 * start offset and uploads the rest with the task as ProgressListener. Progress reaches the
 * handler as message 79 carrying byte counts. The result bundle carries the row id under _id.
 * cancelUpload cancels the task and then deletes or updates that row.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.db.UploadDBAdapter;
import com.ixbenia.miguring.model.UploadToneModel;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.net.NetRequestBuilder;
import com.ixbenia.miguring.util.MD5UtilsForUserCenter;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UploadToneAsyncTask extends BasicAsyncTask<Long, Integer, Bundle>
		implements ProgressListener {
	private String pictureId;
	private String chartName;
	
	private String toneDesc;
	private String songName;
	private String firstMenuName;
	private String secondMenuName;
	private String fileType;
	private String fileHash;
	private boolean autoOrder;
	private long uploadTime;
	private long fileSize;
	
	private Handler mHandler;
	private UploadDBAdapter dbAdapter;
	/**
	 * Row id of the tone being uploaded. It stays -1 until doInBackground runs; cancelUpload and
	 * getUploadingId read it.
	 */
	private long uploadingId = -1;
	/**
	 * Set only after onKVEventStart, so onPostExecute and onCancelled end the tracking event only
	 * if it was started.
	 */
	private boolean isTrackStart = false;
	/**
	 * Tracking key, the MD5 of songName's bytes. onPostExecute and onCancelled recompute it the
	 * same way before ending the event.
	 */
	private String strFlag;
	

	public UploadToneAsyncTask(Context context, Handler handler) {
		super(context);
		mHandler = handler;
	}

	@Override
	protected Bundle doInBackground(Long... params) {
		Bundle msgBundle = null;
		long id = params[0];
		uploadingId = id;
		initDbAdapter();
		// Reads the row for the id. An empty file path makes the method return null, so
		// onPostExecute posts nothing.
		UploadToneModel item = dbAdapter.queryUploadToneModel(id);
		String filePath = item.getFilePath();
		if (!MiguRingUtils.isEmpty(filePath)) {
			pictureId = item.getPictureId();
			chartName = item.getChartName();
			toneDesc = item.getToneDesc();
			songName = item.getToneName();
			firstMenuName = item.getFirstMenuName();
			secondMenuName = item.getSecondMenuName();
			fileType = item.getFileType();
			fileHash = item.getFileHash();
			autoOrder = item.isAutoOrder();
			uploadTime = item.getUploadTime();
			fileSize = item.getFileSize();
			long startPosition = 0;
			Map<String,String> infos= new HashMap<String,String>();
			infos.put("pictureId",pictureId);
			infos.put("chartName",chartName);
			infos.put("toneDesc",toneDesc);
			infos.put("songName",songName);
			infos.put("firstMenuName",firstMenuName);
			infos.put("secondMenuName",secondMenuName);
			infos.put("fileType",fileType);
			infos.put("fileHash",fileHash);
			infos.put("uploadTime",Long.toString(uploadTime));
			infos.put("fileSize",Long.toString(fileSize));
			strFlag = Utils.md5(songName.getBytes());
			Track.onKVEventStart(mContext, Constants.UPLOAD_MUSIC, strFlag, infos, "", "", "", "", "", "");
			isTrackStart = true;
			try {
				// A row without a hash is hashed now and the hash is saved to the row, so a later
				// run can take the resume path. This upload then starts at 0.
				if (fileHash == null) {
					fileHash = initFileHash(id, filePath);
				} else {
					if (mNetService == null) {
						mNetService = new LMNetworkService(mContext);
					}
					publishProgress(-1, 0);
					Bundle queryResult = mNetService.queryUploadedSize(mContext,
							firstMenuName, secondMenuName, songName, fileType, fileHash, uploadTime, fileSize);
					if (queryResult != null) {
						String status = queryResult.getString("status");
						// Only status 8000115 with a non-empty uploadSize moves the start offset;
						// otherwise it stays 0.
						if ("8000115".equals(status)) {
							String cUploadSize = queryResult
									.getString("uploadSize");
							if (!MiguRingUtils.isEmpty(cUploadSize)) {
								startPosition = Long.parseLong(cUploadSize);
							}
						}
					}

					// -1 means the server cannot resume: rehash and upload from the start
					if (startPosition == -1)
					{
						fileHash = null;
						fileHash = initFileHash(id, filePath);
						startPosition = 0;

					}
				}
			} catch (Exception e) {
				MiguRingUtils.print("upload queryUploadSize exception");
				// Hashing or query failures return a bundle keyed 84, and upload failures return
				// one keyed 82. Both carry only what and _id.
				msgBundle = exceptionBundle(84, uploadingId);
				return msgBundle;
			}
			// Progress here is raw byte counts, the offset and the total cast to int, not a
			// percentage as in the picture task.
			publishProgress((int) startPosition, (int) fileSize);
			try {
				byte[] command = NetRequestBuilder.buildUploadCrbtDIYHeader(
						mContext, pictureId, toneDesc, songName, chartName,
						firstMenuName, secondMenuName, fileType, fileHash,
						uploadTime, startPosition,
						fileSize - startPosition, autoOrder);
				mNetService = new LMNetworkService(mContext);
				// Only the remaining fileSize - startPosition bytes are sent, beginning at
				// startPosition. The header is built for that same range.
				msgBundle = mNetService.uploadFile(
						0, command, (int)(fileSize - startPosition), filePath,
						this, startPosition);
				msgBundle.putLong("_id", uploadingId);
				msgBundle.putInt("what", 82);
			} catch (Exception e) {
				MiguRingUtils.print("upload uploadFile exception end");
				msgBundle = exceptionBundle(82,
						uploadingId);
			}
		}
		return msgBundle;
	}

	/**
	 * Hashes the file and stores the hash on the row through updateFileHash, opening the adapter
	 * first.
	 */
	private String initFileHash(long id, String filePath) throws IOException {
		String fileHash = null;
		File file = new File(filePath);
		if (file != null) {
			fileHash = MD5UtilsForUserCenter.getFileMD5String(file);
		}
		initDbAdapter();
		dbAdapter.updateFileHash(id, fileHash);
		return fileHash;
	}

	/**
	 * Cancels the task with interruption, then either deletes the row or sets its upload state to
	 * 4. Both calls use uploadingId, which is set when doInBackground starts.
	 */
	public void cancelUpload(boolean isDelete) {
		this.cancel(true);
		initDbAdapter();
		if (isDelete) {
			dbAdapter.deleteUploadData(uploadingId);
		} else {
			dbAdapter.updateUploadState(uploadingId, 4,
					null);
		}
	}

	@Override
	protected void onCancelled(Bundle result) {
		super.onCancelled(result);
		try {
			if(isTrackStart){
				strFlag = Utils.md5(songName.getBytes());
				Track.onKVEventEnd(mContext, Constants.UPLOAD_MUSIC, strFlag);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Ends tracking if it was started. On status 8000112 it also logs a success event with the upload fields
	 * and the server's desc, then posts the result unless cancelled or null.
	 */
	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (isTrackStart) {
			strFlag = Utils.md5(songName.getBytes());
			Track.onKVEventEnd(mContext, Constants.UPLOAD_MUSIC, strFlag);
		}
		if (!isCancelled() && result != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = result.getInt("what");
			String status = result.getString("status");
			if(status == null)
				status = "";
			if ("8000112".equals(status)) {
				Map<String,String> infos= new HashMap<String,String>();
				infos.put("pictureId",pictureId);
				infos.put("chartName",chartName);
				infos.put("toneDesc",toneDesc);
				infos.put("songName",songName);
				infos.put("firstMenuName",firstMenuName);
				infos.put("secondMenuName",secondMenuName);
				infos.put("fileType",fileType);
				infos.put("fileHash",fileHash);
				infos.put("uploadTime",Long.toString(uploadTime));
				infos.put("fileSize",Long.toString(fileSize));
				infos.put("DESC", result.getString("desc"));
				Track.onKVEvent(mContext, Constants.UPLOAD_MUSIC_SUCCEED, null, infos, "", "", "", "", "", "");
			}
			msg.setData(result);
			msg.sendToTarget();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (!isCancelled()) {
			Message msg = mHandler.obtainMessage();
			// Forwards both progress values as arg1 and arg2 of message 79, unless the task is
			// cancelled.
			msg.what = 79;
			msg.arg1 = values[0];
			msg.arg2 = values[1];
			msg.sendToTarget();
		}
	}

	private void initDbAdapter() {
		if (dbAdapter == null) {
			dbAdapter = new UploadDBAdapter(mContext);
		}
		dbAdapter.open();
	}

	@Override
	public void transferred(long num, long totalSize) {
		publishProgress((int)num, (int)totalSize);

	}
	
	@Override
	public void uploadFinish() {
		publishProgress(100, 0);
	}
	
	/**
	 * Builds a failure bundle holding only what and _id. With no status in it, onPostExecute logs
	 * no success event.
	 */
	private Bundle exceptionBundle(int asytaskKey, long id) {
		Bundle msgBundle = new Bundle();
		msgBundle.putInt("what", asytaskKey);
		msgBundle.putLong("_id", id);
		return msgBundle;
	}
	
	public long getUploadingId() {
		return uploadingId;
	}
}
