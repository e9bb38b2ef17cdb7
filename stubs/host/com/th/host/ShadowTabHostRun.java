/*
 * Host side (Robolectric): lets the framework's own TabHost code run. Robolectric's built-in shadows of
 * TabHost and TabHost.TabSpec only record tabs; these shadows implement nothing, so the real TabHost
 * builds its tab widget and asks the LocalActivityManager for each tab's content, as on a device.
 */
package com.th.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowTabHostRun extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
