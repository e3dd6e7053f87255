/*
 * Process-wide broadcaster held in a lazily created singleton. Pages register Handlers, and each
 * send posts one message to every registered Handler. All methods lock the instance, so
 * registration and sending never interleave.
 */
package com.ixbenia.miguring.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面之间的消息中心：消息发给所有登记过的Handler
 */
public final class MessageCenter {

	private static MessageCenter instance;
	private final List<Handler> handlers = new ArrayList<Handler>();

	public static synchronized MessageCenter getInstance() {
		if (instance == null) {
			instance = new MessageCenter();
		}
		return instance;
	}

	public synchronized void addHandler(Handler handler) {
		// Adding a Handler twice has no effect, so each Handler gets one copy per send.
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	public synchronized void sendEmptyMessage(int what) {
		for (Handler handler : handlers) {
			handler.sendEmptyMessage(what);
		}
	}

	public synchronized void sendMessage(int what, Bundle data) {
		for (Handler handler : handlers) {
			Message msg = handler.obtainMessage(what);
			// Every Handler's Message holds the same Bundle object, so a receiver that changes it
			// changes what the others see.
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
