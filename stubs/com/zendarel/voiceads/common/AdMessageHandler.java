// Stand-in for the MIGU voice-ads SDK (not served by any registry): passes request messages to the ad view on its own thread.
package com.zendarel.voiceads.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AdMessageHandler extends Handler {

	public interface AdViewCallback {
		void onRequest(Message msg);

		void onLoad();

		void onAdLoaded();

		void onAdEvent(Message msg);

		void onAdEnd(Message msg);

		void onAdClosed();
	}

	private AdViewCallback callback;
	private AdEnums.RequestStatus status = AdEnums.RequestStatus.init;

	public AdMessageHandler(Looper looper, AdViewCallback callback) {
		super(looper);
		this.callback = callback;
	}

	public synchronized AdEnums.RequestStatus getStatus() {
		return status;
	}

	public synchronized void setStatus(AdEnums.RequestStatus status) {
		this.status = status;
	}

	public void send(int what) {
		sendMessage(obtainMessage(what));
	}

	public void send(int what, int code) {
		sendMessage(obtainMessage(what, code));
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // 请求
			setStatus(AdEnums.RequestStatus.request);
			callback.onRequest(msg);
			break;
		case 2: // 数据已返回，加载
			callback.onLoad();
			break;
		case 3: // 刷新
			callback.onAdEvent(msg);
			break;
		case 5: // 结束（失败）
			setStatus(AdEnums.RequestStatus.end);
			callback.onAdEnd(msg);
			break;
		default:
			break;
		}
	}
}
