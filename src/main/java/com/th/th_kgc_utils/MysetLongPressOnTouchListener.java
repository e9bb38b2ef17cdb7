/*
 * Sends a device instruction over and over while a view is held down. On touch down it logs the
 * press through MysetOnTouchListener.writeLog and may post a points record for actioncode. It then
 * sends the instruction at once and reschedules the same Runnable on its Handler every REPEAT_TIME
 * milliseconds. Touch up or cancel removes the pending Runnable, which ends the loop.
 */
package com.th.th_kgc_utils;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.th.th_api.CommonApi;
import com.th.th_kgc_remotecontrol.Th_Application;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 姿态按键的长按：按下发送一次指令，按住不放每500毫秒再发一次，松开停止
 */
public class MysetLongPressOnTouchListener implements View.OnTouchListener {
	private static final int REPEAT_TIME = 500;
	private String MBInsValue;
	private Context context;
	private boolean mBound;
	private Messenger mService;
	private Messenger replyTo;
	private int arg;
	private UtilTools utilTools;
	private Th_Application session;
	private String CActionName;
	private String actioncode;
	private Handler handler = new Handler();
	/**
	 * Sends the instruction and then reposts itself, so once started it keeps running until
	 * removeCallbacks drops the pending post; a press held for 1.2 s sends at 0, 500 and 1000 ms.
	 */
	private Runnable repeat = new Runnable() {
		@Override
		public void run() {
			utilTools.getInstructions(MBInsValue, context, mBound, mService, replyTo, arg);
			handler.postDelayed(this, REPEAT_TIME);
		}
	};

	/**
	 * @param actioncode 积分任务的行为编码，空则不记录
	 */
	public MysetLongPressOnTouchListener(String MBInsValue, Context context, boolean mBound,
			Messenger mService, Messenger replyTo, int arg, UtilTools utilTools,
			Th_Application session, String CActionName, String actioncode) {
		this.MBInsValue = MBInsValue;
		this.context = context;
		this.mBound = mBound;
		this.mService = mService;
		this.replyTo = replyTo;
		this.arg = arg;
		this.utilTools = utilTools;
		this.session = session;
		this.CActionName = CActionName;
		this.actioncode = actioncode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			MysetOnTouchListener.writeLog(context, session, MBInsValue, CActionName);
			// Points are recorded only when actioncode is non-blank, and any exception while
			// building or posting the request is printed and swallowed, so the instruction below
			// is still sent.
			if (!UtilTools.isBlankString(actioncode)) {
				try {
					Map<String, String> jsonObject = new HashMap<String, String>();
					jsonObject.put("userid", session.user.getUID());
					jsonObject.put("actioncode", actioncode);
					jsonObject.put("actionstart", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					jsonObject.put("remark", CActionName);
					jsonObject.put("sessionID", session.user.getSessionID());
					UtilTools.post(context, CommonApi.AddPointValueDetail,
							new Gson().toJson(jsonObject), handler, 20);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Removing first stops a second down event from starting a parallel loop; run() then
			// sends the first instruction at once, on the touch thread.
			handler.removeCallbacks(repeat);
			repeat.run();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(repeat);
			break;
		}
		// Returning true for every action keeps this view receiving the move, up and cancel events
		// of the gesture.
		return true;
	}
}
