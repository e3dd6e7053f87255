/*
 * Service that does no work itself; it only owns the static flag other screens read, and it cannot
 * be bound.
 */
package com.ixbenia.miguring.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 联系人同步服务。读取联系人期间isRunContactsAsyncTask为true，好友页面和消息页面据此等待
 * "broadcast.action.readContaoctEnd"广播。程序中没有启动它的地方，所以标志保持false。
 */
public class SyncService extends Service {

    /** 正在读取联系人 */
    public static boolean isRunContactsAsyncTask = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }
}
