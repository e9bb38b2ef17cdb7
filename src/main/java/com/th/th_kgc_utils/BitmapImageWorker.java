/*
 * Fetches a URL with a 5 s connect and 10 s read timeout and decodes the body into a Bitmap; a
 * non-200 status, any exception or an undecodable body gives null.
 */
package com.th.th_kgc_utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片下载
 */
public class BitmapImageWorker {

	/**
	 * 下载图片，失败返回null（不能在主线程调用）
	 */
	public static Bitmap getNetWorkBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				// The inner finally closes the stream and the outer one disconnects, whether
				// decoding returns or throws.
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
