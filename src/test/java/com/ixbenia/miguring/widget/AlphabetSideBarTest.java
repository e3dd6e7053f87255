/*
 * Drives an AlphabetSideBar wired to a PullToRefreshListView with synthetic touches, then checks
 * which contact the list selects and what the hint TextView shows. setUp gives the bar a fixed
 * height, so each letter has a 10 px row and a touch's y picks a letter. Every touch helper drains
 * the main looper, so the selection and the hint are settled before any assert. The contacts put
 * many A entries ahead of a pair under the last letter, so a jump there must move far down the
 * list.
 */
package com.ixbenia.miguring.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenia.miguring.adapter.NewFriendContactAdapter;
import com.ixbenia.miguring.model.ContactModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The friend contact screen's list: a pull-to-refresh list of contacts sorted by pinyin, with the side bar. */
@RunWith(RobolectricTestRunner.class)
public class AlphabetSideBarTest {
   private static final int ROW = 10; // 27 letters on a 270 px bar

   private PullToRefreshListView list;
   private NewFriendContactAdapter adapter;
   private AlphabetSideBar bar;
   private TextView hint;

   private static List<ContactModel> contacts(String... pinyins) {
      List<ContactModel> result = new ArrayList<ContactModel>();
      for (String py : pinyins) {
         ContactModel contact = new ContactModel();
         contact.setPy(py);
         contact.setDisplayName(py);
         result.add(contact);
      }
      return result;
   }

   /**
    * Builds A0 … A(leading-1), then lastPinyin and lastPinyin + "2". For example, (40, "Zhang")
    * gives 42 contacts: the Z pair sits after the 40 A entries, and the second Z lets the asserts
    * require the first contact of the letter.
    */
   private static List<ContactModel> manyContacts(int leading, String lastPinyin) {
      List<String> pinyins = new ArrayList<String>();
      for (int i = 0; i < leading; i++) {
         pinyins.add("A" + i);
      }
      pinyins.add(lastPinyin);
      pinyins.add(lastPinyin + "2");
      return contacts(pinyins.toArray(new String[0]));
   }

   @Before
   public void setUp() {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      LinearLayout root = new LinearLayout(activity);
      list = new PullToRefreshListView(activity);
      adapter = new NewFriendContactAdapter(activity, manyContacts(40, "Zhang"));
      list.setAdapter(adapter);
      bar = new AlphabetSideBar(activity, null);
      hint = new TextView(activity);
      root.addView(list, new LinearLayout.LayoutParams(0, 400, 1));
      // The bar is exactly 27 * ROW = 270 px tall and 40 px wide; a different height would move
      // every letter's row.
      root.addView(bar, new LinearLayout.LayoutParams(40, 27 * ROW));
      root.addView(hint);
      activity.setContentView(root);
      bar.setListView(list, adapter);
      bar.setHintView(hint);
      idle();
   }

   private static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }

   private void touchLetter(int letterIndex, int action) {
      long now = SystemClock.uptimeMillis();
      // x 20 lies inside the 40 px bar, and y is the middle of the letter's row. For letter 26
      // this gives y = 26 * 10 + 5 = 265, inside the last row (260–270).
      MotionEvent event = MotionEvent.obtain(now, now, action, 20, letterIndex * ROW + ROW / 2, 0);
      bar.dispatchTouchEvent(event);
      event.recycle();
      idle();
   }

   /**
    * The row the side bar selected. (The first visible position is no measure here: the list's
    * negative top padding keeps rows laid out above its top edge.)
    */
   private String topContact() {
      // getSelectedItem gives null when no row is selected, and the cast then fails with a
      // NullPointerException on getPy.
      return ((ContactModel) list.getSelectedItem()).getPy();
   }

   @Test
   public void touchingALetterJumpsToItsFirstContactAndShowsTheHint() {
      // ACTION_DOWN alone is expected to both move the selection and show the hint with the
      // touched letter.
      touchLetter(26, MotionEvent.ACTION_DOWN); // 'Z'

      assertEquals("Zhang", topContact());
      assertEquals("Z", hint.getText().toString());
      assertEquals(View.VISIBLE, hint.getVisibility());

      // Lifting the finger is expected to hide the hint as INVISIBLE, not GONE.
      touchLetter(26, MotionEvent.ACTION_UP);
      assertEquals(View.INVISIBLE, hint.getVisibility());
   }

   @Test
   public void aLetterWithNoContactsKeepsTheListWhereItIs() {
      touchLetter(26, MotionEvent.ACTION_DOWN);
      // A move onto B, which has no contacts here, is expected to leave the selection on Zhang
      // rather than move it to a neighbouring letter.
      touchLetter(2, MotionEvent.ACTION_MOVE); // 'B': nobody

      assertEquals("Zhang", topContact());
   }

   @Test
   public void jumpsFollowTheNewListAfterTheDataChanges() {
      // A first jump and release on the old data, so the bar has already worked with the
      // 42-contact list before the data changes.
      touchLetter(26, MotionEvent.ACTION_DOWN);
      touchLetter(26, MotionEvent.ACTION_UP);

      // With 20 A entries the Z pair now starts at row 20. A row taken from the old data (40)
      // would lie past the 22 new rows, so only a bar that follows the new data selects Zhao.
      adapter.changeData(manyContacts(20, "Zhao"));
      idle();
      // Moving back to the top first means the selection can only be Zhao if the touch below moves
      // it.
      list.setSelection(0);
      idle();
      touchLetter(26, MotionEvent.ACTION_DOWN);

      assertEquals("Zhao", topContact());
   }
}
