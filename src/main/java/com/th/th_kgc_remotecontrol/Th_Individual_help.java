/*
 * Help menu screen with three rows: common problems, feedback, and uploading locally stored error
 * logs. The feedback row first reports a "LogFeedBack" task point to the server, then opens the
 * feedback screen. The upload row sends every error log from Th_Dao as {"logs": [...]} and waits
 * for message 70, which clears the local "error_log" table on success. A receiver for two push
 * actions writes notify=false into the "config" preferences while the screen exists.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.th_entity.ErrorLog;
import com.th.th_entity.ResultDataEntiy;
import com.th.th_kgc_utils.Th_Dao;
import com.th.th_kgc_utils.UtilTools;
import com.th.view.BadgeView;
import com.th.view.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 帮助
 * 
 */
public class Th_Individual_help extends Activity implements OnClickListener {
	/**
	 * Shown only when non-null.
	 */
	private BadgeView badgeView;
	/**
	 * Read from "config" in onCreate and again in onResume, with true as the default.
	 */
	private boolean notify;
	/**
	 * Registered in onCreate and unregistered in onDestroy. Either action writes false and commits
	 * it at once.
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			editor.putBoolean("notify", false);
			editor.commit();
			// badgeView is never created in this screen
			if (badgeView != null) {
				badgeView.show();
			}
		}
	};
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	/**
	 * 2 and 3 only close the dialog; 70 carries the error-log upload reply.
	 */
	private Handler mhHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				stopProgressDialog();
				break;
			case 3:
				stopProgressDialog();
				break;
			case 70:
				stopProgressDialog();
				String result = (String) msg.obj;
				if (!UtilTools.isBlankString(result)) {
					Gson gsons = new Gson();
					ResultDataEntiy dataEntiy = gsons.fromJson(result, ResultDataEntiy.class);
					// Local logs are deleted only when Status is "1", so after a failed upload
					// they remain for the next try.
					if ("1".equals(dataEntiy.Status)) {
						UtilTools.showToast2(Th_Individual_help.this, "上传成功");
						int deletedRows = Th_Dao
								.deleteProgram(Th_Individual_help.this, "error_log", null, null);
						System.out.println(deletedRows);
					}
				}

				break;

			default:
				break;
			}
		}

	};
	private Th_Application session;
	public CustomProgressDialog CustomprogressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.th_individul_help);
		RelativeLayout help_re = (RelativeLayout) this.findViewById(R.id.help_re);
		AbViewUtil.scaleContentView(help_re);
		session = (Th_Application) getApplication();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.push.message_hisotry_hong");
		intentFilter.addAction("com.push.hong");
		// Receiver callbacks run on the main thread, so none can fire before onCreate sets editor
		// below, even though registration comes first.
		registerReceiver(myBroadcastReceiver, intentFilter);
		sharedPreferences = this.getSharedPreferences("config", Activity.MODE_PRIVATE);
		notify = sharedPreferences.getBoolean("notify", true);
		editor = sharedPreferences.edit();
		RelativeLayout finishRe = (RelativeLayout) this.findViewById(R.id.finishRe);
		finishRe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
		// The three rows share this activity's onClick, which picks the action by view id.
		RelativeLayout individual_help = (RelativeLayout) findViewById(R.id.individual_help);
		RelativeLayout individual_feedback_mian = (RelativeLayout) findViewById(R.id.individual_feedback_mian);
		RelativeLayout Upload_ErrorLog = (RelativeLayout) findViewById(R.id.Upload_ErrorLog);
		Upload_ErrorLog.setOnClickListener(this);
		individual_help.setOnClickListener(this);
		individual_feedback_mian.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.individual_help:// 帮助

			startActivity(new Intent(this, Th_Common_problems.class));
			break;
		case R.id.individual_feedback_mian:// 意见反馈
			// The report goes with a fresh Handler, so its reply is not handled here. Any
			// exception while building it is printed, and the feedback screen still opens.
			try {
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new Date());
				String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
				Gson gs = new Gson();
				Map<String, String> jsonObject = new HashMap<String, String>();
				jsonObject.put("userid", session.user.getUID());
				jsonObject.put("actioncode", "LogFeedBack");
				jsonObject.put("actionstart", date);
				jsonObject.put("remark", "米刻小助手");
				jsonObject.put("sessionID", session.user.getSessionID());
				String json = gs.toJson(jsonObject);
				UtilTools.post(Th_Individual_help.this, url, json, new Handler(), 4);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(Th_Individual_help.this, Th_feedback_mian.class);
			startActivity(intent);
			break;
		case R.id.Upload_ErrorLog:
			// A null or empty list shows a toast and posts nothing.
			ArrayList<ErrorLog> errorLogs = Th_Dao.queryErroLog(this);
			if (errorLogs != null && errorLogs.size() > 0) {
				Gson gs = new Gson();
				Map<String, Object> jsonObject = new HashMap<String, Object>();
				jsonObject.put("logs", errorLogs);
				String json = gs.toJson(jsonObject);
				// The dialog opens just before the post and is closed by message 70, 2 or 3.
				startProgressDialog();
				UtilTools.post(this, CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddErrorLogs", json, mhHandler,
						70);
			} else {
				UtilTools.showToast2(this, "没有错误日志");
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Re-reads the flag so a value written while this screen was in the background is picked
		// up.
		notify = sharedPreferences.getBoolean("notify", true);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; leaving it out would leak the receiver.
		unregisterReceiver(myBroadcastReceiver);
		super.onDestroy();
	}
	/**
	 * An existing dialog is reused; otherwise one is built with the upload message.
	 */
	private void startProgressDialog() {
		if (CustomprogressDialog == null) {
			CustomprogressDialog = CustomProgressDialog.createDialog(this);
			CustomprogressDialog.setMessage("正在上传,请您稍等..");
		}
		CustomprogressDialog.show();

	}
	/**
	 * 
	 * 结束进度条
	 * */
	private void stopProgressDialog() {
		if (CustomprogressDialog != null) {
			CustomprogressDialog.dismiss();
			CustomprogressDialog = null;

		}
	}
}
