/*
 * Converts between MP3 and WAV by running the jump3r command-line entry point with LAME-style
 * arguments. A shared singleton decodes on an AsyncTask and reports with message 10, while
 * encoding runs on the caller's thread and reports with message 11. Both results go to the Handler
 * passed in, with the int status stored under "status" in the message data.
 */
package com.ixbenia.miguring.manufacture.convert;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import de.sciss.jump3r.Main;

import java.io.File;

/**
 * WAV与MP3互转（LAME的Java移植 jump3r）。
 * mp3ToWav在后台解码，结束发送10；wavToMp3在调用线程编码，结束发送11。消息数据中status为0表示成功。
 */
public class WavMp3Converter {

    /**
     * Created lazily under the class lock.
     */
    private static WavMp3Converter instance;

    /**
     * Holds only the latest decode task; a new mp3ToWav call replaces it without touching the old
     * task.
     */
    private LameDecodeTask lameDecodeTask;

    public static synchronized WavMp3Converter getInstance() {
        if (instance == null) {
            instance = new WavMp3Converter();
        }
        return instance;
    }

    public LameDecodeTask getLameDecodeTask() {
        return lameDecodeTask;
    }

    /**
     * mp3转wav
     */
    public void mp3ToWav(String mp3File, String wavFile, Handler handler) {
        lameDecodeTask = new LameDecodeTask(handler);
        lameDecodeTask.execute(mp3File, wavFile);
    }

    /**
     * wav转mp3
     */
    public void wavToMp3(String wavFile, String mp3File, Handler handler) {
        // Blocks the calling thread until encoding ends, then sends the result right away.
        sendResult(handler, 11, lame(wavFile, mp3File, false));
    }

    /**
     * 调用LAME命令行，成功返回0
     */
    static int lame(String inFile, String outFile, boolean decode) {
        try {
            // Creates any missing folders of the output path first, so the encoder can write
            // there.
            new File(outFile).getAbsoluteFile().getParentFile().mkdirs();
            String[] args = decode ? new String[] { "--quiet", "--decode", inFile, outFile }
                    : new String[] { "--quiet", inFile, outFile };
            int status = new Main().run(args);
            // A zero status with no output file is still reported as -1.
            if (status == 0 && !new File(outFile).exists()) {
                status = -1;
            }
            return status;
        } catch (Exception e) {
            // Any exception, including one from the encoder, becomes -1 instead of reaching the
            // caller.
            return -1;
        }
    }

    static void sendResult(Handler handler, int what, int status) {
        // The message comes from the handler's own obtainMessage, so the result is delivered on
        // that handler's thread.
        Message msg = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putInt("status", status);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * mp3解码任务
     */
    public static class LameDecodeTask extends AsyncTask<String, Integer, Integer> {

        private Handler handler;

        LameDecodeTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // params carry the input and then the output, in the order mp3ToWav passes them.
            return lame(params[0], params[1], true);
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Runs on the UI thread after doInBackground, then forwards the status.
            sendResult(handler, 10, status);
        }
    }
}
