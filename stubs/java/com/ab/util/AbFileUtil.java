// Stand-in for AndBase's file helper: only the members this app calls.
package com.ab.util;

import java.io.File;

import android.os.Environment;

public class AbFileUtil {
	/** The folder for downloaded and taken pictures on the storage card, made if missing; null when it can't be. */
	public static String getImageDownFullDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "th_kgc/image");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir.getAbsolutePath();
	}
}
