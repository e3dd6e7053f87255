/*
 * One button toggles between startRecord and stopRecord, tracked by the volatile isRecording flag
 * shared with a background thread. startRecord opens the file with 44 blank bytes, and the thread
 * appends raw samples until the flag drops, then goes back to write the real header.
 * stopRecordOnly clears the flag and joins that thread, so the file is complete and closed before
 * stopRecord hands it on. onDestroy uses the same path to end a recording that is still running.
 */
package com.ixbenia.miguring.activity;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.manufacture.SelectEffectActivity;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录制铃音:按钮开始录音(44100Hz 单声道 16位PCM),再按结束,写成WAV存到录音目录,
 * 然后打开音效界面(SelectEffectActivity)加音效并保存;保存成功后关闭本界面。
 */
public class RecordActivity extends BasicActivity {

	private static final int SAMPLE_RATE = 44100;
	private static final int REQUEST_CODE_EFFECT = 67;

	private Button recordButton;
	private TextView timeTv;
	private AudioRecord audioRecord;
	private Thread recordThread;
	private volatile boolean isRecording;
	private String recordFile;
	private String recordTitle;
	private long dataLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		timeTv = new TextView(this);
		timeTv.setText(MiguRingUtils.getDurationString(0));
		layout.addView(timeTv);
		recordButton = new Button(this);
		recordButton.setText(R.string.record_tone);
		recordButton.setOnClickListener(this);
		layout.addView(recordButton);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (v == recordButton) {
			if (isRecording) {
				stopRecord();
			} else {
				startRecord();
			}
			return;
		}
		super.onClick(v);
	}

	private void startRecord() {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize returns a negative error code for unsupported settings. The fallback is
		// one second of audio: 44100 samples x 2 bytes = 88200 bytes.
		if (bufferSize <= 0) {
			bufferSize = SAMPLE_RATE * 2;
		}
		// mkdirs just returns false if the folder already exists, and the result is not checked.
		new File(MiguRingUtils.getRecordPath()).mkdirs();
		// The millisecond timestamp keeps names distinct unless two recordings start in the same
		// millisecond.
		recordTitle = "record_" + System.currentTimeMillis();
		recordFile = MiguRingUtils.getRecordPath() + recordTitle + ".wav";
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			final RandomAccessFile out = new RandomAccessFile(recordFile, "rw");
			out.setLength(0);
			// 44 zero bytes reserve room for the header, so samples start at offset 44 and
			// writeWavHeader can overwrite the front without moving any data.
			out.write(new byte[44]);
			audioRecord.startRecording();
			// Set before the thread starts, so the loop sees true on its first check.
			isRecording = true;
			dataLength = 0;
			final byte[] buffer = new byte[bufferSize];
			recordThread = new Thread() {
				@Override
				public void run() {
					try {
						while (isRecording) {
							int read = audioRecord.read(buffer, 0, buffer.length);
							if (read > 0) {
								out.write(buffer, 0, read);
								// dataLength is written only by this thread; the UI thread reads
								// it only after join in stopRecordOnly, which makes the final
								// value visible.
								dataLength += read;
							}
						}
						// Runs after the loop exits, so the header records the full byte count;
						// writeWavHeader seeks back to offset 0 itself.
						writeWavHeader(out, dataLength);
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			recordThread.start();
			recordButton.setText(R.string.confirm);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.effect_error_device_notsupport, Toast.LENGTH_SHORT).show();
		}
	}

	private void stopRecord() {
		stopRecordOnly();
		recordButton.setText(R.string.record_tone);
		// 16-bit mono at 44100 Hz is 88200 bytes per second. For example, 441000 bytes gives
		// 441000 * 1000 / 88200 = 5000 ms.
		timeTv.setText(MiguRingUtils.getDurationString((int) (dataLength * 1000 / (SAMPLE_RATE * 2))));
		// 录音交给音效界面加音效并保存
		Intent intent = new Intent(this, SelectEffectActivity.class);
		intent.setData(Uri.parse(recordFile));
		intent.putExtra("Intent_key_file_title", recordTitle);
		startActivityForResult(intent, REQUEST_CODE_EFFECT);
	}

	/** 44字节的PCM WAV文件头 */
	private static void writeWavHeader(RandomAccessFile out, long dataLength) throws IOException {
		int byteRate = SAMPLE_RATE * 2;
		out.seek(0);
		out.writeBytes("RIFF");
		// The RIFF size counts everything after these first 8 bytes: the 36 remaining header bytes
		// plus the data. reverseBytes is needed because RandomAccessFile writes big-endian and WAV
		// fields are little-endian.
		out.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
		out.writeBytes("WAVEfmt ");
		// 16 is the size of the fmt chunk body. The two shorts that follow are format 1, plain
		// PCM, and 1 channel.
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		out.writeInt(Integer.reverseBytes(byteRate));
		// Block align is 2 bytes per frame for mono 16-bit, followed by 16 bits per sample.
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		// The cast to int limits the data to 2147483647 bytes, about 6.7 hours at 88200 bytes per
		// second.
		out.writeInt(Integer.reverseBytes((int) dataLength));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful save closes this screen; any other result leaves it open to record
		// again.
		if (requestCode == REQUEST_CODE_EFFECT && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// stopRecordOnly expects a live thread and recorder, so it is called only while a
		// recording is running.
		if (isRecording) {
			stopRecordOnly();
		}
		super.onDestroy();
	}

	private void stopRecordOnly() {
		isRecording = false;
		try {
			// Waiting here lets the thread finish its last read, write the header and close the
			// file. An interrupt is ignored so that stopping still goes ahead.
			recordThread.join();
		} catch (InterruptedException e) {
		}
		// The recorder is stopped and released only after the thread has ended, so read is never
		// called on a released recorder.
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
	}
}
