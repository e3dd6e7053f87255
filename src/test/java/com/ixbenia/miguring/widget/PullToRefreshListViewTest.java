/*
 * Fills a PullToRefreshListView with 30 text rows and drags it with synthetic touches, checking
 * its state constants and refresh-listener calls after long, repeated, short and cancelled pulls.
 * Each touch is followed by one looper pass. After a gesture the helper keeps draining the main
 * looper for 800 ms of wall time, so header animations finish before the state is read.
 */
package com.ixbenia.miguring.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
   private PullToRefreshListView list;
   /**
    * Counts onRefresh calls; JUnit makes a new instance for each test, so it starts at 0 in every
    * test.
    */
   private int refreshes;

   @Before
   public void setUp() {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      list = new PullToRefreshListView(activity);
      String[] rows = new String[30];
      for (int i = 0; i < rows.length; i++) {
         rows[i] = "铃声" + i;
      }
      list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
      activity.setContentView(list);
      idle(0);
   }

   /**
    * Each pass moves the looper's clock 20 ms and sleeps 5 ms of real time, until millis of wall
    * time have passed. The body runs before the check, so idle(0) is exactly one pass. idle(800)
    * is at most about 160 passes, up to roughly 3.2 s of looper time.
    */
   private void idle(long millis) {
      long end = System.currentTimeMillis() + millis;
      do {
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
         try {
            Thread.sleep(5);
         } catch (InterruptedException e) {
            throw new RuntimeException(e);
         }
      } while (System.currentTimeMillis() < end);
   }

   private void touch(int action, float y) {
      long now = SystemClock.uptimeMillis();
      MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
      list.dispatchTouchEvent(event);
      event.recycle();
      idle(0);
   }

   /** Drags from the top by the given distance and releases, letting animations finish. */
   private void pull(int distance) {
      touch(MotionEvent.ACTION_DOWN, 10);
      // A halfway move and then a full one, so the list sees a drag in two steps. pull(900) moves
      // from y 10 to 460 and then to 910.
      touch(MotionEvent.ACTION_MOVE, 10 + distance / 2);
      touch(MotionEvent.ACTION_MOVE, 10 + distance);
      touch(MotionEvent.ACTION_UP, 10 + distance);
      idle(800);
   }

   @Test
   public void longPullRefreshesOnceAndCompletesBackToDone() {
      list.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
         @Override
         public void onRefresh() {
            refreshes++;
         }
      });

      pull(900);

      // After a long release the list is expected to stay in REFRESHING, having called onRefresh
      // exactly once, until onRefreshComplete is called.
      assertEquals(PullToRefreshListView.REFRESHING, list.getState());
      assertEquals(1, refreshes);

      // A second pull while refreshing neither restarts nor repeats the refresh.
      pull(900);
      assertEquals(1, refreshes);

      // Only this call is expected to take the list back to DONE; the 800 ms idle lets the header
      // close first.
      list.onRefreshComplete();
      idle(800);
      assertEquals(PullToRefreshListView.DONE, list.getState());
   }

   @Test
   public void pullDoesNothingUntilAListenerIsSet() {
      // With no listener set, even a 900 px pull is expected to leave the list in DONE.
      pull(900);

      assertEquals(PullToRefreshListView.DONE, list.getState());
   }

   @Test
   public void shortPullSnapsBackWithoutRefreshing() {
      list.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
         @Override
         public void onRefresh() {
            refreshes++;
         }
      });

      // Finger travel is divided by 3 and doubled: 6 px moves the header by 4 px.
      pull(6);

      // The 4 px header move is expected to fall short of what a refresh needs, so the header
      // snaps back to DONE and onRefresh is not called.
      assertEquals(PullToRefreshListView.DONE, list.getState());
      assertEquals(0, refreshes);
   }

   @Test
   public void cancelledPullSnapsBackWithoutRefreshing() {
      list.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
         @Override
         public void onRefresh() {
            refreshes++;
         }
      });

      // The gesture is taken away mid-pull, as a parent that intercepts it does.
      touch(MotionEvent.ACTION_DOWN, 10);
      // The same 450 px and 900 px moves as pull(900), but the gesture ends with ACTION_CANCEL
      // instead of ACTION_UP; a cancel is expected never to start a refresh.
      touch(MotionEvent.ACTION_MOVE, 460);
      touch(MotionEvent.ACTION_MOVE, 910);
      touch(MotionEvent.ACTION_CANCEL, 910);
      idle(800);

      assertEquals(PullToRefreshListView.DONE, list.getState());
      assertEquals(0, refreshes);
   }
}
