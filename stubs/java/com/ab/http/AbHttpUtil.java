// Stand-in for AndBase's HTTP client: only the members this app calls.
package com.ab.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** HTTP GET on a background thread; the listener is called on the main thread. */
public class AbHttpUtil {
	private static AbHttpUtil instance;
	private int timeout = 10000;

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(final String url, final AbStringHttpResponseListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		final int ms = timeout;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			listener.onStart();
		} else {
			main.post(new Runnable() {
				public void run() {
					listener.onStart();
				}
			});
		}
		new Thread(new Runnable() {
			public void run() {
				int code = -1;
				String body = null;
				Throwable error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(ms);
					conn.setReadTimeout(ms);
					try {
						code = conn.getResponseCode();
						if (code == HttpURLConnection.HTTP_OK) {
							body = read(conn.getInputStream());
						} else {
							body = conn.getResponseMessage();
							error = new IOException("HTTP " + code + " " + body);
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					error = e;
				}
				final int status = code;
				final String content = body;
				final Throwable failure = error;
				main.post(new Runnable() {
					public void run() {
						if (failure == null) {
							listener.onSuccess(status, content);
						} else {
							listener.onFailure(status, content != null ? content : failure.getMessage(), failure);
						}
						listener.onFinish();
					}
				});
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
