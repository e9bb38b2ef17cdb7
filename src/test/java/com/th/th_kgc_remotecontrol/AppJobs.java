package com.th.th_kgc_remotecontrol;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.th.host.BackendServer;
import com.th.host.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone each job test runs the app on (the host side in stubs/host), and the steps jobs share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppJobs {
	/** The backend stand-in's demo account. */
	static final String PHONE = "13800138000", PASSWORD = "kgc123";
	protected Host host;
	protected BackendServer server;

	@Before
	public void phone() throws Exception {
		host = new Host(Boolean.getBoolean("th.print") ? System.out : null);
		server = Host.server();
	}

	SharedPreferences prefs() {
		return host.app.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** From the start to the login screen, the welcome pages seen on an earlier run. */
	Th_LoginActivity loginScreen() {
		prefs().edit().putString("iswelcome", "y").commit();
		host.launchApp();
		host.runUntil(() -> host.top() instanceof Th_LoginActivity, 20000);
		return host.top(Th_LoginActivity.class);
	}

	/** From the start, logged in through the login screen: the main tabs. */
	Th_tabhostMian logIn(String phone, String password) {
		Th_LoginActivity login = loginScreen();
		type(login, R.id.user_account, phone);
		type(login, R.id.user_password, password);
		login.findViewById(R.id.login_bt).performClick();
		host.runUntil(() -> host.top() instanceof Th_tabhostMian, 20000);
		return host.top(Th_tabhostMian.class);
	}

	/** A tab's activity: "1" control, "2" found, "3" personal. */
	static Activity tab(Th_tabhostMian tabs, String id) {
		return ((LocalActivityManager) ReflectionHelpers.getField(tabs, "mlam")).getActivity(id);
	}

	/** Logged in, the chair found and connected from the control tab, its programs loaded. */
	Th_MainActivity connected() {
		Th_MainActivity main = (Th_MainActivity) tab(logIn(PHONE, PASSWORD), "1");
		host.run(1000); // the tab settles (its own first start) before the user taps
		main.findViewById(R.id.link_blue_connect_bt).performClick();
		// connected once the programs are loaded and the idle chair is switched on
		assertTrue(host.runUntil(() -> host.chair.keys().size() > 0, 40000));
		return main;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** An item of the popup menu shown last. */
	View popupItem(int i) {
		return ((ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView()).getChildAt(i);
	}

	String popupText(int i) {
		return ((TextView) popupItem(i)).getText().toString();
	}

	static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
