/*
 * Runs on the adapter's handler thread and sets the fetched bitmap on the icon only if the icon's
 * tag, as a string, still equals the fetch's tag.
 */
package com.th.th_kgc_adapter;

class UpdateIconRunnable implements Runnable {
	final ImageFetchRunnable imageFetch;

	UpdateIconRunnable(ImageFetchRunnable imageFetchRunnable) {
		imageFetch = imageFetchRunnable;
	}

	public void run() {
		if (imageFetch.found_main_contentIcon.getTag().toString()
				.equals(imageFetch.tag)) {
			imageFetch.found_main_contentIcon.setImageBitmap(imageFetch.bitmap);
		}
	}
}
