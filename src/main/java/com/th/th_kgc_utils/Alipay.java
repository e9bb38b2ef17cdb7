/*
 * Builds an order string from the program ID, user, sku and price, runs PayClient.pay on a new
 * thread, and posts the raw result string to the caller's handler as what=1. The payment call
 * stays off the calling thread, and the result is handled on the handler's own thread.
 */
package com.th.th_kgc_utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.th.th_kgc_remotecontrol.Th_Application;

import alipay.PayClient;

/**
 * 支付宝购买程序: 生成订单, 在子线程中支付, 支付结果以 what=1 交给 handler
 */
public class Alipay {

	private static final int SDK_PAY_FLAG = 1;

	private Activity activity;
	private Handler mHandler;
	private Th_Application session;
	/**
	 * 所购程序编号
	 */
	private String cActionID;

	public Alipay(Activity activity, Handler mHandler, Th_Application session, String cActionID) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.session = session;
		this.cActionID = cActionID;
	}

	/**
	 * 支付
	 * 
	 * @param price
	 *            价格(元)
	 */
	public void my_pay(String price) {
		final String orderInfo = getOrderInfo(price);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 支付, 返回支付结果
				String result = new PayClient(activity).pay(orderInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	// 订单信息: 订单号, 程序, 用户, 设备, 价格
	private String getOrderInfo(String price) {
		// Fields are joined as key=value pairs with '&' in this order, so price "9.9" ends the
		// string with "&price=9.9".
		return "trade_no=" + UtilTools.getTradeNo(cActionID)
				+ "&program=" + cActionID
				+ "&uid=" + session.user.getUID()
				+ "&sku=" + session.sku
				+ "&price=" + price;
	}
}
