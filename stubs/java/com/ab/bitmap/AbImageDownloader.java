// Stand-in for AndBase's image downloader: only the members this app calls.
package com.ab.bitmap;

import android.content.Context;

/** Holds the images to show while loading, on error and for no image, and the download type. */
public class AbImageDownloader {
	private int loadingImage;
	private int errorImage;
	private int noImage;
	private int type;

	public AbImageDownloader(Context context) {
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setErrorImage(int resId) {
		errorImage = resId;
	}

	public void setNoImage(int resId) {
		noImage = resId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
