// Stand-in for AndBase's string helper: only the members this app calls.
package com.ab.util;

public class AbStrUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
