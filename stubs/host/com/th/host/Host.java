/*
 * Host side (Robolectric): does for the app what a phone's system does, for the tests and the start.
 * It runs the backend's stand-in (one per JVM) and points the app's server setting at it, grants the
 * manifest's permissions, turns Bluetooth on with the chair's stand-in in range, runs
 * BluetoothClientService for the screens that bind it, starts each activity the app starts (returning
 * results to the screen that asked), pauses, resumes and destroys them as the activity manager would,
 * and lets time pass on the main looper while the app's threads, the server and the chair work.
 */
package com.th.host;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.th.thBluetoothService.BluetoothClientService;

import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class Host {
	/** Fake time per step of the main looper, and the real time the app's threads get per step. */
	static final long STEP = 50, REAL = 50;
	static BackendServer server;

	public final Application app;
	public final Chair chair;
	final PrintStream out;
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	final Map<Activity, Object[]> requests = new HashMap<>();
	final List<Activity> paused = new ArrayList<>();
	/** The intents the app sent outside itself (camera, gallery, installer), in order. */
	public final List<Intent> outside = new ArrayList<>();
	int toasts;
	Dialog dialog;

	/** The backend's stand-in, started once per JVM; the app's server setting points at it. */
	public static synchronized BackendServer server() {
		if (server == null) {
			try {
				server = BackendServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("th.server", server.url());
			System.setProperty("th.web", server.url());
		}
		return server;
	}

	/** Sets the phone up; out (or null) gets each screen, toast and dialog the app shows. */
	public Host(PrintStream out) throws Exception {
		this.out = out;
		server();
		app = RuntimeEnvironment.getApplication();
		// Every requested permission is granted up front, while on a phone the dangerous ones wait
		// for the user's answer at run time.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		chair = Chair.inRange();
		Intent bind = new Intent(app, BluetoothClientService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothClientService.class),
				Robolectric.buildService(BluetoothClientService.class, bind).create().get().onBind(bind));
	}

	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the manifest's launcher activity, as tapping the app's icon does. */
	public Activity launchApp() {
		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public Activity launch(Intent intent) {
		start(intent, null, -1);
		return top();
	}

	/** The activity in front. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		Activity a = top();
		if (!cls.isInstance(a)) {
			throw new AssertionError("in front: " + (a == null ? "nothing" : a.getClass().getSimpleName()));
		}
		return (T) a;
	}

	void start(Intent intent, Activity requester, int requestCode) {
		ComponentName c = intent.getComponent();
		// An intent with no component is never resolved, even one the app's own activities would
		// answer; a phone resolves it or throws ActivityNotFoundException.
		if (c == null || !c.getPackageName().equals(app.getPackageName())) {
			print("[outside the app] " + intent);
			outside.add(intent);
			return;
		}
		Activity below = top();
		if (below != null && !paused.contains(below)) {
			// The screen below is only paused, never stopped, unlike the activity manager, which
			// stops an activity that a full-screen one covers.
			stack.get(stack.size() - 1).pause();
			paused.add(below);
		}
		// Launch modes and flags such as FLAG_ACTIVITY_CLEAR_TOP are ignored, so each start adds a
		// new instance.
		ActivityController<? extends Activity> started = Robolectric.buildActivity(activityClass(intent), intent);
		stack.add(started);
		started.setup();
		if (requestCode >= 0) {
			requests.put(started.get(), new Object[] { requester, intent });
		}
		print("== " + describe(started.get()));
	}

	/** Lets ms of the phone's time pass, following the app from screen to screen. */
	public void run(long ms) {
		for (long t = 0; t < ms; t += STEP) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
			chair.advertise();
			follow();
			try {
				Thread.sleep(REAL);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Runs until the condition holds (checked after each step), at most max ms; tells whether it held. */
	public boolean runUntil(BooleanSupplier condition, long max) {
		for (long t = 0; t < max; t += STEP) {
			run(STEP);
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/** Runs until ms pass with no new screen, at most max ms. */
	public void runUntilQuiet(long ms, long max) {
		long quiet = 0;
		for (long t = 0; t < max && quiet < ms; t += STEP) {
			Activity before = top();
			int shown = ShadowToast.shownToastCount();
			run(STEP);
			quiet = before == top() && shown == ShadowToast.shownToastCount() ? quiet + STEP : 0;
		}
	}

	void follow() {
		ShadowActivity.IntentForResult next;
		while ((next = ReflectionHelpers.callInstanceMethod(Shadow.extract(
				((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
				"getNextStartedActivityForResult")) != null) {
			shadowOf(app).getNextStartedActivity();
			start(next.intent, top(), next.requestCode);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			Activity a = c.get();
			if (a.isFinishing()) {
				if (!paused.remove(a)) {
					c.pause();
				}
				c.stop().destroy();
				stack.remove(i);
				Object[] request = requests.remove(a);
				if (request != null && stack.contains(controllerOf((Activity) request[0]))) {
					shadowOf((Activity) request[0]).receiveResult((Intent) request[1], shadowOf(a).getResultCode(),
							shadowOf(a).getResultIntent());
				}
			}
		}
		Activity front = top();
		if (front != null && paused.remove(front)) {
			stack.get(stack.size() - 1).resume();
			print("== " + describe(front));
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			print("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d != dialog && d.isShowing()) {
			dialog = d;
			print("[dialog] " + texts(d.getWindow().getDecorView()));
		}
	}

	ActivityController<? extends Activity> controllerOf(Activity a) {
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get() == a) {
				return c;
			}
		}
		return null;
	}

	void print(String line) {
		if (out != null) {
			out.println(line);
		}
	}

	/** An activity's name and the texts it shows. */
	public static String describe(Activity a) {
		return a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView());
	}

	/** The texts of the views shown under a view, in order. */
	public static String texts(View v) {
		StringBuilder s = new StringBuilder();
		collect(v, s);
		return s.toString();
	}

	static void collect(View v, StringBuilder s) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			s.append(s.length() > 0 ? " | " : "").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), s);
			}
		}
	}
}
