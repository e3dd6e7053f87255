/*
 * Turns a source audio file into a new WAV file made from whatever a BASS decode channel produces
 * for it. initSourceWAVFile must run first: it records the source path and opens exportWavchan,
 * and getExportWavchan exposes that handle between the two steps. exportEffectWavFile then takes
 * sample rate, channel count and bit depth from the source header and writes a 44-byte header. It
 * pulls decoded chunks until the channel goes inactive, patches the two length fields, and frees
 * the channel.
 */
package com.ixbenia.miguring.manufacture;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.ixbenia.miguring.manufacture.convert.WaveReader;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class EffectWavFileExporter {

    /**
     * Bytes requested from the channel per read: 1,024,000.
     */
    private int BUFSTEP = 1024 * 1000;
    int exportWavchan;// bass通道句柄

    // 头文件
    private int CHANS; // 声道数
    private int FREQ; // 采样率
    private int mSampleBits;
    private String sourceFile; // 源WAV文件路径
    long souceFileLengh;

    /**
     * Any handle left from an earlier call is released first, trying it as a stream and, if that
     * fails, as a music object.
     */
    public void initSourceWAVFile(String targetWAVFilePath) {
        this.sourceFile = targetWAVFilePath;

        souceFileLengh = new File(targetWAVFilePath).length();
        if (!Manufacture.streamFree(exportWavchan)) {
            Manufacture.musicFree(exportWavchan);
        }
        // 先按流打开，失败再按音乐文件加载，成功后包装为解码用的变速通道
        exportWavchan = Manufacture.streamCreateFile(targetWAVFilePath, 0L, 0L, BASS.BASS_STREAM_PRESCAN | BASS.BASS_STREAM_DECODE);
        if (exportWavchan == 0
                && (exportWavchan = Manufacture.musicLoad(targetWAVFilePath,
                    0L, 0, BASS.BASS_MUSIC_PRESCAN | BASS.BASS_MUSIC_DECODE,
                    1)) == 0) {
            exportWavchan = 0;
        } else if ((exportWavchan = BASS_FX.BASS_FX_TempoCreate(
                exportWavchan, BASS_FX.BASS_FX_FREESOURCE
                        | BASS.BASS_STREAM_DECODE)) == 0) {
            exportWavchan = 0;
            Manufacture.streamFree(exportWavchan);
        }

    }

    public int getExportWavchan() {
        return exportWavchan;
    }

    /**
     * If the source header cannot be read, this returns before creating the target file.
     */
    public void exportEffectWavFile(String targetFilePath) {

        WaveReader reader = new WaveReader(new File(sourceFile));
        try {
            reader.openWave();
            FREQ = reader.getSampleRate();
            CHANS = reader.getChannels();
            mSampleBits = reader.getPcmFormat();
        } catch (Exception e) {
            return;
        }

        // Rounds bits up to whole bytes. For example, 16 bits gives (16+7)/8 = 2 and 24 bits gives
        // 3.
        int bytesPerSample = (mSampleBits + 7) / 8;

        ByteBuffer writebuf = null;
        ByteBuffer databuf = null;
        FileOutputStream fos = null;
        FileChannel fc;

        try {
            // Creates any missing parent folders so that FileOutputStream can open the target
            // path.
            new File(targetFilePath).getAbsoluteFile().getParentFile().mkdirs();
            fos = new FileOutputStream(targetFilePath);
            fc = fos.getChannel();

            writebuf = ByteBuffer.allocateDirect(44);
            writebuf.order(ByteOrder.LITTLE_ENDIAN);

            byte headBuffer[] = new byte[] {82, 73, 70, 70, // "RIFF"
                    0, 0, 0, 0, // 待写文件大小
                    87, 65, 86, 69, // "WAVE"
                    102, 109, 116, 32, // "fmt "
                    16, 0, 0, 0, 1, 0 };

            writebuf.put(headBuffer);
            writebuf.putShort((short) CHANS);// 1:单声道、2双声道等
            writebuf.putInt(FREQ);// 采样率
            writebuf.putInt(FREQ * CHANS * bytesPerSample);// 字节数/秒 = 采样率 x 声道数 x 每样本字节数
            // Block align is the number of bytes per sample frame. For example, 2 channels of
            // 16-bit samples give 2 x 2 = 4.
            writebuf.putShort((short) (CHANS * bytesPerSample));
            writebuf.putShort((short) mSampleBits);

            byte headBuffer2[] = new byte[] { 100, 97, 116, 97, // "data"
                    0, 0, 0, 0 // 待写缓冲区大小
            };
            writebuf.put(headBuffer2);

            // total starts at 44 and grows with each chunk, so it always equals the number of
            // bytes in the file.
            int total = writebuf.position();

            for (;;) {
                if (!(BASS.BASS_ChannelIsActive(exportWavchan) > 0))
                    break;

                databuf = ByteBuffer.allocateDirect(BUFSTEP);
                int readLength = BASS.BASS_ChannelGetData(exportWavchan, databuf, BUFSTEP);

                MiguRingUtils.print("写" + readLength);

                // Audio goes after the header region. The header itself is written only at the
                // end, once the sizes are known.
                fc.position(total);

                total += readLength;

                // Caps the buffer at the bytes actually decoded, so only those are written.
                databuf.limit(readLength);
                fc.write(databuf);
            }

            // 回填文件头中的长度字段
            writebuf.putInt(4, total - 8);
            // For example, 1,000,044 total bytes give a RIFF size of 1,000,036 and a data size of
            // 1,000,000.
            writebuf.putInt(40, total - 44);

            // Indexed putInt calls leave the position at 44, the buffer's end. Without this reset
            // the write would send no bytes.
            writebuf.position(0);
            fc.position(0);
            fc.write(writebuf);
            fc.close();

        } catch (Exception e) {
            MiguRingUtils.print("export failed: " + e);
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            // Remove the partial output so no truncated WAV file is left behind.
            new File(targetFilePath).delete();
        } finally {

            // This runs on both success and failure, so the channel opened by initSourceWAVFile is
            // released after every export attempt.
            Manufacture.streamFree(exportWavchan);
        }

    }
}
