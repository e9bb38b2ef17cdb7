package com.th.th_kgc_remotecontrol;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.th.host.BackendServer;
import com.th.host.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone each job test runs the app on (the host side in stubs/host), and the steps jobs share. Views are
 * drawn and measured with the real graphics library, so that a control has the size a phone gives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppJobs {
	/** The backend stand-in's demo account. */
	static final String PHONE = "13800138000", PASSWORD = "kgc123";
	protected Host host;
	protected BackendServer server;

	@Before
	public void phone() throws Exception {
		// Output is printed only when the system property th.print is true.
		host = new Host(Boolean.getBoolean("th.print") ? System.out : null);
		server = Host.server();
	}

	SharedPreferences prefs() {
		return host.app.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** From the start to the login screen, the welcome pages seen on an earlier run. */
	Th_LoginActivity loginScreen() {
		// Marks the welcome pages as seen, so the start goes straight to login. commit writes it
		// before the launch.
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
		press(login.findViewById(R.id.login_bt));
		host.runUntil(() -> host.top() instanceof Th_tabhostMian, 20000);
		return host.top(Th_tabhostMian.class);
	}

	/** A tab's activity: "1" control, "2" found, "3" personal. */
	static Activity tab(Th_tabhostMian tabs, String id) {
		// mlam is read by reflection.
		return ((LocalActivityManager) ReflectionHelpers.getField(tabs, "mlam")).getActivity(id);
	}

	/** Logged in, the chair found and connected from the control tab, its programs loaded. */
	Th_MainActivity connected() {
		Th_MainActivity main = (Th_MainActivity) tab(logIn(PHONE, PASSWORD), "1");
		host.run(1000); // the tab settles (its own first start) before the user taps
		press(main.findViewById(R.id.link_blue_connect_bt));
		// connected once the programs are loaded and the idle chair is switched on
		assertTrue(host.runUntil(() -> host.chair.keys().size() > 0, 40000));
		return main;
	}

	/**
	 * Presses a control as a finger does: a touch down and up at the centre of its place on the screen, sent to
	 * the root view of the window that shows it. Fails when it measures under 10 px either way, or when the touch
	 * does not reach it.
	 */
	static void press(View v) {
		// Controls under 10 px either way are refused.
		assertTrue("too small to press: " + v.getWidth() + "x" + v.getHeight(), v.getWidth() >= 10 && v.getHeight() >= 10);
		View root = v.getRootView();
		int[] at = new int[2], rootAt = new int[2];
		v.getLocationOnScreen(at);
		root.getLocationOnScreen(rootAt);
		// Centre in the root view's coordinates. A view at (100, 500) with root at (0, 50) and
		// size 80×40 gives (140, 470).
		float x = at[0] - rootAt[0] + v.getWidth() / 2f, y = at[1] - rootAt[1] + v.getHeight() / 2f;
		// Wraps the view's own touch listener to note that the ACTION_UP reached it. The wrapper
		// returns what the own listener returns, so handling is unchanged.
		View.OnTouchListener own = shadowOf(v).getOnTouchListener();
		boolean[] reached = { false };
		v.setOnTouchListener((view, e) -> {
			reached[0] |= e.getAction() == MotionEvent.ACTION_UP;
			return own != null && own.onTouch(view, e);
		});
		try {
			long t = SystemClock.uptimeMillis();
			// Down and up share one time, so the touch is a tap.
			root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		} finally {
			// Restored even when dispatch throws.
			v.setOnTouchListener(own);
		}
		assertTrue("the press did not reach it", reached[0]);
		// Runs the work queued on the main thread by the press before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the screen's own service connection (its mConnection) is still bound. */
	boolean bound(Activity a) {
		// mConnection is read by reflection.
		return shadowOf(host.app).getBoundServiceConnections().contains(ReflectionHelpers.getField(a, "mConnection"));
	}

	/**
	 * Sets the text directly, without key events.
	 */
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
		// Only the most recent toast is compared.
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
