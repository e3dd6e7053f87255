/*
 * Holds process-wide settings and UI state as public static fields that any class reads and writes
 * directly, with no accessors or synchronisation. Most fields start empty, null, zero or false and
 * are filled in by other code. The screen metrics and the image cache path are worked out once,
 * when the class is first loaded.
 */
package com.ixbenia.miguring;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public final class AppConfig {

    public static String userId = "";

    public static String userAgent = "android-miguring-1.0.1";

    public static String cachedPhone = "";

    public static String channelId = "";

    public static String environment = "test";

    public static String serverUrl;

    public static HashMap headerMap;

    public static String ringName = "";

    public static String toneName = "";

    public static int ringtoneType;

    public static int downloadProgress;

    public static Activity currentActivity;

    public static boolean debugMode = false;

    public static String currentFilePath;

    public static String currentTone;

    public static Set selectedSet;

    public static String channel = "";

    public static String loginAccount;

    public static String userAccount;

    public static boolean memberEnabled;

    // 正在播放的铃音路径
    public static String currentPlayingUrl;

    public static String playingMusicPath;

    // 我的铃音红点
    public static boolean hasNewCrbt;

    public static boolean hasNewDownload;

    public static boolean hasNewUpload;

    // 榜单页当前栏目
    public static int columnId;

    public static String columnName;

    public static int currentTabIndex;

    // DIY来源
    public static String diySource;

    /**
     * Aliases of the matching Constants values, fixed when this class initialises, kept beside
     * diySource.
     */
    public static final String diySourceUpload = Constants.MUSIC_UPLOAD;

    public static final String diySourceEditTone = Constants.MUSIC_CLIP;

    public static final String diySourceRecord = Constants.MUSIC_RECORDING;

    // 录音波形振幅缩放，不大于0时不缩放
    public static float waveAmplitudeScale;

    /**
     * Read once from the system resources when the class loads. These three do not follow later
     * rotation or display changes unless someone reassigns them.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static float screenDensity = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Resolves to the external storage root followed by miguring/img/, ending in a separator. It
     * is computed once, so a later change of storage root is not picked up.
     */
    public static final String imageCacheDir = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("miguring").append(File.separator).append("img").append(File.separator).toString();

}
