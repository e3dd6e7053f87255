/*
 * Drives PhoneStateReceiver through real broadcasts. An outgoing-call intent makes it look the
 * dialled number up in a stub address book and, for a known contact, put up its overlay. The
 * overlay's buttons then post a notification, write a like record or open a close warning. The
 * receiver keeps the overlay, the warning and the praise flag in static fields, so the tests read
 * those fields to see what is on screen and reset them after each test. Every broadcast is
 * followed by idling the main looper, since delivery waits there.
 */
package com.ixbenia.miguring.broadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.storage.SettingsStore;

import java.io.FileInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call helper overlay: the outgoing-call and call-state broadcasts as the phone sends them. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {
   /**
    * The only number the stub address book answers to; the tests dial it bare, with a +86 prefix
    * and with spaces.
    */
   private static final String FRIEND = "13812345678";
   private Application app;

   /** The address book with one friend, answering the Phone.CONTENT_URI lookups by number suffix. */
   public static class Contacts extends ContentProvider {
      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
         // Every query gets a fresh cursor with these columns; a match adds one row carrying the
         // number in data1 and no custom ringtone, and no match leaves it empty.
         MatrixCursor c = new MatrixCursor(new String[] { "_id", "raw_contact_id", "contact_id", "display_name", "data1", "custom_ringtone" });
         // The first character of the first argument is dropped and the rest must end FRIEND: an
         // argument of x5678 matches because 13812345678 ends with 5678. With no arguments the
         // cursor stays empty, and an argument needs at least one character for substring(1).
         if (args != null && FRIEND.endsWith(args[0].substring(1))) {
            c.addRow(new Object[] { "1", "1", "1", "小王", FRIEND, null });
         }
         return c;
      }

      @Override public boolean onCreate() { return true; }
      @Override public String getType(Uri uri) { return null; }
      @Override public Uri insert(Uri uri, ContentValues values) { return null; }
      @Override public int delete(Uri uri, String s, String[] a) { return 0; }
      @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
   }

   @Before
   public void setUp() {
      app = RuntimeEnvironment.getApplication();
      // Registers the stub under the contacts authority, so the receiver's Phone.CONTENT_URI
      // lookups reach it.
      Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
      // The receiver works for a user with an id and an own number; both are set on the shared
      // singleton before each test.
      UserProfile.getInstance().getUserModel().setValidId("v1");
      UserProfile.getInstance().getUserModel().setPhoneNumber("13900000000");
   }

   @After
   public void tearDown() {
      // These static fields outlive a test, so each is cleared to keep one test's overlay, warning
      // or praise flag from showing up in the next.
      PhoneStateReceiver.windowManager = null;
      PhoneStateReceiver.floatView = null;
      PhoneStateReceiver.exitWarnView = null;
      PhoneStateReceiver.hasPraised = false;
   }

   private void call(String number) {
      Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
      intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
      app.sendBroadcast(intent);
      // Broadcasts are delivered on the main looper; idling it runs the receiver before the test
      // goes on.
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Calling a friend shows the overlay; a praise posts the notification, records the like and, once the call ends, starts the like sync. */
   @Test
   public void praiseDuringCallIsNotifiedRecordedAndSynced() throws Exception {
      // Dialled with +86, yet the record below starts with the bare number, so the prefix does not
      // stop the match.
      call("+86" + FRIEND);
      assertNotNull(PhoneStateReceiver.floatView);

      PhoneStateReceiver.floatView.findViewById(R.id.btnZanYiGe).performClick();
      NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      // The praise click posts notification id 6 and takes the overlay down.
      assertNotNull(shadowOf(nm).getNotification(6));
      assertNull(PhoneStateReceiver.floatView);
      FileInputStream in = app.openFileInput("likeUserCommentFile");
      String record = new String(in.readAllBytes(), "utf-8");
      in.close();
      // One like record: the friend's number, then faceId01, further fields, and a closing
      // semicolon.
      assertTrue(record.startsWith(FRIEND + "|faceId01|"));
      assertTrue(record.endsWith(";"));

      // Hanging up arrives as a state change to IDLE; only then is the like sync service started.
      Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
      idle.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
      app.sendBroadcast(idle);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("likeusersync.start.action", shadowOf(app).getNextStartedService().getAction());
   }

   /** A number dialled with spaces is the same friend, so the overlay shows. */
   @Test
   public void friendDialledWithSpacesGetsTheOverlay() {
      // Spaces and the +86 prefix are both in this number, and the overlay still appears.
      call("+86 138 1234 5678");
      assertNotNull(PhoneStateReceiver.floatView);
   }

   /** Calling a short service number that is no contact shows no overlay. */
   @Test
   public void shortNumberOutsideTheContactsShowsNothing() {
      // 10086 is not in the stub address book, so the lookup finds no contact and no overlay is
      // made.
      call("10086");
      assertNull(PhoneStateReceiver.floatView);
   }

   /** Closing the overlay with "don't show again" ticked turns the overlay off for later calls. */
   @Test
   public void confirmedCloseTurnsTheOverlayOff() {
      call(FRIEND);
      PhoneStateReceiver.floatView.findViewById(R.id.BtnTopRightClose).performClick();
      // The top-right close does not remove the overlay at once; it opens the warning view first.
      assertNotNull(PhoneStateReceiver.exitWarnView);
      ((CheckBox) PhoneStateReceiver.exitWarnView.findViewById(R.id.checkboxMiguyinyue)).setChecked(true);
      // Confirming with the box ticked removes both views and writes showFloatView as false.
      PhoneStateReceiver.exitWarnView.findViewById(R.id.confirmBtn).performClick();

      assertNull(PhoneStateReceiver.exitWarnView);
      assertNull(PhoneStateReceiver.floatView);
      // The default true means an absent key counts as on, so this passes only if false was
      // written.
      assertFalse(new SettingsStore(app).getBoolean("showFloatView", true));
      // A later call to the same friend then gets no overlay.
      call(FRIEND);
      assertNull(PhoneStateReceiver.floatView);
   }

   /** Cancelling the warning keeps the overlay and the setting. */
   @Test
   public void cancelledCloseKeepsTheOverlay() {
      call(FRIEND);
      PhoneStateReceiver.floatView.findViewById(R.id.BtnTopRightClose).performClick();
      // Cancel removes only the warning view.
      PhoneStateReceiver.exitWarnView.findViewById(R.id.cancel).performClick();

      assertNull(PhoneStateReceiver.exitWarnView);
      assertNotNull(PhoneStateReceiver.floatView);
      // Passes whether the key holds true or was never written, as long as cancel did not store
      // false.
      assertTrue(new SettingsStore(app).getBoolean("showFloatView", true));
   }
}
