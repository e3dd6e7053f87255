/*
 * Registers itself for incoming SMS in its constructor, joins the parts of each message, takes the
 * first standalone six-digit number and posts it to the given Handler as message 11111.
 */
package com.ixbenia.miguring.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码接收器：创建时即注册收短信广播，从收到的短信中读出6位验证码，
 * 以消息11111（obj为验证码）交给输入验证码页面的Handler。页面销毁时调用unregistObserver注销。
 */
public class SMSCodeBroadcast extends BroadcastReceiver {

	/**
	 * Matches six digits with no digit on either side: "code 123456." matches, but "1234567" does
	 * not.
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

	private Context mContext;
	private Handler mHandler;

	public SMSCodeBroadcast(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		// Each new instance registers itself, and unregistObserver removes that same instance.
		mContext.registerReceiver(this, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
	}

	public void unregistObserver() {
		mContext.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		// Parts are joined before matching, so a code split across the parts of a long SMS is
		// still found.
		StringBuilder body = new StringBuilder();
		for (SmsMessage sms : messages) {
			if (sms != null && sms.getMessageBody() != null) {
				body.append(sms.getMessageBody());
			}
		}
		Matcher matcher = CODE_PATTERN.matcher(body);
		// Only the first match is sent, and no match sends nothing.
		if (matcher.find()) {
			Message msg = mHandler.obtainMessage(11111, matcher.group());
			msg.sendToTarget();
		}
	}
}
