/*
 * Lets the user cut a time range out of an audio file and save it as a ringtone. onCreate reads
 * the path from the intent and tries loadWave; if the file does not parse as WAV, it is handed to
 * WavMp3Converter, and handler calls loadWave on the decoded file once message 10 reports success.
 * wavFilename stays null until a WAV has loaded, which keeps saving disabled. On save,
 * bytePosition turns the entered seconds into byte offsets, the slice is written with a patched
 * 44-byte header, MP3 sources are re-encoded, and afterSavingRingtone registers the result.
 */
package com.ixbenia.miguring.ringdroid;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.manufacture.convert.WavMp3Converter;
import com.ixbenia.miguring.manufacture.convert.WaveReader;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.FileSaveDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 铃声编辑:以ACTION_EDIT打开,data为铃声文件路径;填写开始、结束秒数,保存时选择用途(0来电铃声,1短信铃声,
 * 2闹钟铃声,3仅保存),所选片段另存到编辑目录并登记到媒体库。WAV直接截取;MP3先解码为WAV,截取后再编码为MP3。
 */
public class RingdroidEditActivity extends Activity implements View.OnClickListener,
		FileSaveDialog.OnSaveclickListener {

	private String filename;
	private String wavFilename;// 截取所用的WAV:源文件,或解码所得
	private String extension;
	private String title;
	/**
	 * Length of the loaded audio in milliseconds; it is 0 until loadWave succeeds.
	 */
	private int duration;
	/**
	 * PCM bytes per second, computed as sample rate times blockAlign. For example, 44100 Hz with
	 * 4-byte frames gives 176400.
	 */
	private int bytesPerSecond;
	/**
	 * Bytes in one sample frame across all channels. Offsets are rounded down to a multiple of
	 * this value so a cut never splits a frame.
	 */
	private int blockAlign;
	private TextView infoView;
	private EditText startText;
	private EditText endText;
	private Button saveButton;
	private FileSaveDialog fileSaveDialog;

	/**
	 * The same handler is also passed to wavToMp3 in onSaveClick. Only what 10 with status 0
	 * triggers a reload.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 10:MP3解码为WAV结束,status为0表示成功
			if (msg.what == 10 && msg.getData().getInt("status") == 0) {
				loadWave(MiguRingUtils.getConvetedWavFile());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		// Uses the URI path when the URI has one (as file URIs do), and otherwise the whole URI
		// string.
		filename = data == null ? null : (data.getPath() == null ? data.toString() : data.getPath());
		if (filename == null || !new File(filename).exists()) {
			Toast.makeText(this, R.string.file_no_exists, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		extension = getExtensionFromFilename(filename);
		title = new File(filename).getName();
		// Strips the extension from the display title, so "song.mp3" becomes "song".
		if (extension.length() > 0) {
			title = title.substring(0, title.length() - extension.length());
		}
		setContentView(R.layout.ringdroid_edit_activity);
		infoView = (TextView) findViewById(R.id.info);
		// duration is still 0 at this point; loadWave replaces this text once the audio is parsed.
		infoView.setText(title + "  " + MiguRingUtils.getDurationString(duration));
		startText = (EditText) findViewById(R.id.starttext);
		endText = (EditText) findViewById(R.id.endtext);
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		// A false result means openWave threw, and that is the cue to decode the file as MP3 into
		// the path from getConvetedWavFile.
		if (!loadWave(filename)) {
			WavMp3Converter.getInstance().mp3ToWav(filename, MiguRingUtils.getConvetedWavFile(), handler);
		}
	}

	/** 由WAV头得每秒字节数,数据长度(文件长度减44字节头)得时长;结束秒数预填为全长。不是WAV时返回false */
	private boolean loadWave(String path) {
		WaveReader reader = new WaveReader(new File(path));
		try {
			reader.openWave();
		} catch (IOException e) {
			return false;
		}
		wavFilename = path;
		// (getPcmFormat() + 7) / 8 rounds up to whole bytes (16 gives 2, 12 gives 2, 24 gives 3),
		// and multiplying by the channel count gives the frame size.
		blockAlign = reader.getChannels() * ((reader.getPcmFormat() + 7) / 8);
		bytesPerSecond = reader.getSampleRate() * blockAlign;
		// Takes the data to start after a 44-byte header. For example, 1764044 bytes at 176400 B/s
		// gives 1764000 * 1000 / 176400 = 10000 ms. Multiplying before dividing keeps the
		// fractional second.
		duration = (int) ((new File(path).length() - 44) * 1000 / bytesPerSecond);
		infoView.setText(title + "  " + MiguRingUtils.getDurationString(duration));
		startText.setText("0");
		// The end field is prefilled in seconds, so 10000 ms shows as "10.0".
		endText.setText(String.valueOf(duration / 1000f));
		return true;
	}

	/** 输入的秒数在数据中的字节位置,按块对齐并限于数据之内;无法解析时用默认秒数 */
	private long bytePosition(EditText text, float defaultSeconds) {
		float seconds;
		try {
			seconds = Float.parseFloat(text.getText().toString());
		} catch (NumberFormatException e) {
			seconds = defaultSeconds;
		}
		// Truncates to whole bytes and then to whole frames. For example, 1.5 s at 176400 B/s with
		// blockAlign 4 gives 264600, already a multiple of 4. The result is then clamped to the
		// data length, so a negative or oversized entry stays inside the file.
		long position = (long) (seconds * bytesPerSecond) / blockAlign * blockAlign;
		return Math.max(0, Math.min(position, new File(wavFilename).length() - 44));
	}

	@Override
	public void onClick(View v) {
		// wavFilename is null until a WAV has loaded, so clicks before decoding finishes do
		// nothing.
		if (v == saveButton && wavFilename != null) {
			// The dialog is created on the first click and reused for later ones.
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
		// When the loaded WAV is the source file itself, the cut is written straight to the output
		// with the source extension. Otherwise it goes to a temporary effect WAV, which is then
		// encoded to MP3 under outFile.
		boolean isWav = wavFilename.equals(filename);
		File outFile = new File(dir, fileName + (isWav ? extension : ".mp3"));
		String partFile = isWav ? outFile.getAbsolutePath() : MiguRingUtils.getEffectWavFile();
		long start = bytePosition(startText, 0);
		// end is raised to at least start, so an end time before the start yields an empty clip
		// instead of a negative array size.
		long end = Math.max(start, bytePosition(endText, duration / 1000f));
		try {
			RandomAccessFile in = new RandomAccessFile(wavFilename, "r");
			byte[] head = new byte[44];
			in.readFully(head);
			// The clip length is cast to int, and the whole clip is held in memory at once.
			byte[] data = new byte[(int) (end - start)];
			// Offsets from bytePosition are relative to the data area, which is why the 44-byte
			// header is skipped.
			in.seek(44 + start);
			in.readFully(data);
			in.close();
			// RIFF块和data块的长度改为片段的长度
			ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 36 + data.length).putInt(40, data.length);
			new File(partFile).getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(partFile);
			out.write(head);
			out.write(data);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, R.string.file_no_exists, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isWav) {
			WavMp3Converter.getInstance().wavToMp3(partFile, outFile.getAbsolutePath(), handler);
		}
		// Clip duration in ms is derived from its byte length: 352800 bytes at 176400 B/s gives
		// 2000.
		afterSavingRingtone(this, fileName, outFile.getAbsolutePath(), (int) ((end - start) * 1000 / bytesPerSecond), position);
		fileSaveDialog.dismissDialog();
		// Use 3 only saves the file, so it gets the plain success message; the other uses also set
		// the ringtone.
		Toast.makeText(this, position == 3 ? R.string.save_ring_success : R.string.save_ring_set_success,
				Toast.LENGTH_SHORT).show();
		finish();
	}

	/** 文件扩展名(含点),无扩展名时为空串 */
	public static String getExtensionFromFilename(String filename) {
		int dot = filename.lastIndexOf('.');
		// A dot before the last '/' belongs to a directory name, so "/a.b/song" gives "" and
		// "/a/song.wav" gives ".wav".
		return dot < 0 || dot < filename.lastIndexOf('/') ? "" : filename.substring(dot);
	}

	/** 淡入、淡出秒数和音量并成一个数(淡入*100+淡出*10+音量),音效界面按同样方式拆开 */
	public static float generateFadeVolumeIntentValue(int fadeIn, int fadeOut, float volume) {
		// For example, fadeIn 2, fadeOut 3 and volume 0.5 give 200 + 30 + 0.5 = 230.5. Splitting
		// works only while fadeOut and volume each stay below 10.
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
		// Only a .wav ending (case-insensitive) is told apart; every other file is registered as
		// MPEG audio.
		values.put(MediaStore.MediaColumns.MIME_TYPE, path.toLowerCase().endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
		values.put(MediaStore.Audio.Media.DURATION, duration);
		// For kind 0 to 3, exactly one of the four flags is true; a kind outside that range leaves
		// all four false.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, kind == 0);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, kind == 1);
		values.put(MediaStore.Audio.Media.IS_ALARM, kind == 2);
		values.put(MediaStore.Audio.Media.IS_MUSIC, kind == 3);
		// getContentUriForPath picks the internal or external audio table from the path. A null
		// result from insert skips both the copy and setting the default.
		Uri newUri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(path), values);
		if (newUri != null) {
			try {
				InputStream in = new FileInputStream(path);
				OutputStream out = context.getContentResolver().openOutputStream(newUri);
				byte[] buffer = new byte[8192];
				int n;
				// Copies in 8 KB chunks. read returns -1 at end of file, so the > 0 test ends the
				// loop.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				// When the copy fails, the method returns null without setting a default, and the
				// inserted row stays in place.
				return null;
			}
		}
		if (newUri != null && kind < 3) {
			// Indexed by kind, so 0, 1 and 2 map to ringtone, notification and alarm; kind 3 is
			// excluded by the check above.
			int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
			MiguRingUtils.setDefaulstRingtone(context, newUri, types[kind]);
		}
		return newUri;
	}
}
