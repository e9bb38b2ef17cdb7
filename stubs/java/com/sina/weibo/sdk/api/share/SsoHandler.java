/*
 * Stand-in for the Weibo client's sign-in handler, with only the members the app's ShareUtil calls.
 * The Weibo app is taken as not installed and its sign-in page as closed by the user: authorize
 * opens no screen and answers later, on the main thread, with errCode 1 (cancelled).
 * authorizeCallBack takes the result of a sign-in screen; as none is opened, it has nothing to do.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class SsoHandler {

	public SsoHandler(Activity activity) {
	}

	public void authorize(final IWeiboHandler.Response listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BaseResponse resp = new BaseResponse();
				resp.errCode = 1;
				resp.errMsg = "cancelled";
				listener.onResponse(resp);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
