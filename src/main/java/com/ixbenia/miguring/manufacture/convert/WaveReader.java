/*
 * Parses a RIFF/WAVE header and keeps the channel count, sample rate and bits per sample from the
 * fmt chunk. openWave must run first, and until then the getters return 0. Other chunks are
 * skipped, and the stream is closed on every path, including failures.
 */
package com.ixbenia.miguring.manufacture.convert;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 读取WAV文件头：采样率、声道数、采样位数
 */
public class WaveReader {

    private File mFile;
    private int mSampleRate;
    private int mChannels;
    private int mSampleBits;

    public WaveReader(File file) {
        this.mFile = file;
    }

    /**
     * 读取文件头，直到找到"fmt "块；不是WAV文件时抛出IOException
     */
    public void openWave() throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(mFile));
        try {
            byte[] id = new byte[4];
            in.readFully(id);
            // A file that does not start with "RIFF" and then "WAVE" fails before any chunk is
            // read.
            if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                throw new IOException("not a RIFF file");
            }
            readIntLE(in); // 文件大小
            in.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) {
                throw new IOException("not a WAVE file");
            }
            for (;;) {
                in.readFully(id);
                // Chunk sizes are little-endian like every other header field; a chunk of size 5
                // is skipped as 6 bytes, including its pad. If there is no fmt chunk, readFully
                // reaches the end of the file and throws EOFException, which is an IOException.
                int chunkSize = readIntLE(in);
                if ("fmt ".equals(new String(id, "US-ASCII"))) {
                    readShortLE(in); // 编码格式
                    mChannels = readShortLE(in);
                    mSampleRate = readIntLE(in);
                    readIntLE(in); // 字节数/秒
                    readShortLE(in); // 块对齐
                    mSampleBits = readShortLE(in);
                    // Stops at the first fmt chunk; any fields after bits per sample are not read.
                    return;
                }
                // 块长度为奇数时有一个填充字节
                in.skipBytes(chunkSize + (chunkSize & 1));
            }
        } finally {
            in.close();
        }
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    /**
     * Returns bits per sample, such as 16, not a format code.
     */
    public int getPcmFormat() {
        return mSampleBits;
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        // DataInputStream reads big-endian, so the bytes are reversed: stored bytes 44 AC 00 00
        // give 44100.
        return Integer.reverseBytes(in.readInt());
    }

    private static int readShortLE(DataInputStream in) throws IOException {
        // The mask keeps the value unsigned, so 0xFFFF reads as 65535, not -1.
        return Short.reverseBytes(in.readShort()) & 0xFFFF;
    }
}
