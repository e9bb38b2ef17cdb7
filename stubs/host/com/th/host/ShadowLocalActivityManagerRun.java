/*
 * Host side (Robolectric): runs the activities of a LocalActivityManager (the main screen's tabs) as the
 * framework's manager does on a device. Robolectric's host can't launch them through ActivityThread, so
 * each tab's activity is built with Robolectric's controller, its parent set to the hosting activity, and
 * moved through the lifecycle the manager's own state asks for (started when created; resumed while the
 * host is resumed; the single current one paused when another is shown; all destroyed with the host).
 */
package com.th.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.robolectric.Shadows.shadowOf;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManagerRun {
	private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
	private Activity parent;
	private boolean resumed;
	private ActivityController<? extends Activity> current;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	/**
	 * Saved tab states are not restored here, unlike in the framework's manager.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		// An existing id keeps its activity for any intent, while the framework's manager restarts
		// it for a different one.
		ActivityController<? extends Activity> c = activities.get(id);
		if (c == null) {
			c = Robolectric.buildActivity(Host.activityClass(intent), intent);
			shadowOf(c.get()).setParent(parent);
			c.create().start().postCreate(null);
			activities.put(id, c);
		}
		if (current != c) {
			if (resumed && current != null) {
				current.pause();
			}
			current = c;
			if (resumed) {
				c.resume();
			}
		}
		return c.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = activities.get(id);
		return c == null ? null : c.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	@Implementation
	protected void dispatchResume() {
		if (!resumed && current != null) {
			current.resume();
		}
		resumed = true;
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (resumed && current != null) {
			current.pause();
		}
		resumed = false;
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		dispatchPause(finishing);
		for (ActivityController<? extends Activity> c : activities.values()) {
			c.stop().destroy();
		}
		activities.clear();
		current = null;
	}
}
