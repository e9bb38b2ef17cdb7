/*
 * Turns a horizontal swipe on a ViewFlipper page into a page change and a short tap into an
 * instruction send. On down the x position is stored. On up the horizontal distance picks the
 * previous page, the next page, or, when an instruction value was given, logging and sending it;
 * the indicator is then shown only on the first page. writeLog is also called by the long-press
 * listener and posts one HDDoLog record to the AddHDLogs API.
 */
package com.th.th_kgc_utils;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.th.th_api.CommonApi;
import com.th.th_entity.HDDoLog;
import com.th.th_kgc_remotecontrol.Th_Application;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 调节页的触摸：左右滑动超过100像素切换ViewFlipper的页面（指示图标只在第一页显示）；
 * 按键上的轻点发送该按键的指令并记录日志
 */
public class MysetOnTouchListener implements View.OnTouchListener {
	private ViewFlipper viewFlipper;
	private ImageView indicator;
	private Context context;
	private String MBInsValue;
	private boolean mBound;
	private Messenger mService;
	private Messenger replyTo;
	private int arg;
	private UtilTools utilTools;
	private Th_Application session;
	private String CActionName;
	private float touchDownX;

	/**
	 * This form leaves MBInsValue null, so a tap sends nothing and only refreshes the indicator.
	 */
	public MysetOnTouchListener(ViewFlipper viewFlipper, ImageView indicator, Context context) {
		this.viewFlipper = viewFlipper;
		this.indicator = indicator;
		this.context = context;
	}

	public MysetOnTouchListener(ViewFlipper viewFlipper, ImageView indicator, String MBInsValue,
			Context context, boolean mBound, Messenger mService, Messenger replyTo, int arg,
			UtilTools utilTools, Th_Application session, String CActionName) {
		this(viewFlipper, indicator, context);
		this.MBInsValue = MBInsValue;
		this.mBound = mBound;
		this.mService = mService;
		this.replyTo = replyTo;
		this.arg = arg;
		this.utilTools = utilTools;
		this.session = session;
		this.CActionName = CActionName;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// dx is measured from the down position; for example, down at x=300 and up at x=450
			// gives dx=150, which is over 100 and shows the previous page.
			float dx = event.getX() - touchDownX;
			if (dx > 100) {
				// 向右切换
				viewFlipper.setInAnimation(AnimationHelper.inFromLeft());
				viewFlipper.showPrevious();
			} else if (dx < -100) {
				// 向左切换
				viewFlipper.setInAnimation(AnimationHelper.inFromRight());
				viewFlipper.showNext();
			} else if (MBInsValue != null) {
				writeLog(context, session, MBInsValue, CActionName);
				utilTools.getInstructions(MBInsValue, context, mBound, mService, replyTo, arg);
			}
			// Runs after every up event, taps included, so the indicator follows whichever child
			// is now displayed.
			indicator.setVisibility(viewFlipper.getDisplayedChild() == 0 ? View.VISIBLE : View.GONE);
		} else {
			// Move and other actions are left unconsumed, so the view's own handling still sees
			// them.
			return false;
		}
		return true;
	}

	/**
	 * 记录按键日志，并让下一帧状态也记入日志
	 */
	public static void writeLog(Context context, Th_Application session, String InsCode, String CActionName) {
		// isstate is set before the try, so it stays true even when building or posting the log
		// fails.
		session.isstate = true;
		try {
			HDDoLog log = new HDDoLog();
			// Any exception here, such as parseInt meeting a non-numeric UID, is printed by the
			// catch below and no log is sent.
			log.UID = Integer.parseInt(session.user.getUID());
			log.SessionID = session.user.getSessionID();
			log.SKU = session.sku;
			log.ProductSN = session.getDeviece().getAddress();
			log.InsCode = InsCode;
			log.EventName = CActionName;
			log.EventTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			log.DCTimeCount = session.time;
			log.EventTypeCode = "0";
			ArrayList<HDDoLog> logs = new ArrayList<HDDoLog>();
			logs.add(log);
			Map<String, Object> jsonObject = new HashMap<String, Object>();
			jsonObject.put("logs", logs);
			jsonObject.put("sessionID", session.user.getSessionID());
			// A Handler on the main looper is created on each call, since this static method has
			// no handler of its own; code 50 is passed with it.
			UtilTools.post(context, CommonApi.AddHDLogs,
					new Gson().toJson(jsonObject), new Handler(context.getMainLooper()), 50);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
