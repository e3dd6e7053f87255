/*
 * An Android Binder that holds the MiguRingNotificationService instance passed to its constructor.
 */
package com.ixbenia.miguring.service;

import android.os.Binder;

public final class NotificationServiceBinder extends Binder {
    private MiguRingNotificationService service;

    public NotificationServiceBinder(MiguRingNotificationService service) {
        this.service = service;
    }
}
