/*
 * Bound-only service that does no work of its own and has no start logic.
 */
package com.ixbenia.miguring.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 通知服务，绑定时交出持有它的NotificationServiceBinder。
 */
public class MiguRingNotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Builds a new binder on each onBind call, each one wrapping this same service instance.
        return new NotificationServiceBinder(this);
    }
}
