/*
 * Runnable that queries external audio entries with a positive duration, stores the cursor on the
 * owning music-list screen and then posts message 1639 to that screen's handler.
 */
package com.ixbenia.miguring.activity;

import android.provider.MediaStore;

/**
 * 媒体库扫描:在工作线程中查询存储卡上的音乐,完成后以消息1639通知界面更换列表数据
 */
final class ScanTask implements Runnable {

    private RingToRingMusicListActivity activity;

    ScanTask(RingToRingMusicListActivity act) {
        activity = act;
    }

    @Override
    public final void run() {
        String[] columns = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION
        };
        // The duration filter drops zero-length entries; the cursor is assigned before the message
        // is sent, so the handler always finds it set.
        activity.cursor = activity.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.DURATION + ">0", null,
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        activity.handler.sendEmptyMessage(1639);
    }
}
