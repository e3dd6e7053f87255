/*
 * Checks the DIY save conversion in both directions through WavMp3Converter's singleton. A
 * generated one-second WAV is encoded to MP3, that MP3 is decoded back, and the decoded file's
 * header is read with WaveReader. A file that is not an MP3 must end the decode with a nonzero
 * status. Results arrive as messages on a main-looper handler, so each step runs the looper before
 * reading the collected list, and the decode waits on the converter's task first.
 */
package com.ixbenia.miguring.manufacture.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The DIY save: the effect WAV is encoded to MP3 (message 11), an MP3 source is decoded to WAV
 * (message 10, status 0 for success).
 */
@RunWith(RobolectricTestRunner.class)
public class WavMp3ConverterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final List<Message> messages = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() {
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message once handleMessage returns, so a copy is kept;
				// storing msg itself would leave its fields cleared or reused.
				Message copy = new Message();
				copy.copyFrom(msg);
				messages.add(copy);
			}
		};
	}

	/** One second of a 440 Hz tone, 16-bit mono PCM at 22050 Hz. */
	private File writeTone(File file) throws Exception {
		int rate = 22050;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		// RIFF header as the WAV format lays it out. Values go through reverseBytes because
		// DataOutputStream writes big-endian and WAV fields are little-endian.
		out.writeBytes("RIFF");
		// The RIFF chunk size is the 36 header bytes after this field plus the data: 36 + 22050 *
		// 2 = 44136.
		out.writeInt(Integer.reverseBytes(36 + rate * 2));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		// Audio format 1 (PCM), then a channel count of 1.
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(rate));
		// Byte rate is the sample rate times 2 bytes per mono 16-bit sample, 44100, followed by a
		// block align of 2 and 16 bits per sample.
		out.writeInt(Integer.reverseBytes(rate * 2));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(rate * 2));
		for (int i = 0; i < rate; i++) {
			// An amplitude of 8000 stays well inside the signed 16-bit range of ±32767, so the
			// cast never wraps.
			out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate))));
		}
		out.close();
		return file;
	}

	@Test
	public void effectWavIsSavedAsMp3AndReadBack() throws Exception {
		File wav = writeTone(tmp.newFile("tempEffect.wav"));
		File mp3 = new File(tmp.getRoot(), "edit/ring.mp3");
		WavMp3Converter converter = WavMp3Converter.getInstance();
		converter.wavToMp3(wav.getPath(), mp3.getPath(), handler);
		// No wait comes before this idle, so the assertion needs the encode's message to be queued
		// by the time wavToMp3 returns.
		ShadowLooper.idleMainLooper();
		assertEquals(11, messages.get(0).what);
		assertEquals(0, messages.get(0).getData().getInt("status"));
		assertTrue(mp3.length() > 0);

		File back = new File(tmp.getRoot(), "temp.wav");
		converter.mp3ToWav(mp3.getPath(), back.getPath(), handler);
		// The decode runs on the converter's task; get() blocks until it ends, so the idle below
		// finds its message.
		converter.getLameDecodeTask().get();
		ShadowLooper.idleMainLooper();
		// Index 1, because the list still holds the encode's message at index 0.
		assertEquals(10, messages.get(1).what);
		assertEquals(0, messages.get(1).getData().getInt("status"));
		WaveReader reader = new WaveReader(back);
		reader.openWave();
		assertEquals(22050, reader.getSampleRate());
		assertEquals(1, reader.getChannels());
		assertEquals(16, reader.getPcmFormat());
	}

	@Test
	public void aFileThatIsNoMp3FailsTheConversion() throws Exception {
		File notMp3 = tmp.newFile("broken.mp3");
		FileOutputStream out = new FileOutputStream(notMp3);
		out.write("not an mp3".getBytes("UTF-8"));
		out.close();
		WavMp3Converter converter = WavMp3Converter.getInstance();
		converter.mp3ToWav(notMp3.getPath(), new File(tmp.getRoot(), "temp.wav").getPath(), handler);
		converter.getLameDecodeTask().get();
		ShadowLooper.idleMainLooper();
		assertEquals(10, messages.get(0).what);
		assertNotEquals(0, messages.get(0).getData().getInt("status"));
	}
}
