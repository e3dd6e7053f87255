/*
 * Runs LMNetworkService's request methods against a local ToneServer loaded from a catalogue file
 * and checks the status strings and parsed Bundles that come back. The areas covered are
 * registration and login, charts, chart paging, keyword search, tone detail, ordering and deleting
 * tones, and a failed or silent server. Each test gets a new server and service, so the server's
 * users and owned tones start empty. The server also exposes the validation code it issued, plus
 * switches for failing or delaying its next answers.
 */
package com.ixbenia.miguring.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.ixbenia.miguring.exception.NetException;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ResponseHeaderModel;
import com.ixbenia.miguring.model.UserProfile;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ToneServer;

/**
 * LMNetworkService's job methods against the server stand-in, reached through the JVM's HTTP proxy
 * setting while the code keeps its own http://api.example/... URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class ToneServerJobsTest {
	private static final String PHONE = "13800138000";
	private ToneServer server;
	private LMNetworkService service;

	@Before
	public void setUp() throws Exception {
		server = new ToneServer("stubs/server/catalogue.txt");
		// Port 0 lets the system choose a free port; getPort reports it for the proxy setting.
		server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		service = new LMNetworkService(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
		// Cleared so later tests do not route requests to the port of a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * The validation code must be requested first: server.codeFor only has a code for the phone
	 * after getValidateCode.
	 */
	private void registerAndLogin() throws Exception {
		assertEquals("1910000", service.getValidateCode(PHONE, "1").getString("status"));
		assertEquals("1900000", service.regist("小铃", "secret1", PHONE, server.codeFor(PHONE)).getString("status"));
		assertEquals("1920000", service.login(PHONE, "secret1", "1", "").getString("status"));
	}

	@Test
	public void registerThenLoginChecksThePassword() throws Exception {
		// A registration with a code the server never issued is rejected with its own status,
		// before any code has been requested.
		assertEquals("1900002", service.regist("小铃", "secret1", PHONE, "000000").getString("status"));
		service.getValidateCode(PHONE, "1");
		assertEquals("1900000", service.regist("小铃", "secret1", PHONE, server.codeFor(PHONE)).getString("status"));

		assertEquals("1920001", service.login(PHONE, "wrong", "1", "").getString("status"));
		// Logging in with the nickname instead of the phone succeeds too. It fills UserProfile's
		// user model with the phone and a nonempty valid id.
		Bundle ok = service.login("小铃", "secret1", "1", "");
		assertEquals("1920000", ok.getString("status"));
		assertEquals(PHONE, UserProfile.getInstance().getUserModel().getPhoneNumber());
		assertFalse(UserProfile.getInstance().getUserModel().getValidId().isEmpty());
	}

	@Test
	public void chartsListTheCatalogueCharts() throws Exception {
		// queryTheCharts returns the raw answer; analyseChartsData turns it into a Bundle with a
		// header model and the chart list.
		Bundle charts = new LMNetworkJsonAnalyse().analyseChartsData(service.queryTheCharts(UserProfile.getInstance().getUserModel()));
		assertEquals("2051201", ((ResponseHeaderModel) charts.getParcelable("responseHeader")).getStatus());
		ArrayList<ADModel> list = charts.getParcelableArrayList("theChartsList");
		assertEquals(6, list.size());
		assertEquals("新歌榜", list.get(0).getChartName());
	}

	@Test
	public void chartDetailPagesThroughTheChart() throws Exception {
		Bundle detail = service.showChartDetail("热歌榜", 0, false, false, "");
		assertEquals("2000001", detail.getString("status"));
		assertEquals("本周试听最多的彩铃", detail.getString("chartDesc"));
		ArrayList<ColorRingModel> tones = detail.getParcelableArrayList("resultList");
		assertEquals(8, tones.size());
		assertEquals("青花瓷", tones.get(0).getToneName());

		// A second argument of 8 starts past the chart's eight tones, and the result has no list
		// at all (null rather than empty).
		assertNull(service.showChartDetail("热歌榜", 8, false, false, "").getParcelableArrayList("resultList"));
		assertEquals("2000002", service.showChartDetail("没有这个榜", 0, false, false, "").getString("status"));
	}

	@Test
	public void searchFiltersTheCatalogue() throws Exception {
		Bundle hits = service.keywordSearch("周杰伦", 1, 10);
		assertEquals("7000000", hits.getString("status"));
		ArrayList<ColorRingModel> tones = hits.getParcelableArrayList("resultList");
		assertEquals(4, tones.size());
		for (ColorRingModel tone : tones) {
			assertEquals("周杰伦", tone.getSingerName());
		}
		// With a page size of 3, the four hits need ceil(4 / 3) = 2 pages.
		assertEquals("2", service.keywordSearch("周杰伦", 1, 3).getString("pages"));
		assertEquals("7000001", service.keywordSearch("没有这首歌", 1, 10).getString("status"));
	}

	@Test
	public void toneDetailDescribesOneTone() throws Exception {
		// Only the tone id is set; the other arguments are false, null or empty.
		Bundle detail = service.showToneDetail(false, "600907000012", null, null, false, "", "", "");
		assertEquals("3000009", detail.getString("status"));
		ColorRingModel tone = detail.getParcelable("result");
		assertEquals("月亮代表我的心", tone.getToneName());
		assertEquals(100, tone.getCrbtPrice());

		assertEquals("3200009", service.showToneDetail(false, "999", null, null, false, "", "", "").getString("status"));
	}

	@Test
	public void orderAndDeleteChangeMyTones() throws Exception {
		// Before login the query is refused. After login, the same query reports an empty list
		// with a different status.
		assertEquals("1100001", service.queryMyTones(false).getString("status"));
		registerAndLogin();
		assertEquals("3000001", service.queryMyTones(false).getString("status"));

		// The true argument puts the ordered tone in the play list, which the isInPlayList check
		// below confirms.
		Bundle order = service.orderTone("600907000007", "GENERALTONE", "", "", "", "成都", "赵雷", true, 0, "0");
		assertEquals("3000014", order.getString("status"));
		assertTrue(order.getString("transId").length() > 0);

		Bundle mine = service.queryMyTones(false);
		assertEquals("3000000", mine.getString("status"));
		ArrayList<ColorRingModel> tones = mine.getParcelableArrayList("resultList");
		assertEquals(1, tones.size());
		assertEquals("成都", tones.get(0).getToneName());
		assertTrue(tones.get(0).isInPlayList());

		assertEquals("3000004", service.deleteTones("600907000007", "GENERALTONE").getString("status"));
		assertEquals("3000001", service.queryMyTones(false).getString("status"));
		// Deleting a tone that is no longer owned gives a status distinct from the successful
		// delete.
		assertEquals("3100004", service.deleteTones("600907000007", "GENERALTONE").getString("status"));
	}

	@Test
	public void serverErrorBecomesInvalidResponse() throws Exception {
		// failNext applies to the next answer only, as the successful retry after the catch shows.
		server.failNext = 500;
		try {
			service.keywordSearch("十年", 1, 10);
			fail("a 500 answer must throw");
		} catch (NetException e) {
			assertEquals(NetException.INVALID_RESPONSE, e.getCode());
		}
		assertEquals("7000000", service.keywordSearch("十年", 1, 10).getString("status"));
	}

	@Test
	public void slowServerTimesOut() throws Exception {
		// The delay must outlast the service's timeout for the call to fail, so this test takes at
		// least that timeout to run.
		server.delayMillis = 40000;
		try {
			service.showToneDetail(false, "600907000001", null, null, false, "", "", "");
			fail("a silent server must time out");
		} catch (NetException e) {
			assertEquals(NetException.CONNECT_TIMEOUT, e.getCode());
		}
	}
}
