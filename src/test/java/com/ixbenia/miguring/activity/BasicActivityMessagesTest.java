package com.ixbenia.miguring.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MsgCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The common messages a task posts to a screen's handler, as BasicAsyncTask and
 * BaseServiceTask build them, go through BasicActivityHandler and BasicActivity to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicActivityMessagesTest {

	private UserResetNicknameActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(UserResetNicknameActivity.class).setup().get();
	}

	private void post(int what, Bundle data) {
		Message msg = activity.mHandler.obtainMessage(what);
		msg.setData(data);
		msg.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ProgressDialog showProgress() {
		activity.showProgressDialog(activity, null, "...", true);
		ProgressDialog dialog = activity.getProgressDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** A network failure closes the progress and tells the user, as the screen's doExceptionIO does. */
	@Test
	public void connectErrorClosesProgressAndShowsTip() {
		ProgressDialog dialog = showProgress();
		Bundle data = new Bundle();
		data.putInt("what", MsgCode.EXCEPTION_IO);
		post(MsgCode.EXCEPTION_IO, data);

		assertFalse(dialog.isShowing());
		assertEquals(activity.getString(R.string.tip_connect_io_exception), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timeoutClosesProgressAndShowsTip() {
		ProgressDialog dialog = showProgress();
		Bundle data = new Bundle();
		data.putInt("what", MsgCode.EXCEPTION_NET);
		post(MsgCode.EXCEPTION_NET, data);

		assertFalse(dialog.isShowing());
		assertEquals(activity.getString(R.string.tip_connect_out_of_time), ShadowToast.getTextOfLatestToast());
	}

	/** The progress message closes the shared dialog; the next one is built anew. */
	@Test
	public void progressMessageClosesDialog() {
		ProgressDialog dialog = showProgress();
		post(1001, new Bundle());

		assertFalse(dialog.isShowing());
		assertNull(activity.getProgressDialog());
	}

	/** Status 1100001 marks the token expired, forgets the user and opens the login screen again. */
	@Test
	public void expiredTokenOpensLoginAgain() {
		ProgressDialog dialog = showProgress();
		AppConfig.userId = "u1";
		ModelManager.getInstance();
		ModelManager.clearData();
		Bundle data = new Bundle();
		data.putString("status", "1100001");
		post(26, data);

		assertFalse(dialog.isShowing());
		assertEquals("", AppConfig.userId);
		assertTrue(ModelManager.getInstance().isLoggedIn());
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(12, next.requestCode);
		assertEquals(UserLoginActivity.class.getName(), next.intent.getComponent().getClassName());
		assertTrue(next.intent.getBooleanExtra("isReLogin", false));
	}

	/** The profile's re-login opens the login screen over the given screen, marked as re-login. */
	@Test
	public void profileReLoginOpensLoginAgain() {
		UserProfile.getInstance().gotoReLogin(activity);

		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(12, next.requestCode);
		assertEquals(UserLoginActivity.class.getName(), next.intent.getComponent().getClassName());
		assertTrue(next.intent.getBooleanExtra("isReLogin", false));
	}
}
