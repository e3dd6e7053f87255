/*
 * Tests the multiple-choice list dialog under Robolectric. It builds a host activity, fills the
 * dialog with three rows and two buttons, and shows it. It then clicks rows and checks which ones
 * the dialog reports as selected.
 */
package com.ixbenia.miguring.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.ixbenia.miguring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The app's list dialog, shown over a screen and tapped row by row. */
@RunWith(RobolectricTestRunner.class)
public class MiguDialogTest {

   @Test
   public void tapsInAMultipleChoiceListCheckAndUncheckRows() {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      MiguDialog dialog = new MiguDialog(activity, MiguDialog.DIALOG_TYPE_MUTIPLE);
      dialog.setListTextArray(new String[] {"彩铃", "振铃", "闹铃"});
      dialog.setButtonTextArray(new String[] {"确定", "取消"});
      dialog.showDialog();
      // Runs the tasks queued on the main looper, so the shown dialog's list is laid out before
      // its child views are read.
      shadowOf(Looper.getMainLooper()).idle();
      ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewDialog);
      // Trace: tapping 1 checks it, tapping 2 checks it, and tapping 1 again unchecks it, leaving
      // only {2}.
      for (int row : new int[] {1, 2, 1}) {
         // The row index serves as the child index, the position and the id, which assumes all
         // three rows are visible children in order.
         list.performItemClick(list.getChildAt(row), row, row);
      }
      assertEquals(Collections.singleton(2), dialog.getSelectedSet());
   }
}
