/*
 * ContentObserver that asks the friend-contact activity to refresh its back button on every
 * change, self-caused or not, with callbacks delivered on the supplied Handler.
 */
package com.ixbenia.miguring.activity;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 好友联系人界面的数据变化监听器
 */
public final class FriendContactObserver extends ContentObserver {
    private FriendContactMainActivity activity;

    public FriendContactObserver(FriendContactMainActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange) {
        activity.updateBackButton();
    }

}
