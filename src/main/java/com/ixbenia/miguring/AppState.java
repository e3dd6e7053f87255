package com.ixbenia.miguring;

/**
 * 试听播放状态，进程内共享
 *
 */
public final class AppState {

    // 正在试听的地址
    public static String playingUrl;

    // 0：缓冲中 1：播放中 2：缓冲失败
    public static int playState;

}
