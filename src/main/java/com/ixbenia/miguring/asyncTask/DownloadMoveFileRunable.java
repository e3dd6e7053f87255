/*
 * Copies an audio file that was already fetched into the listen directory over to the download
 * directory, registers the copy in the media database, and reports the outcome to a Handler. run()
 * does the whole job on whatever thread executes it. It builds the Track key-value info and picks
 * the source file by the URL's extension. It then copies the bytes and calls scanMediaFile if the
 * copy succeeds, then sendMessage, and it closes the Track event last. The model given to the
 * constructor is shared with the receiver, because sendMessage writes the new name, path and size
 * into it before parcelling it.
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
import com.ixbenia.miguring.db.MediaDBAdapter;
import com.ixbenia.miguring.model.AlertToneModel;
import com.ixbenia.miguring.model.DownloadModel;
import com.ixbenia.miguring.util.HanziToPinyin;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DownloadMoveFileRunable implements Runnable {
	private Context context;//上下文
	private DownloadModel model;//下载model
	private String crbtId; //彩铃Id
	private String alertToneId; //铃声Id
	private String networkToneId;//互联网彩铃Id
	private String songDIYId;//定制彩铃Id
	private String firstMenuName;//第一级别菜单名
	private String secondMenuName;//第二级别菜单名
	private String networkId;//网络类型Id
	private String strFlag;
	private Handler handler;

	/**
	 * Bundle key under which the Handler gets whether the copy finished; MOVE_DATA_MODEL carries
	 * the model, updated only when it did.
	 */
	public static final String MOVE_DATA_SUCC = "move_data_succ";

	public static final String MOVE_DATA_MODEL = "move_data_model";

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param model
	 * @param handler
	 */
	public DownloadMoveFileRunable(Context context, DownloadModel model,
			Handler handler) {
		this.context = context;
		this.model = model;
		this.handler = handler;
	}

	@Override
	public void run() {
		boolean succ = false;
		boolean insertSucc = false;
		String newFileName = null;
		String newPath = null;
		long fileLength = 0;
		long start = System.currentTimeMillis();

		String downloadUrl = model.getDownloadUrl();

		// Track 参数设置
		crbtId = model.getCrbtId() == null ? "" : model.getCrbtId();
		// Each id falls back to an empty string, so the Track map never holds null for these keys.
		alertToneId = model.getAlertToneId() == null ? "" : model
				.getAlertToneId();
		networkToneId = model.getNetworkToneId() == null ? "" : model
				.getNetworkToneId();
		songDIYId = model.getSongDIYId() == null ? "" : model.getSongDIYId();
		firstMenuName = model.getFirstMenuName() == null ? "" : model
				.getFirstMenuName();
		secondMenuName = model.getSecondMenuName() == null ? "" : model
				.getSecondMenuName();
		networkId = MiguRingUtils.getNetWorkID(context);

		Map<String, String> infos = new HashMap<String, String>();
		infos.put("crbtId", crbtId);
		infos.put("alertToneId", alertToneId);
		infos.put("networkToneId", networkToneId);
		infos.put("songDIYId", songDIYId);
		infos.put("firstMenuName", firstMenuName);
		infos.put("secondMenuName", secondMenuName);
		infos.put("networkId", networkId);
		infos.put("downloadUrl", downloadUrl);
		infos.put("ismove", "true");

		// The flag is an MD5 of the URL bytes; onKVEventEnd below passes the same flag, so the end
		// call pairs with this start for the same download.
		strFlag = Utils.md5(downloadUrl.getBytes());
		Track.onKVEventStart(context, Constants.DOWNLOAD_MUSIC, strFlag, infos,
				"", "", "", "", "", "");

		Uri uri = Uri.parse(downloadUrl);
		String path = uri.getPath();
		// The extension is the URL path from its last dot onward, dot included: "/ring/a.mp3"
		// gives ".mp3"; with no dot it is empty and the source file is plain "data".
		int dotIndex = path.lastIndexOf(".");
		String extendName = dotIndex >= 0 ? path.substring(dotIndex) : "";

		String filePath = MiguRingUtils.getListenPath() + "data" + extendName;
		File file = new File(filePath);
		// The copy runs only when the source exists and the model has no file name yet; otherwise
		// succ stays false and the Handler still gets a message with the model unchanged.
		if (file != null && file.exists() && MiguRingUtils.isEmpty(model.getFileName())) {

			// The target base name is tone_singer in the download directory; a null tone or singer
			// appears as "null" through toFileNamePart.
			String soreFilePathName = MiguRingUtils.getDownloadPath()
					+ toFileNamePart(model.getToneName()) + "_"
					+ toFileNamePart(model.getSingerName());

			File saveFile = new File(soreFilePathName + extendName);
			int count = 1;
			// Probes for a free name: if "Song_Singer.mp3" exists it tries "Song_Singer(1).mp3",
			// then "(2)", until one is absent.
			while (saveFile.exists()) {
				saveFile = new File(soreFilePathName + "(" + (count++) + ")"
						+ extendName);
			}
			// 新建文件
			newFileName = saveFile.getName();
			newPath = saveFile.getAbsolutePath();
			// The recorded size is the source length, read before copying; it becomes the model's
			// tone size on success.
			fileLength = file.length();
			// 开始复制
			try {
				int bytesum = 0;
				int byteread = 0;
				if (file.exists()) {
					InputStream inStream = new FileInputStream(file);
					FileOutputStream fs = new FileOutputStream(newPath);
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread;
						fs.write(buffer, 0, byteread);
					}
					inStream.close();
					fs.close();
				}
				succ = true;
			} catch (Exception e) {
				// Any failure while opening, reading or writing ends here with succ false, so
				// neither the media insert nor the success event happens.
				MiguRingUtils.print("复制单个文件操作出错");
				succ = false;
			}
			// 如果是复制成功则把它保存到数据库
			if (succ) {
				// 文件复制成功后，将文件信息插入媒体库。
				insertSucc = scanMediaFile(newPath);
			}
		}
		long end = System.currentTimeMillis();
		MiguRingUtils.print("复制文件时间：" + (end - start));

		// The Handler is told before the Track event ends, whether or not the copy worked.
		sendMessage(succ, insertSucc, newFileName, newPath, fileLength);

		// Track 统计
		Track.onKVEventEnd(context, Constants.DOWNLOAD_MUSIC, strFlag);
		// The success event reuses the start-event map with an extra downloadOver entry.
		if (succ) {
			infos.put("downloadOver", "succeed");
			Track.onKVEvent(context, Constants.DOWNLOAD_MUSIC_SUCCEED, null,
					infos, "", "", "", "", "", "");
		}
		
	}

	/**
	 * 将名称中的路径分隔符替换为下划线，使其只作为文件名的一部分
	 */
	private static String toFileNamePart(String name) {
		// String.valueOf turns null into "null"; both separators become underscores, so "A/B\C"
		// gives "A_B_C".
		return String.valueOf(name).replace('/', '_').replace('\\', '_');
	}

	/**
	 * 发送消息给UI刷新界面
	 * 
	 * @param succ
	 * @param insertSucc
	 * @param newFileName
	 * @param newPath
	 * @param fileLength
	 */
	private void sendMessage(boolean succ, boolean insertSucc,
			String newFileName, String newPath, long fileLength) {
		// With no handler, nothing is sent and the model does not get the new file info.
		if (this.handler != null) {
			Bundle bundle = new Bundle();

			bundle.putBoolean(MOVE_DATA_SUCC, succ);
			bundle.putBoolean("insert_media_db_key", insertSucc);

			// 保存一下新的文件名以及路径
			if (succ) {
				// The model is changed only on success, so on failure the receiver sees the
				// original name and path.
				model.setFileName(newFileName);
				model.setFilePath(newPath);
				model.setToneSize(fileLength);
			}
			bundle.putParcelable(MOVE_DATA_MODEL, model);

			Message msg = handler.obtainMessage();
			msg.what = 72;
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	/**
	 * 将文件信息插入媒体库数据库中
	 */
	private boolean scanMediaFile(String filepath) {

		// Returns true only when the file opens as media, has a positive duration, is not yet
		// recorded, and insertMediaInfo returns a positive value.
		boolean insertSucc = false;

		MediaTag mediaTag = new MediaTag();
		// 如果文件有效
		if (mediaTag.openFile(filepath, false)) {
			// 如果长度长度有效
			int duration = mediaTag.duration();
			if (duration > 0) {
				// 文件有效
				// 如果数据库中没有记录
				String resourceId = filepath + duration;
				// The id is the MD5 of the path followed by the duration, for example "/x/a.mp3"
				// with 30000 hashes "/x/a.mp330000", so scanning the same file again finds the
				// existing row.
				String mediaId = Utils.md5(resourceId.getBytes());
				MediaDBAdapter dbAdapter = new MediaDBAdapter(context);
				dbAdapter.open();
				boolean isInsert = !dbAdapter.isExistByMediaId(mediaId);

				// 如果是可以插入、则更新信息
				if (isInsert) {
					// 插入新的记录
					String name = mediaTag.getTitle();
					String artistName = mediaTag.getArtist();
					String pinyin = HanziToPinyin.convertPinyin(name);
					// 先把汉字按照首个汉字的拼音分组，然后按照姓名字符串排序，大写排在前面，英文其次，特殊字符最后
					if (!MiguRingUtils.isEmpty(pinyin)) {
						// The first pinyin letter is prefixed as a group key: "zhou" becomes
						// "Zzhou", "Abc" becomes "AAbc", and "3d" becomes "#3d".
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
					AlertToneModel alertModel = new AlertToneModel();
					alertModel.setMediaId(mediaId);
					alertModel.setMusicName(name);
					alertModel.setSingerName(artistName);
					alertModel.setSortPinyin(pinyin);
					alertModel.setFileName(fileName);
					alertModel.setFilePath(filepath);
					alertModel.setFileLength(fileSize);
					alertModel.setDuration(duration);
					alertModel.setSystemRingtone(false);

					if (dbAdapter.insertMediaInfo(context, alertModel) > 0) {
						insertSucc = true;
					}
				}
			}
			// The tag is closed only on the path where openFile succeeded.
			mediaTag.close();
		}

		return insertSucc;
	}
}
