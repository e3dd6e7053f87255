/*
 * Gives the screen tests their shared steps. settle alternates running the main looper with real
 * sleeps, so worker threads can finish their server calls and post results back to the main
 * thread. texts flattens the visible text of a view tree for one-line comparisons. loggedInOwning
 * sets up a registered, logged-in user with ordered tones, and needs the server started and the
 * proxy properties set first.
 */
package com.ixbenia.miguring.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.network.ToneServerClient;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.ToneServer;

/** Steps the screen tests share: type into a field, click, let the screen's tasks talk to the server. */
public final class ScreenSteps {
	private ScreenSteps() {
	}

	/** Runs the main looper while the screen's background tasks talk to the server. */
	static void settle() throws InterruptedException {
		// 20 rounds of 100 ms of looper time and 50 ms of real sleep give 2 s of scheduled
		// main-thread work and about 1 s of wall time for worker threads.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** Runs the main looper until done holds, for at most 10 s. */
	public static void settle(BooleanSupplier done) throws InterruptedException {
		// At least one round runs even when done already holds; the deadline is measured on the
		// wall clock, so it bounds real time, not looper time.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		} while (!done.getAsBoolean() && System.currentTimeMillis() < end);
	}

	/** The visible texts of a view tree, one a line. */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// A view that is not visible contributes nothing and its children are never visited.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// Buttons and other TextView subclasses add their text too, and each text ends with a
			// newline, which is why callers compare against strings ending in a newline.
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static final String PHONE = "13800138000";

	/** A user of PHONE registered at the server, logged in through the program's login call, owning the tones. */
	public static ToneServerClient loggedInOwning(ToneServer server, String... toneIds) throws Exception {
		LMNetworkService service = new LMNetworkService(RuntimeEnvironment.getApplication());
		service.getValidateCode(PHONE, "1");
		service.regist("小铃", "secret1", PHONE, server.codeFor(PHONE));
		// A separate client logs in after the service registers, and each given tone id is ordered
		// through that client as GENERALTONE.
		ToneServerClient client = new ToneServerClient();
		assertEquals("1920000", client.login(PHONE, "secret1", "", "").getString("status"));
		for (String id : toneIds) {
			client.orderTone(id, "GENERALTONE", "", "", "");
		}
		return client;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) throws InterruptedException {
		a.findViewById(id).performClick();
		settle();
	}
}
