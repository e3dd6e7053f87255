/*
 * Reruns the activity's scanTask on a fresh thread whenever the observed content changes.
 */
package com.ixbenia.miguring.activity;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 媒体库内容变化时重新扫描音乐列表
 */
final class MediaObserver extends ContentObserver {

    private RingToRingMusicListActivity activity;

    MediaObserver(RingToRingMusicListActivity act, Handler handler) {
        super(handler);
        activity = act;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // Each change starts its own thread, so a burst of changes can run several scans at once.
        new Thread(activity.scanTask).start();
    }
}
