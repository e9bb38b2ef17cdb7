/*
 * Reports the active connection as a short type string.
 */
package com.th.th_kgc_utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetWorkUtil {

	/**
	 * 获取当前网络类型: WIFI, 移动网络的子类型名(如 LTE), 无网络时为 NONE
	 */
	public static String getCurrentNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that exists but is not connected, such as one still connecting, is also
		// reported as NONE.
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		// For mobile networks the subtype name is returned instead of the type name, so callers
		// see LTE rather than MOBILE.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return info.getSubtypeName();
		}
		return info.getTypeName();
	}
}
