package com.ixbenia.miguring.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

/** Steps the screen tests share: type into a field, click, let the screen's tasks talk to the server. */
final class ScreenSteps {
	private ScreenSteps() {
	}

	/** Runs the main looper while the screen's background tasks talk to the server. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) throws InterruptedException {
		a.findViewById(id).performClick();
		settle();
	}
}
