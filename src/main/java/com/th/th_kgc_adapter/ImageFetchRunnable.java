/*
 * Downloads one image over HTTP on whatever thread runs it and decodes the stream into bitmap. It
 * then posts an UpdateIconRunnable to the adapter's handler, which reads the icon, tag and bitmap
 * fields on the handler's thread.
 */
package com.th.th_kgc_adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageFetchRunnable implements Runnable {
	final Th_FoundtipsAdapter adapter;
	Bitmap bitmap;
	ImageView found_main_contentIcon;
	String tag;
	private final String url;

	ImageFetchRunnable(Th_FoundtipsAdapter foundtipsAdapter, String imageUrl) {
		adapter = foundtipsAdapter;
		url = imageUrl;
		bitmap = null;
		tag = "";
	}

	public void run() {
		try {
			this.found_main_contentIcon = found_main_contentIcon;
			this.tag = tag;
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			adapter.handler.post(new UpdateIconRunnable(this));
			is.close();
		} catch (IOException e) {
			// A failed connection or read prints the trace and posts nothing.
			e.printStackTrace();
		}
	}
}
