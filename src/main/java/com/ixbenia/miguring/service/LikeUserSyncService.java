/*
 * Uploads the praise records that PhoneStateReceiver appended to a private file. The start action
 * reads the whole file and, if it is not empty, starts one worker thread that parses the records
 * and hands them to LikeSyncHelper. On a matching status, the worker deletes the file or rewrites
 * it with only the records added during the upload. The service always stops itself when the
 * worker ends.
 */
package com.ixbenia.miguring.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.ixbenia.miguring.sync.LikeSyncHelper;
import com.ixbenia.miguring.util.CommonUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

/**
 * 用户通话空闲后用户点赞信息同步到服务器的后台service
 */
public class LikeUserSyncService extends Service implements Runnable {
	private Thread syncThread;

	private LikeSyncHelper syncHelper;

	/**
	 * Together with the thread's liveness, this flag keeps a second sync from starting while one
	 * is running.
	 */
	private boolean isIdle = true;
	private String pendingComments; 

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		syncHelper = new LikeSyncHelper(this);
		// Created without being started, so the first startSync sees it as not alive and replaces
		// it with a fresh thread.
		syncThread = new Thread(this);
	}

	@Override
	public void onDestroy() {
		stopSelf(); 
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("likeusersync.start.action".equals(action)) {
			// An empty or missing file stops the service at once.
			String comments = readCommentFile(this);
			String message = "WriteLikeComment 启动service ："+comments;
			CommonUtil.log();
			if (!CommonUtil.isEmpty(comments)) {
				startSync(comments);
			} else {
				stopSelf();
			}
		}
	}

	private static String readCommentFile(Context context) {
		String string = null;
		if (context != null) {
			try {
				FileInputStream fileInputStream = context.openFileInput("likeUserCommentFile");
				if (fileInputStream != null) {
					// For a local file, available() is used as the full length, so the whole file
					// is read into one buffer.
					byte[] buffer = new byte[fileInputStream.available()];
					fileInputStream.read(buffer);
					string = EncodingUtils.getString(buffer, "utf-8");
					fileInputStream.close();
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		// Returns null when the file does not exist or cannot be read.
		return string;
	}

	private void startSync(String comments) {
		// Requests that arrive while a sync is running are dropped; the pending text is only
		// replaced when idle.
		if (!syncThread.isAlive() && isIdle) {
			CommonUtil.log();
			isIdle = false;
			pendingComments = comments;
			syncThread = new Thread(this);
			syncThread.start();
		}
	}

	@Override
	public void run() {
		try {
			CommonUtil.log();
			// For example, "A|faceId01|T1;B|faceId01|T2;" splits into two records; any piece that
			// does not have exactly three '|' fields is skipped.
			String[] commentStrs = pendingComments.split(";");
			if (commentStrs != null && commentStrs.length > 0) {
				List<String[]> comments = new ArrayList<String[]>();
				for (String aTempString : commentStrs) {
					String[] aTempSub = aTempString.split("\\|");
					if (aTempSub != null && aTempSub.length == 3) {
						comments.add(aTempSub);
					}
				}
				Bundle bundleInfo = syncHelper.syncLikes(this, comments);
				if (bundleInfo != null) {
					String status = bundleInfo.getString("status");
					String message = "WriteLikeComment 同步信息结束1111 ："+pendingComments;
					CommonUtil.log();
					// Only on this status string is the file trimmed; otherwise the records stay
					// for the next sync.
					if ("7200000".equals(status)) {
						String newComments = readCommentFile(this);
						String message2 = "WriteLikeComment 同步信息结束222 ："+newComments;
						CommonUtil.log();
						// If nothing was appended during the upload, the whole file is deleted.
						if (pendingComments != null && pendingComments.equals(newComments)) {
							this.deleteFile("likeUserCommentFile");
						} else {
							// Removes the first occurrence of the uploaded text and keeps the
							// rest; for example, a file of "R1;R2;" after uploading "R1;" leaves
							// "R2;", which is written back.
							String diff = newComments.replaceFirst(Pattern.quote(pendingComments), "");
							this.deleteFile("likeUserCommentFile"); 
							if (this != null && !CommonUtil.isEmpty(diff)){
								try {
									FileOutputStream fileOutputStream = this.openFileOutput("likeUserCommentFile", Context.MODE_APPEND);
									fileOutputStream.write(diff.getBytes("utf-8"));
									fileOutputStream.close();
									CommonUtil.log();
								} catch (FileNotFoundException ex) {
									CommonUtil.log();
								} catch (IOException ex) {
									CommonUtil.log();
								}
							}
							startSync(diff);
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// Runs even if parsing or the upload throws, so the service always ends after one
			// pass.
			stopSelf();
		}
		// Runs after the finally block, clearing the busy flag for a later start action.
		isIdle = true;
	}

}
