/*
 * Reads raw byte ranges at given offsets from a WAV file and combines little-endian byte groups
 * into ints.
 */
package com.ixbenia.miguring.util;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 读取WAV文件头中的字段，数值为小端序
 */
public final class WavUtils {

	public static byte[] read(RandomAccessFile rdf, int pos, int length) throws IOException {
		rdf.seek(pos);
		byte[] result = new byte[length];
		// readFully throws EOFException if the file ends before length bytes are read.
		rdf.readFully(result);
		return result;
	}

	public static int toInt(byte[] b) {
		int value = 0;
		for (int i = b.length - 1; i >= 0; i--) {
			// Walks from the last byte, so the first byte ends up lowest: {0x44, 0xAC, 0, 0} gives
			// 0xAC44, which is 44100. Beyond four bytes, only the first four survive the shifts.
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}
}
