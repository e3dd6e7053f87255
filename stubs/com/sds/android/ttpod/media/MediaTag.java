// Stand-in for the TTPod media-tag library (not served by any registry): reads tags through android.media.MediaMetadataRetriever, and a WAV file's length from its header.
package com.sds.android.ttpod.media;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MediaTag {

	private MediaMetadataRetriever retriever;
	private int wavDuration = -1;

	public boolean openFile(String path, boolean readOnly) {
		close();
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
		} catch (RuntimeException e) {
			releaseRetriever();
		}
		wavDuration = readWavDuration(path);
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
		return value == null ? "" : value;
	}

	public String getArtist() {
		String value = extract(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		return value == null ? "" : value;
	}

	public void close() {
		releaseRetriever();
		wavDuration = -1;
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
