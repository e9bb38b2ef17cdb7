/*
 * Stand-in for the Weibo client's answer: errCode 0 done, 1 cancelled, 2 failed (errMsg tells why).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;

	public String errMsg;
}
