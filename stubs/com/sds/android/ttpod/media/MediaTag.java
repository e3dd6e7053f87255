// Stand-in for the TTPod media-tag library (not served by any registry): reads tags through android.media.MediaMetadataRetriever, a WAV file's length from its header and an MP3 file's from its frames; a file without a title tag is titled by its name less its extension.
package com.sds.android.ttpod.media;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MediaTag {

	private MediaMetadataRetriever retriever;
	private int wavDuration = -1;
	private String fileName = "";

	public boolean openFile(String path, boolean readOnly) {
		close();
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		fileName = new File(path).getName().replaceFirst("\\.[^.]*$", "");
		retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
		} catch (RuntimeException e) {
			releaseRetriever();
		}
		wavDuration = readWavDuration(path);
		if (wavDuration < 0) {
			wavDuration = readMp3Duration(path);
		}
		return retriever != null || wavDuration >= 0;
	}

	/** 时长（毫秒），不可知时为 0 */
	public int duration() {
		String value = extract(MediaMetadataRetriever.METADATA_KEY_DURATION);
		if (value != null) {
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
			}
		}
		return wavDuration > 0 ? wavDuration : 0;
	}

	public String getTitle() {
		String value = extract(MediaMetadataRetriever.METADATA_KEY_TITLE);
		return value == null || value.isEmpty() ? fileName : value;
	}

	public String getArtist() {
		String value = extract(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		return value == null ? "" : value;
	}

	public void close() {
		releaseRetriever();
		wavDuration = -1;
		fileName = "";
	}

	private String extract(int key) {
		if (retriever == null) {
			return null;
		}
		try {
			return retriever.extractMetadata(key);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void releaseRetriever() {
		if (retriever != null) {
			try {
				retriever.release();
			} catch (Exception e) {
			}
			retriever = null;
		}
	}

	private static final int[][] MP3_BITRATES = {
			{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
			{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
	private static final int[] MP3_RATES = {44100, 48000, 32000};

	/** MPEG Layer III: 各帧采样数 / 采样率之和（跳过 ID3v2 标签）；不是 MP3 时为 -1 */
	private static int readMp3Duration(String path) {
		byte[] b;
		try {
			b = java.nio.file.Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			return -1;
		}
		int pos = 0;
		if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
			pos = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
		}
		double seconds = 0;
		int frames = 0;
		while (pos + 4 <= b.length) {
			int h = (b[pos] & 0xff) << 24 | (b[pos + 1] & 0xff) << 16 | (b[pos + 2] & 0xff) << 8 | (b[pos + 3] & 0xff);
			int version = h >> 19 & 3; // 3: MPEG1, 2: MPEG2, 0: MPEG2.5
			int bitrate = h >> 12 & 15;
			int rate = h >> 10 & 3;
			if ((h & 0xffe00000) != 0xffe00000 || version == 1 || (h >> 17 & 3) != 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
				if (frames > 0) {
					break;
				}
				pos++;
				continue;
			}
			boolean mpeg1 = version == 3;
			int sampleRate = MP3_RATES[rate] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
			pos += (mpeg1 ? 144 : 72) * MP3_BITRATES[mpeg1 ? 0 : 1][bitrate] * 1000 / sampleRate + (h >> 9 & 1);
			seconds += (mpeg1 ? 1152.0 : 576.0) / sampleRate;
			frames++;
		}
		return frames > 0 ? (int) (seconds * 1000) : -1;
	}

	/** RIFF/WAVE: data 块长度 / 每秒字节数；不是 WAV 时为 -1 */
	private static int readWavDuration(String path) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path, "r");
			byte[] id = new byte[4];
			file.readFully(id);
			if (!"RIFF".equals(new String(id, "US-ASCII"))) {
				return -1;
			}
			file.skipBytes(4);
			file.readFully(id);
			if (!"WAVE".equals(new String(id, "US-ASCII"))) {
				return -1;
			}
			long byteRate = 0;
			while (file.getFilePointer() + 8 <= file.length()) {
				file.readFully(id);
				long size = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
				String chunk = new String(id, "US-ASCII");
				if ("fmt ".equals(chunk)) {
					file.skipBytes(8);
					byteRate = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
					file.seek(file.getFilePointer() + size - 12 + (size & 1));
				} else if ("data".equals(chunk)) {
					return byteRate > 0 ? (int) (size * 1000 / byteRate) : -1;
				} else {
					file.seek(file.getFilePointer() + size + (size & 1));
				}
			}
			return -1;
		} catch (IOException e) {
			return -1;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
