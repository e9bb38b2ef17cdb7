/*
 * Robolectric job tests that launch the app through host and drive its account screens as a user
 * would, against the server's data: splash and welcome pages, login, registration and password
 * reset. Each test launches the app itself, then polls host.runUntil for the expected top activity
 * or server state before asserting. The helpers read the session's user, find a visible view by
 * its text, and count the login tasks the server has recorded.
 */
package com.th.th_kgc_remotecontrol;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.th.host.BackendServer;
import com.th.host.Host;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, welcome pages, log in, register, forgotten password. */
public class AccountJobsTest extends AppJobs {
	/**
	 * The app's private data directory on the device, and the ad picture the splash saves under
	 * it.
	 */
	static final String APP = "/data/data/com.th.th_kgc_remotecontrol/", AD = APP + "guanggao/start.png";

	Th_Application session() {
		return (Th_Application) host.app;
	}

	/** The splash's picture: the saved ad's file when it shows that file's picture, or "placeholder". */
	static String shownAd(Activity logo) {
		Drawable d = ((ImageView) logo.findViewById(R.id.logo_image)).getDrawable();
		Bitmap saved = BitmapFactory.decodeFile(AD);
		// A drawable made from head_guangkao is the placeholder. Otherwise the top-left pixel of
		// the shown bitmap is compared with the saved file's, and "?" covers a missing file or a
		// mismatch.
		return shadowOf(d).getCreatedFromResId() == R.drawable.head_guangkao ? "placeholder"
				: saved != null && ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == saved.getPixel(0, 0) ? AD : "?";
	}

	/** The shown view with this text (clicked by the user). */
	static View shown(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any view whose text contains the given text, ignoring case, so
		// the first one currently shown is taken.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("not shown: " + text);
	}

	int logins(String uid) {
		int n = 0;
		// Reads tasks under the server's monitor, the same lock the tests take before changing
		// server accounts.
		synchronized (server) {
			for (JsonObject t : server.tasks) {
				// A task counts only when both its UID and an actioncode of "login" match.
				n += t.get("UID").getAsString().equals(uid) && t.get("actioncode").getAsString().equals("login") ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void splashPreparesThenShowsWelcomeOnFirstRun() throws Exception {
		File ad = new File(AD), names = new File(APP + "BlueName/BlueTooName.txt");
		// The expected picture depends on whether an earlier run saved an ad before this launch;
		// the time stamp shows whether the name list is written again.
		String expected = ad.exists() ? ad.getPath() : "placeholder";
		long written = names.lastModified();
		// One-element arrays serve as holders the lambdas can write to.
		String[] shown = { null };
		host.launchApp();
		// Samples the splash's picture on every poll while it is on top, keeping the last one
		// seen, until the welcome screen replaces it.
		assertTrue(host.runUntil(() -> {
			if (host.top() instanceof Th_LogoActivity) {
				shown[0] = shownAd(host.top());
			}
			return host.top() instanceof Th_WelcomeAcivity;
		}, 20000));
		assertEquals(expected, shown[0]);
		assertTrue(ad.exists());
		assertTrue(session().isudpataversion);
		assertTrue(names.lastModified() > written);
		assertTrue(Files.readAllLines(names.toPath()).containsAll(Arrays.asList("KGC-M3", "KGC-M3B")));
		assertTrue(host.app.getDatabasePath("th_db.db").exists());
	}

	@Test
	public void splashGoesOnWhenNoAdIsSet() {
		JsonObject ads = server.data().getAsJsonObject("ads");
		JsonElement ad = ads.get("首页广告");
		// A JSON null for the home-page ad entry; the finally block puts the old entry back so
		// later tests see the usual data.
		ads.add("首页广告", JsonNull.INSTANCE);
		try {
			host.launchApp();
			assertTrue(host.runUntil(() -> host.top() instanceof Th_WelcomeAcivity, 20000));
		} finally {
			ads.add("首页广告", ad);
		}
	}

	@Test
	public void welcomePagesOnceThenLogin() {
		host.launchApp();
		assertTrue(host.runUntil(() -> host.top() instanceof Th_WelcomeAcivity, 20000));
		Th_WelcomeAcivity welcome = host.top(Th_WelcomeAcivity.class);
		assertTrue(Host.describe(welcome).contains("手机连接按摩椅,随时随地遥控"));
		((ViewPager) welcome.findViewById(R.id.guide_view_pager)).setCurrentItem(2, false);
		host.run(500);
		assertTrue(Host.describe(welcome).contains("发现更多按摩小知识"));
		press(shown(welcome, "立即体验"));
		assertTrue(host.runUntil(() -> host.top() instanceof Th_LoginActivity, 5000));
		// the next start goes past the welcome pages
		host.launchApp();
		boolean[] welcomed = { false };
		assertTrue(host.runUntil(() -> {
			// The |= keeps the flag once the welcome screen shows at any poll, so even a brief
			// appearance fails the test.
			welcomed[0] |= host.top() instanceof Th_WelcomeAcivity;
			return host.top() instanceof Th_LoginActivity;
		}, 20000));
		assertFalse(welcomed[0]);
	}

	@Test
	public void logInThenAutoLoginOnNextStart() {
		// Counts are relative to this start, since the server's tasks may already hold logins for
		// this user.
		int before = logins("10001");
		Th_tabhostMian tabs = logIn(PHONE, PASSWORD);
		assertTrue(Host.describe(tabs).contains("个人中心"));
		assertEquals("10001", session().user.getUID());
		assertTrue(host.runUntil(() -> logins("10001") == before + 1, 10000));
		// the saved login logs in by itself on the next start
		host.launchApp();
		// The check host.top() != tabs waits for a new tab activity from this launch rather than
		// the one left from the manual login.
		assertTrue(host.runUntil(() -> host.top() instanceof Th_tabhostMian && host.top() != tabs, 20000));
		assertEquals("10001", session().user.getUID());
		// Auto-login must add exactly one more login task.
		assertTrue(host.runUntil(() -> logins("10001") == before + 2, 10000));
	}

	@Test
	public void loginRefusesWrongPasswordEmptyFieldAndMalformedPhone() {
		Th_LoginActivity login = loginScreen();
		type(login, R.id.user_account, PHONE);
		type(login, R.id.user_password, "wrong1");
		press(login.findViewById(R.id.login_bt));
		assertTrue(host.runUntil(() -> login.findViewById(R.id.login_error).getVisibility() == View.VISIBLE, 10000));
		// Each row holds account, password and the expected toast: empty account, empty password,
		// and a 10-digit phone.
		String[][] cases = { { "", "kgc123", "您好,用户名不能为空" }, { PHONE, "", "您好,密码不能为空" },
				{ "1380013800", "kgc123", "您好,手机长度不正常" } };
		for (String[] c : cases) {
			host.run(1000);
			type(login, R.id.user_account, c[0]);
			type(login, R.id.user_password, c[1]);
			press(login.findViewById(R.id.login_bt));
			assertToast(c[2]);
		}
		host.run(1000);
		assertEquals(login, host.top());
		assertEquals(null, session().user);
	}

	/** The register screen, from the login screen. */
	Th_registeredActivity registerScreen() {
		press(loginScreen().findViewById(R.id.register_tv));
		host.run(100);
		return host.top(Th_registeredActivity.class);
	}

	@Test
	public void registerThenLogInWithTheNewAccount() {
		String phone = "13911110004";
		Th_registeredActivity register = registerScreen();
		type(register, R.id.user_account, phone);
		type(register, R.id.user_password, "abc123");
		press(register.findViewById(R.id.login_bt));
		assertTrue(host.runUntil(() -> host.top() instanceof Th_LoginActivity, 10000));
		assertToast("亲,注册成功");
		// The server must hold the password exactly as typed.
		assertEquals("abc123", server.accounts.get(phone).pw);
		host.run(1000);
		Th_LoginActivity login = host.top(Th_LoginActivity.class);
		type(login, R.id.user_account, phone);
		type(login, R.id.user_password, "abc123");
		press(login.findViewById(R.id.login_bt));
		assertTrue(host.runUntil(() -> host.top() instanceof Th_tabhostMian, 20000));
		assertEquals(server.accounts.get(phone).uid, session().user.getUID());
	}

	@Test
	public void registerRefusesTakenPhoneAndPasswordsOutsideTheRules() {
		// Taken first so the end can show that no case created an account.
		int accounts = server.accounts.size();
		Th_registeredActivity register = registerScreen();
		// Rows: an existing phone, a 5-character password, and one with an underscore, each with
		// the message errorshow must show.
		String[][] cases = { { PHONE, "abc123", "亲,该手机号已存在,请重新注册" }, { "13911110014", "abc12", "密码不能小于6位" },
				{ "13911110014", "abc_123", "密码格式错误 ,只能包含数字,字母" } };
		for (String[] c : cases) {
			type(register, R.id.user_account, c[0]);
			type(register, R.id.user_password, c[1]);
			press(register.findViewById(R.id.login_bt));
			assertTrue(host.runUntil(() -> register.findViewById(R.id.erroriv).getVisibility() == View.VISIBLE, 10000));
			assertEquals(c[2], text(register, R.id.errorshow));
			host.run(1000);
		}
		assertEquals(register, host.top());
		assertEquals(accounts, server.accounts.size());
	}

	@Test
	public void forgottenPasswordResetWithTheIssuedCode() {
		String phone = "13911110005";
		// The account goes straight into the server under its lock, and this same object is
		// checked later for the new password.
		BackendServer.Account account = new BackendServer.Account();
		account.uid = "20005";
		account.phone = phone;
		account.pw = "old123";
		synchronized (server) {
			server.accounts.put(phone, account);
		}
		press(loginScreen().findViewById(R.id.forgot_password));
		host.run(100);
		Th_forgotpasswordActivity forgot = host.top(Th_forgotpasswordActivity.class);
		type(forgot, R.id.user_account, phone);
		press(forgot.findViewById(R.id.getVerification_code));
		// Waits until the server has issued a code for this phone, then reads it so the right one
		// can be typed later.
		assertTrue(host.runUntil(() -> server.codeFor(phone) != null, 10000));
		String code = server.codeFor(phone);
		// a code typed and then cleared is asked for, and the message shows
		type(forgot, R.id.verification_code, "1");
		type(forgot, R.id.verification_code, "");
		press(forgot.findViewById(R.id.nextBt));
		assertTrue(forgot.findViewById(R.id.errorshow).isShown());
		assertEquals("您好,验证码不能为空哦。", text(forgot, R.id.errorshow));
		// a wrong code is refused
		type(forgot, R.id.verification_code, code.equals("000000") ? "111111" : "000000");
		press(forgot.findViewById(R.id.nextBt));
		assertTrue(host.runUntil(() -> text(forgot, R.id.errorshow).equals("验证码输入错误，请重新输入 。"), 10000));
		assertEquals(forgot, host.top());
		type(forgot, R.id.verification_code, code);
		press(forgot.findViewById(R.id.nextBt));
		assertTrue(host.runUntil(() -> host.top() instanceof Th_resetpassActivity, 10000));
		Th_resetpassActivity reset = host.top(Th_resetpassActivity.class);
		type(reset, R.id.newPass, "new456");
		press(reset.findViewById(R.id.determine));
		assertTrue(host.runUntil(() -> host.top() instanceof Th_LoginActivity, 10000));
		assertToast("修改密码成功，请重新登录");
		assertEquals("new456", account.pw);
		Th_LoginActivity login = host.top(Th_LoginActivity.class);
		type(login, R.id.user_account, phone);
		type(login, R.id.user_password, "new456");
		press(login.findViewById(R.id.login_bt));
		assertTrue(host.runUntil(() -> host.top() instanceof Th_tabhostMian, 20000));
		assertEquals("20005", session().user.getUID());
	}
}
