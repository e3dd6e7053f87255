/*
 * Checks that SMSCodeBroadcast reads a six-digit verification code from a received SMS, posts it
 * to the handler it was given, and stops after unregistObserver. The intent is built from a raw
 * PDU, so the receiver decodes it as it would a message from the telephony stack.
 */
package com.ixbenia.miguring.broadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMSCodeBroadcastTest {

   /**
    * Collects every message the receiver posts, in order.
    */
   private final List<Message> received = new ArrayList<>();
   private final Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         // A copy is kept, since the looper recycles the original once handleMessage returns.
         received.add(Message.obtain(msg));
      }
   };

   /** InputVerCodeActivity gets the code of an incoming message as message 11111, until it unregisters. */
   @Test
   public void incomingSmsCodeReachesTheVerCodePage() {
      Application app = RuntimeEnvironment.getApplication();
      // Creating the receiver is enough for it to hear broadcasts; no separate register call is
      // made.
      SMSCodeBroadcast receiver = new SMSCodeBroadcast(app, handler);

      app.sendBroadcast(smsIntent("【咪咕音乐】您的验证码是382915，10分钟内有效。"));
      shadowOf(Looper.getMainLooper()).idle();

      assertEquals(1, received.size());
      assertEquals(11111, received.get(0).what);
      assertEquals("382915", received.get(0).obj);

      // After this, the second message, with its own code, must add nothing.
      receiver.unregistObserver();
      app.sendBroadcast(smsIntent("验证码 111222"));
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(1, received.size());
   }

   /** A message without a six-digit code (a phone number is longer, a year shorter) posts nothing. */
   @Test
   public void messageWithoutCodePostsNothing() {
      Application app = RuntimeEnvironment.getApplication();
      new SMSCodeBroadcast(app, handler);

      app.sendBroadcast(smsIntent("请拨打13800138000，2024年有效"));
      shadowOf(Looper.getMainLooper()).idle();

      assertTrue(received.isEmpty());
   }

   /** An SMS_RECEIVED intent as the telephony stack sends it: one 3GPP SMS-DELIVER PDU, UCS-2 text. */
   private static Intent smsIntent(String text) {
      // UCS-2 text is sent big-endian, two bytes per character here: the first test text has 27
      // characters, becomes 54 bytes and is written with the length 36. One PDU carries at most
      // 140 octets, so a text must stay within 70 characters.
      byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
      StringBuilder hex = new StringBuilder();
      // no SMSC, SMS-DELIVER, sender 10658436, PID 0, DCS UCS-2, timestamp, length, text
      hex.append("00").append("04").append("0881").append("01564863").append("00").append("08")
            .append("52107151000000").append(String.format("%02X", ud.length));
      for (byte b : ud) {
         hex.append(String.format("%02X", b));
      }
      // Turns each pair of hex digits back into one byte.
      byte[] pdu = new byte[hex.length() / 2];
      for (int i = 0; i < pdu.length; i++) {
         pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
      }
      Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
      // pdus and format are the extra names the platform's SMS intents use for the raw PDUs and
      // their encoding.
      intent.putExtra("pdus", new Object[] { pdu });
      intent.putExtra("format", "3gpp");
      return intent;
   }
}
