package com.ixbenia.miguring.ringdroid;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.FileSaveDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 铃声编辑:以ACTION_EDIT打开,data为铃声文件路径;保存时选择用途(0来电铃声,1短信铃声,2闹钟铃声,3仅保存),
 * 文件另存到编辑目录并登记到媒体库。
 */
public class RingdroidEditActivity extends Activity implements View.OnClickListener,
		FileSaveDialog.OnSaveclickListener {

	private String filename;
	private String extension;
	private String title;
	private int duration;
	private Button saveButton;
	private FileSaveDialog fileSaveDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		filename = data == null ? null : (data.getPath() == null ? data.toString() : data.getPath());
		if (filename == null || !new File(filename).exists()) {
			Toast.makeText(this, R.string.file_no_exists, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		extension = getExtensionFromFilename(filename);
		title = new File(filename).getName();
		if (extension.length() > 0) {
			title = title.substring(0, title.length() - extension.length());
		}
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filename);
			duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			retriever.release();
		} catch (Exception e) {
			duration = 0;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView nameView = new TextView(this);
		nameView.setText(title + "  " + MiguRingUtils.getDurationString(duration));
		layout.addView(nameView);
		saveButton = new Button(this);
		saveButton.setText(R.string.confirm);
		saveButton.setOnClickListener(this);
		layout.addView(saveButton);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			if (fileSaveDialog == null) {
				fileSaveDialog = new FileSaveDialog(this, title);
				fileSaveDialog.setSaveclickListener(this);
			}
			fileSaveDialog.showDialog();
		}
	}

	@Override
	public void onSaveClick(int position, String fileName) {
		if (MiguRingUtils.isEmpty(fileName)) {
			fileName = title;
		}
		File dir = new File(MiguRingUtils.getRingDroidSavePath());
		dir.mkdirs();
		File outFile = new File(dir, fileName + extension);
		try {
			InputStream in = new FileInputStream(filename);
			OutputStream out = new FileOutputStream(outFile);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, R.string.file_no_exists, Toast.LENGTH_SHORT).show();
			return;
		}
		afterSavingRingtone(this, fileName, outFile.getAbsolutePath(), duration, position);
		fileSaveDialog.dismissDialog();
		Toast.makeText(this, position == 3 ? R.string.save_ring_success : R.string.save_ring_set_success,
				Toast.LENGTH_SHORT).show();
		finish();
	}

	/** 文件扩展名(含点),无扩展名时为空串 */
	public static String getExtensionFromFilename(String filename) {
		int dot = filename.lastIndexOf('.');
		return dot < 0 || dot < filename.lastIndexOf('/') ? "" : filename.substring(dot);
	}

	/** 淡入、淡出秒数和音量并成一个数(淡入*100+淡出*10+音量),音效界面按同样方式拆开 */
	public static float generateFadeVolumeIntentValue(int fadeIn, int fadeOut, float volume) {
		return fadeIn * 100 + fadeOut * 10 + volume;
	}

	/**
	 * 保存后的铃声登记到媒体库;kind为0、1、2时分别设为来电、短信、闹钟铃声,3仅保存
	 * 
	 * @return 媒体库中的铃声uri,登记失败时为null
	 */
	public static Uri afterSavingRingtone(Context context, String title, String path, int duration, int kind) {
		// The media store keeps its own copy of the file (apps may not name its path): it is written below.
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, path.toLowerCase().endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
		values.put(MediaStore.Audio.Media.DURATION, duration);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, kind == 0);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, kind == 1);
		values.put(MediaStore.Audio.Media.IS_ALARM, kind == 2);
		values.put(MediaStore.Audio.Media.IS_MUSIC, kind == 3);
		Uri newUri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(path), values);
		if (newUri != null) {
			try {
				InputStream in = new FileInputStream(path);
				OutputStream out = context.getContentResolver().openOutputStream(newUri);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				return null;
			}
		}
		if (newUri != null && kind < 3) {
			int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
			MiguRingUtils.setDefaulstRingtone(context, newUri, types[kind]);
		}
		return newUri;
	}
}
