/*
 * Stand-in for the WeiXin chat app's client API, with only the members the app's ShareUtil calls.
 * The chat app is taken as not installed: every request, a web page share or a sign-in, is not
 * sent and is answered false, and no result ever comes back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public interface IWXAPI {

	/** Asks the chat app to share a web page; false when the request was not sent. */
	boolean shareWebPage(String transaction, String url, String title);

	/** Asks the chat app to sign the user in; false when the request was not sent. */
	boolean signIn(String transaction);

	/**
	 * The real SDK makes this object with WXAPIFactory.createWXAPI instead.
	 */
	static IWXAPI create(Context context) {
		return new IWXAPI() {
			@Override
			public boolean shareWebPage(String transaction, String url, String title) {
				return false;
			}

			@Override
			public boolean signIn(String transaction) {
				return false;
			}
		};
	}
}
