// Stand-in for AndBase's settings: only the members this app uses.
package com.ab.global;

/** The size, in pixels, the layouts are designed for; AbViewUtil scales them to the screen. */
public class AbAppConfig {
	public static int uiWidth = 720;
	public static int uiHeight = 1280;
}
