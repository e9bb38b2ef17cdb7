/*
 * The start: runs the app as a phone would, under Robolectric, and prints each screen it reaches with
 * the texts it shows, and the toasts and dialogs on the way. The backend's stand-in answers its server
 * calls and the chair's stand-in is in Bluetooth range. It launches the manifest's launcher activity
 * through the app's Application and lets the app run until nothing new happens. Not part of the test
 * run; the README gives the command.
 */
package com.th.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Host host = new Host(System.out);
		System.out.println("backend stand-in at " + Host.server().url() + ", chair " + Chair.NAME + " in range");
		host.launchApp();
		host.runUntilQuiet(5000, 60000);
		System.out.println("now showing " + Host.describe(host.top()));
	}
}
