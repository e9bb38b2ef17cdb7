package com.th.th_kgc_adapter;

class UpdateIconRunnable implements Runnable {
	final ImageFetchRunnable outer;

	UpdateIconRunnable(ImageFetchRunnable imageFetchRunnable) {
		outer = imageFetchRunnable;
	}

	public void run() {
		// The bitmap is applied only when the icon's tag text still equals the stored tag.
		if (outer.found_main_contentIcon.getTag().toString()
				.equals(outer.tag)) {
			outer.found_main_contentIcon.setImageBitmap(outer.bitmap);
		}
	}
}
