package com.ixbenia.miguring;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

/**
 * Process-wide state held in static fields. Nothing here is synchronized, so background threads
 * that write these fields must coordinate themselves.
 */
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

    /**
     * Built once at class load from the external storage root and ends with a separator, e.g.
     * "/sdcard/miguring/img/".
     */
    public static final String imageCacheDir = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("miguring").append(File.separator).append("img").append(File.separator).toString();

}
