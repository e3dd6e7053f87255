/*
 * Registers a counting TokenLoginReceiver on the application and builds and creates TokenService
 * with the start intent. It then calls onHandleIntent directly on the test thread and drains the
 * main looper, so any broadcast the service sent is delivered before the count and the service's
 * static flag are checked.
 */
package com.ixbenia.miguring.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ixbenia.miguring.broadcastReceiver.TokenLoginReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenServiceTest {

   /**
    * JUnit makes a new instance for each test method, so this starts at 0 and the assert of
    * exactly 1 also catches a second delivery.
    */
   private int finished;

   /**
    * A page waiting for the token login registers a TokenLoginReceiver for
    * "token.login.broadcast.FINISH"; the service started with "tokenLogin.start" ends with that
    * broadcast even when the sign-in SDK gives no token, and the page hears it once.
    */
   @Test
   public void waitingPageHearsTheEndOfTokenLogin() {
      Application app = RuntimeEnvironment.getApplication();
      TokenLoginReceiver receiver = new TokenLoginReceiver();
      receiver.setTokenLoginListener(new TokenLoginReceiver.TokenLoginListener() {
         @Override
         public void onTokenLoginFinish() {
            finished++;
         }
      });
      app.registerReceiver(receiver, new IntentFilter("token.login.broadcast.FINISH"));

      Intent intent = new Intent(TokenService.TOKEN_LOGIN_START_SERVICE);
      // create() runs the service's onCreate; the intent is then handled by the direct call below,
      // not by starting the service.
      TokenService service = Robolectric.buildService(TokenService.class, intent).create().get();
      service.onHandleIntent(intent);
      // Receivers registered this way are called from the main looper, so the count stays 0 until
      // the looper is drained here.
      shadowOf(Looper.getMainLooper()).idle();

      assertEquals(1, finished);
      // The flag is static and outlives the service object, so the service is expected to clear it
      // itself once the login ends without a token.
      assertFalse(TokenService.isBeingTokenLogin);
   }
}
