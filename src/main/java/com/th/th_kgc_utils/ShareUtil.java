/*
 * Wraps the WeChat and Weibo SDK calls used for sharing and login, tagging each WeChat request
 * with a transaction string built from the request code. Weibo sharing takes two steps: it
 * authorizes through SsoHandler, then sends the share request only if authorization succeeds.
 * Failures are posted through the given Handler to the activity's own IWeiboHandler.Response.
 * Authorization results come in through setAuthorizeCallBack and share results through
 * sethandleWeiboResponse.
 */
package com.th.th_kgc_utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.SsoHandler;
import com.sina.weibo.sdk.api.share.WeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 分享工具: 微信分享、微信登录、微博分享
 */
public class ShareUtil {

	/**
	 * 请求码(1 登录, 2 分享), 随请求发出, 由回调页面区分结果
	 */
	private int flag;

	/**
	 * 微博授权
	 */
	public SsoHandler mSsoHandler;

	/**
	 * 微博分享接口
	 */
	private WeiboShareAPI mWeiboShareAPI;

	public ShareUtil(int flag) {
		this.flag = flag;
	}

	/**
	 * 微信分享网页
	 * 
	 * @param content
	 *            网页地址
	 * @param title
	 *            标题
	 */
	public IWXAPI getInstanceIwxApi(Context context, String content, String title) {
		IWXAPI api = IWXAPI.create(context);
		// A false result from shareWebPage is taken to mean WeChat is not installed; the API
		// object is returned either way.
		if (!api.shareWebPage(buildTransaction(), content, title)) {
			Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		}
		return api;
	}

	/**
	 * 微信登录
	 */
	public void WeiXinLogin(Context context) {
		IWXAPI api = IWXAPI.create(context);
		if (!api.signIn(buildTransaction())) {
			Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 微博分享: 先授权, 授权成功后发送分享请求; 授权或发送的失败由 activity 的 onResponse 提示,
	 * 分享结果由微博经 onNewIntent 返回
	 * 
	 * @param activity
	 *            实现 IWeiboHandler.Response 的页面
	 */
	public WeiboShareAPI getInstanceWeiboShareAPI(Context context, final String content,
			final Activity activity, final Handler handler) {
		// The cast throws ClassCastException at once if the activity does not implement
		// IWeiboHandler.Response.
		final IWeiboHandler.Response response = (IWeiboHandler.Response) activity;
		mWeiboShareAPI = new WeiboShareAPI(context);
		mSsoHandler = new SsoHandler(activity);
		mSsoHandler.authorize(new IWeiboHandler.Response() {
			@Override
			public void onResponse(final BaseResponse baseResp) {
				// After a successful authorization, a request that is sent returns without
				// reporting, since the share result comes back separately. A failed send is
				// rewritten as error code 2 with the not-installed message, and a failed
				// authorization passes through unchanged; both are reported below.
				if (baseResp.errCode == 0) {
					if (mWeiboShareAPI.sendRequest(activity, content)) {
						return;
					}
					baseResp.errCode = 2;
					baseResp.errMsg = "您还未安装微博客户端";
				}
				// Posting through the handler makes the activity's onResponse run on that
				// handler's thread rather than in the SDK callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						response.onResponse(baseResp);
					}
				});
			}
		});
		return mWeiboShareAPI;
	}

	/**
	 * 微博授权页面的返回结果
	 */
	public void setAuthorizeCallBack(int requestCode, int resultCode, Intent data) {
		// Throws NullPointerException if called before getInstanceWeiboShareAPI has created
		// mSsoHandler.
		mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	/**
	 * 微博返回的分享结果
	 */
	public void sethandleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, response);
		}
	}

	// 带请求码和时间戳的事务标识
	private String buildTransaction() {
		// For example, flag 1 with a clock reading of 12345 ms gives 1_12345.
		return flag + "_" + System.currentTimeMillis();
	}
}
