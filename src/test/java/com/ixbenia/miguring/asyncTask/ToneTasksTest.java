/*
 * Runs the app's background tasks against a local ToneServer loaded from a catalogue file and
 * checks the message each task posts back. The server is reached through the JVM's HTTP proxy
 * properties. setUp starts the server and a main-looper handler that records a copy of each
 * delivered message. run executes one task, waits for it, drains the main looper and expects
 * exactly one message. Some tests first log in through LMNetworkService so that later calls act
 * for a user, and a few swap in a JDK HttpServer to shape one answer or inspect one request.
 */
package com.ixbenia.miguring.asyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.sync.LikeSyncHelper;
import com.ixbenia.miguring.task.ListenDownloadTask;
import com.ixbenia.miguring.task.TypedQueryTask;
import com.ixbenia.miguring.util.CipherUtils;
import com.ixbenia.miguring.util.KeyDeriver;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.PayStatus;
import com.ixbenia.miguring.util.RingtoneUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.ToneServer;

/**
 * The screens' tasks against the server stand-in: each posts its reply to the caller's handler
 * under the caller's message code.
 */
@RunWith(RobolectricTestRunner.class)
public class ToneTasksTest {
	/**
	 * Phone number used for the code requests, registration, login and passport upgrade below.
	 */
	private static final String PHONE = "13800138000";
	private ToneServer server;
	/**
	 * Copies of the delivered messages, in delivery order; run clears the list before each task.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		server = new ToneServer("stubs/server/catalogue.txt");
		// Port 0 lets the server take a free port; the proxy properties below then send plain HTTP
		// requests for any host to it.
		server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A Message is recycled after handleMessage returns, so keeping msg itself would
				// leave its fields reset; a copy keeps what and data readable.
				Message copy = new Message();
				copy.copyFrom(msg);
				messages.add(copy);
			}
		};
	}

	@After
	public void tearDown() {
		// Clearing the proxy properties keeps later tests from sending requests to a stopped port.
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the task to its end and returns the one message it posted. */
	private <P> Message run(AsyncTask<P, ?, ?> task, P... params) throws Exception {
		messages.clear();
		// get() waits only for the background work; messages posted to the main looper stay queued
		// until it is idled on the next line.
		task.execute(params).get();
		ShadowLooper.idleMainLooper();
		// Each task under test must post exactly one message; a second or missing reply fails
		// here.
		assertEquals(1, messages.size());
		return messages.get(0);
	}

	private void login() throws Exception {
		LMNetworkService service = new LMNetworkService(RuntimeEnvironment.getApplication());
		service.getValidateCode(PHONE, "1");
		// Registration needs the code the server issued to PHONE on the previous call, so
		// getValidateCode must come first.
		service.regist("小铃", "secret1", PHONE, server.codeFor(PHONE));
		assertEquals("1920000", service.login(PHONE, "secret1", "1", "").getString("status"));
	}

	@Test
	public void toneDetailReachesTheListScreen() throws Exception {
		ShowToneDetailAsyncTask task = new ShowToneDetailAsyncTask(RuntimeEnvironment.getApplication(), true, handler);
		task.setMenuName("榜单", null);
		// The task's response goes to the handler under code 22, with the status and a
		// ColorRingModel in the data.
		Message msg = run(task, "600907000012", "", null, "3");
		assertEquals(22, msg.what);
		assertEquals("3000009", msg.getData().getString("status"));
		assertEquals("月亮代表我的心", ((ColorRingModel) msg.getData().getParcelable("result")).getToneName());

		// failNext makes the server answer the next request with HTTP 500; the same task then
		// posts code 2 instead of 22.
		server.failNext = 500;
		msg = run(new ShowToneDetailAsyncTask(RuntimeEnvironment.getApplication(), true, handler), "600907000012", "", null, "3");
		assertEquals(2, msg.what);
	}

	@Test
	public void tongVoteCountsOnlyCatalogueTones() throws Exception {
		Message msg = run(new TongVotingAsyncTask(RuntimeEnvironment.getApplication(), handler, "600907000012", "合唱榜"), "600907000012");
		assertEquals(89, msg.what);
		assertEquals("9110121", msg.getData().getString("status"));

		// An id the catalogue lacks still posts code 89, but with a different status from the
		// listed tone.
		msg = run(new TongVotingAsyncTask(RuntimeEnvironment.getApplication(), handler, "none", "合唱榜"), "none");
		assertEquals(89, msg.what);
		assertEquals("9110122", msg.getData().getString("status"));
	}

	@Test
	public void monthlySubscriptionsNeedALoginAndStayUnpaid() throws Exception {
		// Without a login, the server answers with status 1100001.
		Message msg = run(new SubscribeCrbtMonthlyAsyncTask(handler, RuntimeEnvironment.getApplication()), "", "");
		assertEquals(86, msg.what);
		assertEquals("1100001", msg.getData().getString("status"));

		login();
		// nothing is paid: the order is refused, and the next login finds the service closed
		msg = run(new SubscribeCrbtMonthlyAsyncTask(handler, RuntimeEnvironment.getApplication()), "", "");
		assertEquals("未支付", msg.getData().getString("desc"));
		assertNotEquals(PayStatus.PAY_RESULT_SUCCESS, msg.getData().getString("status"));
		// Logging in again re-reads the account, which must still show the monthly service as
		// closed.
		login();
		assertFalse(UserProfile.getInstance().getUserModel().isOpenCRBTMonthly());
		msg = run(new SubDIYMonthlyAsyncTask(RuntimeEnvironment.getApplication(), handler, "", ""), "");
		assertEquals(60, msg.what);
		assertEquals("未支付", msg.getData().getString("desc"));
		msg = run(new UnsubDIYMonthlyAsyncTask(RuntimeEnvironment.getApplication(), handler, "", ""), "");
		assertEquals(61, msg.what);
		assertEquals("8000600", msg.getData().getString("status"));
	}

	/** A preview learns the tone's length from a HEAD request, fetches it all and ends. */
	@Test
	public void previewFetchesTheWholeToneAndEnds() throws Exception {
		String url = "http://api.example/clt_server/file/600907000001.wav";
		// The listen URL and buffer length are static fields shared with the player, so they are
		// reset before the task reads them.
		Constants.mCurListenUrl = url;
		Constants.lastBufferLength = 0;
		ListenToneAsyncTask task = new ListenToneAsyncTask(RuntimeEnvironment.getApplication(), url);
		task.setHandler(handler);
		try {
			// The ten-second bound turns a stalled download into a failure instead of a hung test.
			task.execute().get(10, TimeUnit.SECONDS);
		} finally {
			// a preview that never ends would hold up the tasks after it, as the player's stop does
			task.stopDownload();
		}
		ShadowLooper.idleMainLooper();
		// The preview may post several progress messages; only the last one is checked, and it
		// must carry code 45.
		assertEquals(45, messages.get(messages.size() - 1).what);
		// 8044 bytes is the full length of the served tone, so a partial download fails here.
		assertEquals(8044, new File(MiguRingUtils.getListenPath() + "data.wav").length());
	}

	/** A preview download whose transfer fails after the first answer reports the failure. */
	@Test
	public void listenDownloadReportsABrokenTransfer() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// An array holds the request count because the lambda can only capture an effectively
		// final variable.
		final int[] asked = { 0 };
		// the first request learns the length; the transfer's own request then fails
		http.createContext("/", ex -> {
			// Request 0 gets 200 and every later request gets 500, each with an 8044-byte body.
			ex.sendResponseHeaders(asked[0]++ == 0 ? 200 : 500, 8044);
			ex.getResponseBody().write(new byte[8044]);
			ex.close();
		});
		http.start();
		// The listen directory must exist before the task writes into it.
		new File(RingtoneUtil.getListenDir()).mkdirs();
		try {
			Bundle result = (Bundle) new ListenDownloadTask(RuntimeEnvironment.getApplication(),
					"http://127.0.0.1:" + http.getAddress().getPort() + "/600907000001.wav").execute().get(10, TimeUnit.SECONDS);
			assertFalse(result.getBoolean("download_result"));
		} finally {
			http.stop(0);
		}
	}

	/** On a cmwap access point the wind-vane page is asked for with isCmwap="true". */
	@Test
	public void windVanePageNamesTheCmwapAccessPoint() throws Exception {
		NetworkInfo apn = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED);
		// newInstance leaves the type name unset, so it is filled in by reflection for code that
		// reads getTypeName.
		ReflectionHelpers.setField(apn, "mTypeName", "MOBILE");
		// The extra info carries the access point name that the client checks for cmwap.
		apn.setExtraInfo("cmwap");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(apn);
		// a proxy that keeps the request and answers an empty page, both enciphered as the client does
		final StringBuilder request = new StringBuilder();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			try {
				// The key comes from the same fixed string and the request's seed header that the
				// client uses, so both ends agree on it.
				String key = KeyDeriver.deriveKey("KEY_PLACEHOLDER", ex.getRequestHeaders().getFirst("seed"));
				request.append(CipherUtils.decrypt(new String(ex.getRequestBody().readAllBytes(), "UTF-8").trim(), key, "utf-8"));
				byte[] out = CipherUtils.encrypt("<response status=\"4000007\" desc=\"\"/>", key, "utf-8").getBytes("UTF-8");
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
			} catch (Exception e) {
				// Length -1 sends the 500 with no body.
				ex.sendResponseHeaders(500, -1);
			}
			ex.close();
		});
		http.start();
		// Only the port is replaced; the proxy host is already loopback, and tearDown clears both
		// properties.
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		try {
			assertEquals(4014, run(new TypedQueryTask(handler, RuntimeEnvironment.getApplication()), 0).what);
			// The decrypted request is the assertion message, so a failure shows what was actually
			// sent.
			assertTrue(request.toString(), request.toString().contains("isCmwap=\"true\""));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void nicknameChangeReachesTheServer() throws Exception {
		// Without a login, the nickname change is refused with status 1100001 under code 34.
		Message msg = run(new UpdateUserInfoAsyncTask(RuntimeEnvironment.getApplication(), handler), "小铃铛", "");
		assertEquals(34, msg.what);
		assertEquals("1100001", msg.getData().getString("status"));

		login();
		msg = run(new UpdateUserInfoAsyncTask(RuntimeEnvironment.getApplication(), handler), "小铃铛", "");
		assertEquals(34, msg.what);
		assertEquals("1320", msg.getData().getString("status"));
	}

	@Test
	public void passportUpgradeChecksTheCode() throws Exception {
		// A code is issued first, so "000000" is tried as a wrong code and not as a missing one.
		new LMNetworkService(RuntimeEnvironment.getApplication()).getValidateCode(PHONE, "1");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNumber", PHONE);
		params.put("userName", "xiaoling");
		params.put("nickName", "小铃");
		params.put("password", "secret1");
		params.put("verifyCode", "000000");
		Message msg = run(new servicePassportUpgradeAsyncTask(RuntimeEnvironment.getApplication(), handler), params);
		assertEquals(159, msg.what);
		assertEquals("1900002", msg.getData().getString("status"));

		// The code the server really issued makes the upgrade pass and stores PHONE in the user
		// profile.
		params.put("verifyCode", server.codeFor(PHONE));
		msg = run(new servicePassportUpgradeAsyncTask(RuntimeEnvironment.getApplication(), handler), params);
		assertEquals("9110129", msg.getData().getString("status"));
		assertEquals(PHONE, UserProfile.getInstance().getUserModel().getPhoneNumber());
	}

	@Test
	public void likeSyncReportsTheServerAnswer() throws Exception {
		login(); // the likes are the logged-in user's
		List<String[]> likes = new ArrayList<String[]>();
		likes.add(new String[] { "13900139000", "faceId01", "1700000000000" });
		LikeSyncHelper helper = new LikeSyncHelper(RuntimeEnvironment.getApplication());
		server.failNext = 500;
		// With the request failing, syncLikes returns null instead of a result.
		assertNull(helper.syncLikes(RuntimeEnvironment.getApplication(), likes));
		// failNext covers only one request, so the retry reaches the server and returns its
		// status.
		assertEquals("7200000", helper.syncLikes(RuntimeEnvironment.getApplication(), likes).getString("status"));
	}
}
