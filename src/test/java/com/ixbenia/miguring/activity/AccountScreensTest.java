/*
 * Drives the account screens as a user would, with Robolectric activities whose HTTP calls reach a
 * local ToneServer through the JVM-wide proxy properties. Each test first registers PHONE on the
 * register screen, reading the verification code the server issued with codeFor. It then works the
 * login, password reset, code login, upgrade, nickname, phone binding or logout screens. The
 * static AppConfig.userId and the UserProfile singleton carry the logged-in user from screen to
 * screen, so setUp resets both. Results are read from whether an activity is finishing, its result
 * code, the latest toast and the next intent it started.
 */
package com.ixbenia.miguring.activity;

import static com.ixbenia.miguring.activity.ScreenSteps.click;
import static com.ixbenia.miguring.activity.ScreenSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.myring.PhoneBindActivity;
import com.ixbenia.miguring.activity.myring.UserUpgradeActivity;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.net.LMNetworkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ToneServer;

/**
 * The account screens of the more tab against the server stand-in: register, log in, reset the password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * One number serves every test; each codeFor(PHONE) read comes after a screen's code button
	 * was clicked for this number.
	 */
	static final String PHONE = "13800138000";
	private ToneServer server;

	@Before
	public void setUp() throws Exception {
		// A fresh server per test; the proxy port is read from getPort after start(0), so these
		// steps must stay in this order.
		server = new ToneServer("stubs/server/catalogue.txt");
		server.start(0);
		// The standard http.proxyHost/http.proxyPort properties send the app's plain HTTP requests
		// to the server on this machine, whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Both values are static and outlive a test, so clearing them makes each test begin logged
		// out.
		AppConfig.userId = "";
		UserProfile.getInstance().setUserModel(new UserModel());
	}

	@After
	public void tearDown() throws Exception {
		// Lets the screens' last tasks end before the next test.
		ScreenSteps.settle();
		// The server stops only after settle has let the screens' work end; the proxy properties
		// are then removed so later test classes in the same JVM don't inherit them.
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Registers PHONE with the password through the register screen. */
	Activity register(String name, String password) throws Exception {
		Activity a = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		type(a, R.id.userregist_username_et, name);
		type(a, R.id.userregist_telephone_et, PHONE);
		// Asking for a code first makes the server issue one for PHONE, which codeFor then
		// supplies for the code field.
		click(a, R.id.userregist_getverycode_btn);
		type(a, R.id.userregist_verycode_et, server.codeFor(PHONE));
		type(a, R.id.userregist_password_et, password);
		type(a, R.id.userregist_passwordConfirm_et, password);
		// The returned activity is finishing only if the server accepted the registration.
		click(a, R.id.userregist_confirmRegist_btn);
		return a;
	}

	/**
	 * Fills the plain login screen and taps login; callers judge success by isFinishing and by the
	 * latest toast.
	 */
	Activity login(String name, String password) throws Exception {
		Activity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(a, R.id.userlogin_telephone_et, name);
		type(a, R.id.userlogin_password_et, password);
		click(a, R.id.userlogin_login_btn);
		return a;
	}

	@Test
	public void registerThenLogInWithThePassword() throws Exception {
		Activity reg = register("小铃铛", "secret1");
		// The latest toast is the assertion message, so a failed registration reports the server's
		// complaint.
		assertTrue(ShadowToast.getTextOfLatestToast(), reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

		// Registering may leave userId set; clearing it makes the next logins start logged out.
		AppConfig.userId = "";
		Activity wrong = login(PHONE, "wrong1");
		// A wrong password keeps the login screen open.
		assertTrue(!wrong.isFinishing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

		Activity ok = login(PHONE, "secret1");
		assertTrue(ShadowToast.getTextOfLatestToast(), ok.isFinishing());
		// AppConfig.userId is filled again only by the successful login.
		assertTrue(AppConfig.userId.length() > 0);
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() throws Exception {
		register("小铃铛", "secret1");
		// The reset screen follows the same order as registration: request a code, then type it,
		// then the new password twice.
		Activity a = Robolectric.buildActivity(UserResetPasswordActivity.class).setup().get();
		type(a, R.id.et_phone_number, PHONE);
		click(a, R.id.btn_get_veri_code);
		type(a, R.id.et_veri_code, server.codeFor(PHONE));
		type(a, R.id.et_new_password, "newpass1");
		type(a, R.id.et_password_confirm, "newpass1");
		click(a, R.id.btn_confirm);
		assertTrue(ShadowToast.getTextOfLatestToast(), a.isFinishing());

		// Only the new password is tried; a finishing screen shows it was accepted.
		assertTrue(login(PHONE, "newpass1").isFinishing());
	}

	@Test
	public void logInWithAVerificationCode() throws Exception {
		register("小铃铛", "secret1");
		Activity a = Robolectric.buildActivity(UserVerCodeLoginActivity.class).setup().get();
		type(a, R.id.user_verycode_login_inputtel_et, PHONE);
		click(a, R.id.user_verycode_login_getverycode_tv);
		// A wrong code first: the screen stays open and shows the server's message; the same
		// activity is then reused with the real code typed over it.
		type(a, R.id.user_verycode_login_inputverycode_et, "000000");
		click(a, R.id.user_verycode_login_btn);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.user_verycode_login_inputverycode_et, server.codeFor(PHONE));
		click(a, R.id.user_verycode_login_btn);
		assertTrue(ShadowToast.getTextOfLatestToast(), a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The code login stores the phone number in the UserProfile singleton.
		assertEquals(PHONE, UserProfile.getInstance().getUserModel().getPhoneNumber());
	}

	/** Logs in, then as the saved user, takes the upgrade offered, upgrades with a code from the next page. */
	@Test
	public void logInAsTheLastUserThenUpgrade() throws Exception {
		register("小铃铛", "secret1");
		// A first login on the new login screen leaves the user name behind.
		Activity first = Robolectric.buildActivity(NewUserLoginActivity.class).setup().get();
		type(first, R.id.newuserlogin_telephone_et, PHONE);
		type(first, R.id.newuserlogin_password_et, "secret1");
		click(first, R.id.newuserlogin_login_btn);
		((NewUserLoginActivity) first).onButtonClick(null, null, 1);
		assertTrue(first.isFinishing());
		// A fresh LastUserLoginActivity shows the phone number left by the previous login.
		LastUserLoginActivity last = Robolectric.buildActivity(LastUserLoginActivity.class).setup().get();
		assertEquals(PHONE, ((TextView) last.findViewById(R.id.lastuserlogin_telephone_tv)).getText().toString());
		type(last, R.id.lastuserlogin_password_et, "secret1");
		click(last, R.id.lastuserlogin_login_btn);
		assertEquals(PHONE, UserProfile.getInstance().getUserModel().getPhoneNumber());
		// Callback index 0 on this screen starts UserUpgradeActivity, checked through the recorded
		// intent.
		last.onButtonClick(null, null, 0);
		Intent next = shadowOf(last).getNextStartedActivity();
		assertEquals(UserUpgradeActivity.class.getName(), next.getComponent().getClassName());

		// The upgrade screen is built from that very intent so it receives its extras.
		Activity up = Robolectric.buildActivity(UserUpgradeActivity.class, next).setup().get();
		type(up, R.id.userregist_username_et, "铃铛");
		// A second number is entered here, and its code is later read from the server under that
		// number.
		type(up, R.id.userregist_telephone_et, "13900139000");
		type(up, R.id.userregist_password_et, "secret2");
		type(up, R.id.userregist_passwordConfirm_et, "secret2");
		click(up, R.id.userregist_confirmRegist_btn);
		Intent code = shadowOf(up).getNextStartedActivity();
		assertEquals(InputVerCodeActivity.class.getName(), code.getComponent().getClassName());
		// The code page is told the logged-in phone as userName, not the new number.
		assertEquals(PHONE, code.getStringExtra("userName"));

		Activity input = Robolectric.buildActivity(InputVerCodeActivity.class, code).setup().get();
		type(input, R.id.ver_code_et, server.codeFor("13900139000"));
		click(input, R.id.btn_submit);
		assertTrue(ShadowToast.getTextOfLatestToast(), input.isFinishing());
		// Separately built activities are not linked, so the code page's RESULT_OK is handed to
		// the upgrade screen by hand; that result makes it finish.
		shadowOf(up).receiveResult(code, Activity.RESULT_OK, null);
		assertTrue(up.isFinishing());
	}

	@Test
	public void changeTheNickname() throws Exception {
		register("小铃铛", "secret1");
		// LMNetworkService.login is called directly to log in without a screen, so the nickname
		// screen opens with the registered user's data.
		new LMNetworkService(RuntimeEnvironment.getApplication()).login(PHONE, "secret1", "帐号密码", null);
		Activity a = Robolectric.buildActivity(UserResetNicknameActivity.class).setup().get();
		// The field is prefilled with the name given at registration.
		assertEquals("小铃铛", ((EditText) a.findViewById(R.id.etNickname)).getText().toString());
		type(a, R.id.etNickname, "大铃铛");
		click(a, R.id.btn_confirm);
		assertTrue(ShadowToast.getTextOfLatestToast(), a.isFinishing());
		// Confirming also updates the nickname held by the UserProfile singleton.
		assertEquals("大铃铛", UserProfile.getInstance().getUserModel().getNickName());
	}

	/** My ring's account screen, and the nickname screen through it. */
	@Test
	public void myRingAccountScreenOpensTheNicknameScreen() throws Exception {
		register("小铃铛", "secret1");
		new LMNetworkService(RuntimeEnvironment.getApplication()).login(PHONE, "secret1", "帐号密码", null);
		// This is the myring package's UserAccountInfoActivity, not the one of this package used
		// in seeTheAccountAndLogOut.
		Activity info = Robolectric.buildActivity(com.ixbenia.miguring.activity.myring.UserAccountInfoActivity.class)
				.setup().get();
		click(info, R.id.useraccountnamelayout);
		assertEquals(UserResetNicknameActivity.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bindAPhoneNumber() throws Exception {
		register("小铃铛", "secret1");
		new LMNetworkService(RuntimeEnvironment.getApplication()).login(PHONE, "secret1", "帐号密码", null);
		Activity a = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
		// The bind screen reuses the code-login screen's view ids.
		type(a, R.id.user_verycode_login_inputtel_et, PHONE);
		click(a, R.id.user_verycode_login_getverycode_tv);
		type(a, R.id.user_verycode_login_inputverycode_et, server.codeFor(PHONE));
		click(a, R.id.user_verycode_login_btn);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	/** The more tab: log in, open my account, log out. */
	@Test
	public void seeTheAccountAndLogOut() throws Exception {
		register("小铃铛", "secret1");
		AppConfig.userId = "";
		// With userId empty the more tab labels the button for login, and tapping it opens
		// UserLoginActivity rather than logging out.
		MoreInfoMainActivity more = Robolectric.buildActivity(MoreInfoMainActivity.class).setup().get();
		Button logout = (Button) more.findViewById(R.id.more_logoutBtn);
		assertEquals("登录", logout.getText().toString());
		logout.performClick();
		Intent loginIntent = shadowOf(more).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		// login() works on its own screen; the intent started by the more tab is only checked,
		// never used.
		login(PHONE, "secret1");

		// A new more-tab activity is built so it reads the logged-in state when created.
		more = Robolectric.buildActivity(MoreInfoMainActivity.class).setup().get();
		logout = (Button) more.findViewById(R.id.more_logoutBtn);
		assertEquals("注销", logout.getText().toString());
		click(more, R.id.more_myAccountLay);
		Intent account = shadowOf(more).getNextStartedActivity();
		// The account screen is built from the intent the account row started, so it gets that
		// intent's extras.
		Activity info = Robolectric.buildActivity(UserAccountInfoActivity.class, account).setup().get();
		assertEquals(PHONE, ((TextView) info.findViewById(R.id.tvUserPhoneNumber)).getText().toString());

		// Tapping the same button now logs out; the label of the button held from this activity
		// changes in place and userId is emptied.
		click(more, R.id.more_logoutBtn);
		assertEquals("已注销", ShadowToast.getTextOfLatestToast());
		assertEquals("登录", logout.getText().toString());
		assertEquals("", AppConfig.userId);
	}
}
