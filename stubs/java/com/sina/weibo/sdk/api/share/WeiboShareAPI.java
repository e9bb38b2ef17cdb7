/*
 * Stand-in for the Weibo client's share API, with only the members the app's ShareUtil calls.
 * The Weibo app is taken as not installed: a share request is not sent (false), and no reply
 * comes back, so handleWeiboResponse finds none in any intent (false).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareAPI {

	public WeiboShareAPI(Context context) {
	}

	/** Asks the Weibo app to publish the text; false when the request was not sent. */
	public boolean sendRequest(Activity activity, String text) {
		return false;
	}

	/** Hands the Weibo app's reply carried by the intent to the response; false when it carries none. */
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
		return false;
	}
}
