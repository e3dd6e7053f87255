/*
 * Downloads a queued tone by its row id. doInBackground loads the DownloadModel, runs
 * doDownloadMp3, writes the resulting state back, and registers the file in the media database on
 * success. doDownloadMp3 fixes the target name and size, asking the server only when no path is
 * stored. It then starts a DownloadRingWorkThread that resumes from the existing file length, and
 * polls it every 200 ms to publish percentages, which onProgressUpdate forwards as message 71.
 * After the download a Track event starts and a log task is launched; onPostExecute or onCancelled
 * ends that event and the result bundle goes to the Handler.
 */
package com.ixbenia.miguring.asyncTask;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sds.android.ttpod.media.MediaTag;
import com.sds.android.ttpod.media.MediaUtil;
import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.db.DownloadMainDBAdapter;
import com.ixbenia.miguring.db.MediaDBAdapter;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.model.DownloadModel;
import com.ixbenia.miguring.util.HanziToPinyin;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DownloadMp3AsyncTask extends BasicAsyncTask<Long, Integer, Bundle> {
	private DownloadRingWorkThread workThread;
	private DownloadMainDBAdapter dbAdapter;
	/**
	 * Stays -1 until doInBackground reads the model; setSoreFileName updates the row by this id,
	 * so it must be set before the download starts.
	 */
	private long downloadintId = -1;
	private Handler mHandler;//处理UI相关事件
	/**
	 * Guards the end calls so onKVEventEnd runs only after onKVEventStart in doInBackground.
	 */
	private boolean isTrackStart = false;

	/**
	 * Read in the catch blocks of doDownloadMp3 to decide whether to remove the partial file.
	 */
	private boolean needDeleteFile = false;//取消下载时是否删除文件

	private String strFlag;
	private String crbtId; //彩铃Id
	private String alertToneId; //铃声Id
	private String networkToneId;//互联网彩铃Id
	private String songDIYId;//炫铃Id
	private String firstMenuName;//第一级別菜单名
	private String secondMenuName;//第二级別菜单名
	private String networkId;//网络类型Id 
	private String downloadUrl;//下载Url

	public DownloadMp3AsyncTask(Context context, Handler mHandler) {
		super(context);
		this.mHandler = mHandler;
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		Bundle bundle = new Bundle();
		// Only values[0] is forwarded, as an integer percentage.
		bundle.putInt("downloadMp3ProgressLength", values[0]);
		Message msg = mHandler.obtainMessage();
		msg.what = 71;
		msg.setData(bundle);
		msg.sendToTarget();
	}

	@Override
	protected Bundle doInBackground(Long... params) {
		Bundle bundle = new Bundle();
		// params[0] is the row id in the download table; an unknown id leaves the returned bundle
		// empty.
		long id = params[0];
		DownloadModel downloadModel = null;
		initDbAdapter();
		downloadModel = dbAdapter.queryDownloadModel(id);
		if (downloadModel != null) {
			downloadintId = downloadModel.getId();
			boolean result = doDownloadMp3(downloadModel);
			// initDbAdapter opens the adapter on every call, so the state update below runs on an
			// opened adapter.
			initDbAdapter();
			if (result) {
				downloadModel.setDownloadState(2);
				// 下载成功，更新列表
				dbAdapter.updateDownloadState(downloadintId, 2);
				//下载成功后，将文件信息插入媒体库。
				if (scanMediaFile(downloadModel.getFilePath())) {
					bundle.putBoolean("insert_media_db_key", true);
				}

			} else {
				// A cancelled download skips the failure state, leaving the row's stored state as
				// it was.
				if (!isCancelled()) {
					downloadModel.setDownloadState(1);
					// 下载不成功，设置下载状态为"下载失败"，并同时更新列表
					dbAdapter.updateDownloadState(downloadintId, 1);
				}
			}
			// The bundle carries the result, row id, message code 69 for onPostExecute, and the
			// model with its updated state.
			bundle.putBoolean("DownloadMusicResult", result);
			bundle.putLong("downloadModelId", downloadintId);
			bundle.putInt("what", 69);
			bundle.putParcelable("downloadModel", downloadModel);

			// Track 参数设置
			crbtId = downloadModel.getCrbtId() == null ? "" : downloadModel
					.getCrbtId();
			alertToneId = downloadModel.getAlertToneId() == null ? ""
					: downloadModel.getAlertToneId();
			networkToneId = downloadModel.getNetworkToneId() == null ? ""
					: downloadModel.getNetworkToneId();
			songDIYId = downloadModel.getSongDIYId() == null ? "" : downloadModel
					.getSongDIYId();
			firstMenuName = downloadModel.getFirstMenuName() == null ? ""
					: downloadModel.getFirstMenuName();
			secondMenuName = downloadModel.getSecondMenuName() == null ? ""
					: downloadModel.getSecondMenuName();
			networkId = MiguRingUtils.getNetWorkID(mContext);
			boolean networkStatus = false;
			// networkStatus is true only when getNetWorkID returns "02"; it reaches the log task
			// as "true" or "false".
			if ("02".equals(networkId)) {
				networkStatus = true;
			}
			int position = downloadModel.getPosition();
			downloadUrl = downloadModel.getDownloadUrl();

			Map<String, String> infos = new HashMap<String, String>();
			infos.put("crbtId", crbtId);
			infos.put("alertToneId", alertToneId);
			infos.put("networkToneId", networkToneId);
			infos.put("songDIYId", songDIYId);
			infos.put("firstMenuName", firstMenuName);
			infos.put("secondMenuName", secondMenuName);
			infos.put("networkId", networkId);
			infos.put("downloadUrl", downloadUrl);
			infos.put("ismove", "false");
			strFlag = Utils.md5(downloadUrl.getBytes());
			// The Track event starts only after the download has ended, so its start and end both
			// fall after the transfer.
			Track.onKVEventStart(mContext, Constants.DOWNLOAD_MUSIC, strFlag,
					infos, "", "", "", "", "", "");
			
			isTrackStart = true;
			DownloadToneLogAsyncTask downloadToneLogAsyncTask = new DownloadToneLogAsyncTask(mContext);
			// Every argument is passed as a string, including the result, the network status and
			// the list position.
			downloadToneLogAsyncTask.execute(crbtId, alertToneId, networkToneId, songDIYId, firstMenuName, secondMenuName, 
					Boolean.toString(result), Boolean.toString(networkStatus), String.valueOf(position));
		}
		// With no model the bundle is empty, so onPostExecute sends a message whose what is 0, the
		// getInt default.
		return bundle;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Stopping the worker takes effect at its next chunk check; the file is not removed here.
		if (workThread != null) {
			workThread.stopWorkThread();
		}
		// Track 统计
		if(isTrackStart) {
			strFlag = Utils.md5(downloadUrl.getBytes());
			Track.onKVEventEnd(mContext, Constants.DOWNLOAD_MUSIC, strFlag);
		}
	}
	
	public void cancelDownload(boolean needDeleteFile) {
		this.needDeleteFile = needDeleteFile;
		// The flag is set before cancel so the catch blocks see it; cancel(true) interrupts the
		// background thread, so the sleep in the polling loop throws InterruptedException.
		cancel(true);
	}

	private boolean doDownloadMp3(DownloadModel model) {
		boolean succDownload = true;
		try {
			// The stored tone size is the end position when a file path is already known.
			int size = (int) model.getToneSize();
			String realFilePath = model.getFilePath();
			// Only a model without a stored path triggers this request to learn the length and
			// name the file.
			if(MiguRingUtils.isEmpty(realFilePath)) {
				URL url = new URL(model.getDownloadUrl());
				HttpURLConnection httpConnection = (HttpURLConnection) url
						.openConnection();
				int responseCode = httpConnection.getResponseCode();
				// Any response other than 200 or 206 fails at once, before any file is named or
				// created.
				if (responseCode != 200 && responseCode != 206) {
					return false;
				}
				int length = httpConnection.getContentLength();
				// If the server reports no length, the stored size is used; if that is also 0 the
				// download fails.
				if (length <= 0) {
					length = (int) model.getToneSize();
				}
				if (length == 0) {
					succDownload = false;
				} else {
					size = length;
					setSoreFileName(model, size);
					// setSoreFileName assigns a path only when the model has no file name, so the
					// path is read again afterwards.
					realFilePath = model.getFilePath();
				}
			}

			if (succDownload) {
				long startPos = 0;
				File file = new File(realFilePath);
				if (file != null && file.exists()) {
					// Resuming: the existing file length is the start, so 300 bytes on disk of
					// 1200 gives an initial progress of 25.
					startPos = file.length();
				}
	
				long endPos = size;

				if (startPos < endPos) {
					publishProgress((int) (startPos * 100 / endPos));
					// 开辟线程下载文件，从已有长度处续写
					workThread = new DownloadRingWorkThread(
							model.getFilePath(), model.getDownloadUrl(),
							startPos, endPos);
					// Seeding downloadSize with startPos makes percentages count bytes already on
					// disk.
					workThread.setDownloadSize((int) startPos);

					workThread.start();
					while (true) {
						Thread.sleep(200);
						// 计算进度，调用onProgressUpdate(ProgressInfo...)通知
						int progressLength = (int) ((float)workThread.getDownloadSize() / (float)endPos * 100f);

						publishProgress(progressLength);
						// 有错退出
						if (workThread.isHasException()) {
							// A worker error ends polling with failure; the worker has already
							// stopped itself.
							succDownload = false;
							break;
						}
						// 执行结束退出
						if (workThread.isDownOver()) {
							// The worker sets this when a connection's stream is drained or an
							// error occurs.
							break;
						}
					}
				} else {
					// A file already at least as long as size counts as finished, without any
					// network access.
					publishProgress(100);
				}
			}
		} catch (IOException e) {
			// Reached by a failed request or by the worker constructor failing to open the file.
			succDownload = false;
			if (workThread != null) {
				workThread.stopWorkThread();
			}
			//需要时删除文件。
			if (needDeleteFile) {
				new File(model.getFilePath()).delete();
			}
		} catch (InterruptedException e) {
			succDownload = false;
			workThread.stopWorkThread();
			//需要时删除文件。
			if (needDeleteFile) {
				new File(model.getFilePath()).delete();
			}
		}

		return succDownload;
	}

	private void setSoreFileName(DownloadModel model, long toneSize) {
		// A model that already has a file name keeps its path and size unchanged.
		if (MiguRingUtils.isEmpty(model.getFileName())) {
			String soreFilePathName = MiguRingUtils.getDownloadPath()
					+ toFileNamePart(model.getToneName()) + "_"
					+ toFileNamePart(model.getSingerName());
			String url = model.getDownloadUrl();
			Uri uri = Uri.parse(url);
			uri.getPath();
			String extendName = ".mp3";
			File file = new File(soreFilePathName + extendName);
			int count = 1;
			// Probes "Name_Singer.mp3", then "Name_Singer(1).mp3", "(2)", until a free name is
			// found.
			while (file.exists()) {
				file = new File(soreFilePathName + "(" + (count++) + ")"
						+ extendName);
			}
			// 新建文件
			model.setFileName(file.getName());
			model.setFilePath(file.getAbsolutePath());
			model.setToneSize(toneSize);
			initDbAdapter();
			// Persisting name, path and size lets a later run resume by reading them from the row.
			dbAdapter.updateDownloadFileInfo(downloadintId, file.getName(),
					file.getAbsolutePath(), toneSize);

		}
	}

	/**
	 * 将名称中的路径分隔符替换为下划线，使其只作为文件名的一部分
	 */
	private static String toFileNamePart(String name) {
		return String.valueOf(name).replace('/', '_').replace('\\', '_');
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		// Track 统计
		if (isTrackStart) {
			// The flag is rebuilt from the URL so it matches the one used at start.
			strFlag = Utils.md5(downloadUrl.getBytes());
			Track.onKVEventEnd(mContext, Constants.DOWNLOAD_MUSIC, strFlag);
		}
		
		if (result != null) {
			Message msg = mHandler.obtainMessage();
			// The what value comes from the bundle: 69 when a model was found, 0 otherwise.
			msg.what = result.getInt("what");
			msg.setData(result);

			// Track 统计
			Track.onKVEventEnd(mContext, Constants.DOWNLOAD_MUSIC, downloadUrl);
			Map<String, String> infos = new HashMap<String, String>();
			infos.put("crbtId", crbtId);
			infos.put("alertToneId", alertToneId);
			infos.put("networkToneId", networkToneId);
			infos.put("songDIYId", songDIYId);
			infos.put("firstMenuName", firstMenuName);
			infos.put("secondMenuName", secondMenuName);
			infos.put("networkId", networkId);
			infos.put("downloadUrl", downloadUrl);
			infos.put("ismove", "false");
			boolean downloadResult = result.getBoolean("DownloadMusicResult");
			// The success event is sent only when the download result in the bundle is true.
			if (downloadResult) {
				infos.put("downloadOver", "succeed");
				Track.onKVEvent(mContext, Constants.DOWNLOAD_MUSIC_SUCCEED, null,
						infos, "", "", "", "", "", "");
			}

			// The message is sent after the Track calls, carrying the whole result bundle.
			msg.sendToTarget();
		}
	}

	public long getDownloadintId() {
		return downloadintId;
	}

	public void setDownloadintId(long downloadintId) {
		this.downloadintId = downloadintId;
	}

	private void initDbAdapter() {
		// The adapter is created once and reused; open() runs on every call.
		if (dbAdapter == null) {
			dbAdapter = new DownloadMainDBAdapter(mContext);
		}
		dbAdapter.open();
	}

	/**
	 * 下载完成后将文件信息插入媒体库。
	 * 
	 * @param filepath
	 */
	private boolean scanMediaFile(String filepath) {
		boolean insertSucc = false;
		// Nothing is inserted once the task has been cancelled.
		if (!isCancelled()) {
			MediaTag mediaTag = new MediaTag();
			// 如果文件有效
			if (mediaTag.openFile(filepath, false)) {
				// 如果长度长度有效
				int duration = mediaTag.duration();
				if (duration > 0) {
					// 文件有效
					// 如果数据库中没有记录
					String resourceId = filepath + duration;
					// The id is the MD5 of path plus duration, so the same file scanned twice
					// finds its existing row.
					String mediaId = Utils.md5(resourceId.getBytes());
					MediaDBAdapter mediaDbAdapter = new MediaDBAdapter(mContext);
					mediaDbAdapter.open();
					boolean isInsert = !mediaDbAdapter.isExistByMediaId(mediaId);

					// 如果是可以插入、则更新信息
					if (isInsert) {
						// 插入新的记录
						String name = mediaTag.getTitle();
						String artistName = mediaTag.getArtist();
						String pinyin = HanziToPinyin.convertPinyin(name);
						// 先把汉字按照首个汉字的拼音分组，然后按照姓名字符串排序，大写排在前面，英文其次，特殊字符最后
						if (!MiguRingUtils.isEmpty(pinyin)) {
							// The first pinyin letter becomes a group prefix: "zhou" gives
							// "Zzhou", "Abc" gives "AAbc", and anything else gets "#".
							char tagName = pinyin.charAt(0);
							if (tagName >= 'a' && tagName <= 'z') {
								// 如果是小写则转换成大写
								pinyin = (char) (tagName - 32) + "" + pinyin;
							} else if (tagName >= 'A' && tagName <= 'Z') {
								// 如果是大写、则放在小写的前面（保持在前面、在英文分组中、放在最前面）
								pinyin = tagName + "" + pinyin;
							} else {
								// 其他字符一律放在“#”
								pinyin = "#" + pinyin;
							}
						}
						File file = new File(filepath);
						long fileSize = file.length();
						String fileName = MediaUtil.getFileName(filepath);
						String mimeType = "mp3";
						String file_suffix = MediaUtil.getSuffixFileName(filepath);
						int suffixIndex = file_suffix.lastIndexOf(".");
						// The type is the text after the last dot of the suffix when that dot is
						// not first, e.g. "a.MP3" gives "mp3" after lowercasing; otherwise it
						// stays "mp3".
						if(suffixIndex > 0) {
							mimeType = file_suffix.substring(suffixIndex + 1);
						}
						if (!MiguRingUtils.isEmpty(mimeType)) {
		                    mimeType = mimeType.toLowerCase(Locale.US);
		                }

						AlertToneModel model = new AlertToneModel();
						model.setMediaId(mediaId);
						model.setMusicName(name);
						model.setSingerName(artistName);
						model.setSortPinyin(pinyin);
						model.setFileName(fileName);
						model.setFilePath(filepath);
						model.setFileLength(fileSize);
						model.setDuration(duration);
						model.setSystemRingtone(false);
						model.setMimeType(mimeType);

						MediaDBAdapter dbAdapter = new MediaDBAdapter(mContext);
						dbAdapter.open();
						if (dbAdapter.insertMediaInfo(mContext, model) > 0) {
							insertSucc = true;
						}
					}
				}
				mediaTag.close();
			}
		}
		return insertSucc;
	}
}
