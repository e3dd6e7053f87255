/*
 * Owns the single preview MediaPlayer, plus maps and lists that the rest of the process reaches
 * through this object or its statics. onCreate builds the player, attaches prepared, completion
 * and error listeners, and registers a receiver for phone-state broadcasts. play, stopPlayer and
 * release share this object's lock, so they never interleave. Local files are prepared before play
 * returns, network addresses in the background, and a failed local start is sent out as the
 * player-error broadcast.
 */
package com.ixbenia.miguring;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixbenia.miguring.share.bean.ShareTempletEntity;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 应用程序对象：持有唯一的试听播放器，以及进程内共享的缓存和列表
 */
public class MiguRingApplication extends Application {

    /** 已登录过的用户，MiguRingUtils.getFirstUser 首次使用时读入 */
    public static ArrayList<String> mUserList;

    /** 通讯录联系人（ContactModel） */
    public static ArrayList contactList = new ArrayList();

    /** 网页分享的模板，WebViewActivity 解析 js 返回后设置 */
    public static ShareTempletEntity mShareTempletEntity;

    public IWXAPI api;

    public IWeiboShareAPI mWeiboShareAPI;

    /** 试听播放器，三个监听广播播放状态 */
    MediaPlayer mediaPlayer;

    /** 试听地址 -> ListenToneAsyncTask */
    private HashMap listenMap = new HashMap();

    /** 铃声名 -> 正在下载的 ColorRingModel */
    private HashMap ringModelCache = new HashMap();

    /** 铃声名 -> DownloadTask */
    private HashMap downloadTasks = new HashMap();

    public static ShareTempletEntity getmShareTempletEntity() {
        return mShareTempletEntity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The only place the player is created, so once release has run nothing in this class
        // makes a new one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this));
        mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(this));
        mediaPlayer.setOnErrorListener(new PlayerErrorListener(this));
        registerReceiver(new PhoneReceiver(), new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    /**
     * All three getters return the live maps, not copies, so every caller sees the others'
     * entries. They are plain raw-typed HashMaps without synchronization.
     */
    public HashMap getListenMap() {
        return listenMap;
    }

    public HashMap getRingModelCache() {
        return ringModelCache;
    }

    public HashMap getDownloadTasks() {
        return downloadTasks;
    }

    /**
     * 播放：本地文件同步准备，网络地址异步准备；准备好后由 PlayerPreparedListener 开始播放
     */
    public synchronized void play(String url, boolean isLocal) throws IOException {
        // reset puts the player back in the idle state that setDataSource requires. Without it, a
        // second play after an earlier prepare would throw IllegalStateException.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(url);
        if (isLocal) {
            // prepare blocks the calling thread until the file is ready. prepareAsync returns at
            // once, and the prepared listener fires later.
            mediaPlayer.prepare();
        } else {
            mediaPlayer.prepareAsync();
        }
    }

    /** 播放已下载（或下载中）的试听文件 */
    public void listen(String filePath) {
        playDownloadingFile(filePath);
    }

    /** 播放正在下载的文件，失败时按播放出错广播 */
    public void playDownloadingFile(String filePath) {
        try {
            play(filePath, true);
        } catch (Exception e) {
            e.printStackTrace();
            // This is the action MediaPlayerOnPreparedReceiver treats as a buffering failure, so a
            // local file that cannot start looks the same to screens as a failed stream.
            sendBroadcast(new Intent("intent_action_player_on_error"));
        }
    }

    /** 停止播放，播放器回到初始状态 */
    public synchronized void stopPlayer() {
        mediaPlayer.reset();
    }

    /** 退出时释放播放器 */
    public synchronized void release() {
        // After release the player cannot be used again, so a later play or stopPlayer call would
        // throw.
        mediaPlayer.release();
    }

    /** 来电状态：交给 CallStateListener */
    final class PhoneReceiver extends BroadcastReceiver {

        private CallStateListener listener = new CallStateListener(this);

        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Runs on every phone-state broadcast and always passes the same listener object,
            // which was built once per receiver.
            manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
