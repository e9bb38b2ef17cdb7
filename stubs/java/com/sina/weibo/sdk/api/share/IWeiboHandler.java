/*
 * Stand-in for the Weibo client's answer handler: a screen that asked the client for something
 * gets its answer through Response.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
