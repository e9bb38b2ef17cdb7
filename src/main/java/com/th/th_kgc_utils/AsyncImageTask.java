/*
 * Downloads an image on a new thread for each call through BitmapImageWorker and posts the outcome
 * to the main thread, where ImageCallback gets the drawable, or null, along with the caller's tag.
 */
package com.th.th_kgc_utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * 在后台线程下载图片，在主线程通过ImageCallback返回（下载失败时返回null）
 */
public class AsyncImageTask {
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * @param imageViewTag 原样返回给回调，用来找到要显示图片的控件
	 */
	public void loadImage(final int imageViewTag, final String imageUrl, final ImageCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = BitmapImageWorker.getNetWorkBitmap(imageUrl);
				final Drawable drawable = bitmap == null ? null
						: new BitmapDrawable(Resources.getSystem(), bitmap);
				// Posted to the main looper, so the callback can update views directly.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, imageViewTag);
					}
				});
			}
		}).start();
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, int imageViewTag);
	}
}
