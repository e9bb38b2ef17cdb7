/*
 * Runs the first step of password recovery: the user enters a phone number, requests a
 * verification code, then submits the code for checking before moving on to the reset screen.
 * Requesting a code starts a 60-second countdown on a Timer, which keeps the request button
 * disabled, and posts to GetIdentityByPhone; submitting sends a POST from a background thread. All
 * server replies and countdown updates go through mhHandler, so views are changed only on the main
 * thread. timer and mytask are shared by the countdown, the handler and back, which cancels them
 * before closing.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;
import com.th.th_entity.ResultDataEntiy;
import com.th.th_kgc_utils.UtilTools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Th_forgotpasswordActivity extends AbActivity {
	/**
	 * The click attribute names the public method below that handles the tap (back,
	 * getVerification_code, nextBt), so renaming one side means renaming the other.
	 */
	@AbIocView(id = R.id.regist_back, click = "back")
	ImageView regist_back;
	@AbIocView(id = R.id.getVerification_code, click = "getVerification_code")
	ImageView getVerification_code;
	@AbIocView(id = R.id.nextBt, click = "nextBt")
	ImageView nextBt;
	@AbIocView(id = R.id.user_account)
	EditText user_account;
	@AbIocView(id = R.id.verification_code)
	EditText verification_code;
	@AbIocView(id = R.id.errorshow)
	TextView errorshow;
	@AbIocView(id = R.id.erroriv)
	ImageView erroriv;
	@AbIocView(id = R.id.code)
	TextView code;
	private Context context;
	@AbIocView(id = R.id.login_error)
	ImageView login_error;
	private Timer timer;
	private MyTimerTask mytask;
	/**
	 * Phone number of the last submission; set before the background request so message 1 can pass
	 * it on to the reset screen.
	 */
	private String user_phone;
	private String error = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.passgetback);
		Th_Application.getInstance().addActivity(this);
		context = this;
		AbViewUtil.scaleContentView((RelativeLayout) findViewById(R.id.findbackPassRe));
		// Next stays disabled until the code field first holds non-blank text; clearing the field
		// does not disable it again, so nextBt checks for a blank code itself.
		nextBt.setEnabled(false);
		verification_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				erroriv.setVisibility(View.GONE);
				errorshow.setText("");
				error = "";
				// Any edit clears the shown error and re-enables the code button, even
				// mid-countdown; the next timer tick disables it again within a second.
				getVerification_code.setEnabled(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!UtilTools.isBlankString(s.toString())) {
					nextBt.setEnabled(true);
				}
			}
		});
		user_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				erroriv.setVisibility(View.GONE);
				errorshow.setText("");
				error = "";
				getVerification_code.setEnabled(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		verification_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus hides the error display but, unlike editing, leaves the error
				// string and the buttons as they are.
				if (hasFocus) {
					erroriv.setVisibility(View.GONE);
					errorshow.setText("");
				}
			}
		});
		user_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					erroriv.setVisibility(View.GONE);
					errorshow.setText("");
				}
			}
		});
	}

	public void back(View v) {
		// Both are non-null only after a code was requested; cancelling keeps the countdown from
		// posting to the handler after the screen closes.
		if (timer != null && mytask != null) {
			timer.cancel();
			mytask.cancel();
		}
		finish();
	}

	public void getVerification_code(View v) {
		String user_accounts = this.user_account.getText().toString();
		// Checks run in order and only the first failure is shown: network, blank number, length
		// other than 11, then a pending error.
		if (!UtilTools.hasNetwork(context)) {
			erroriv.setVisibility(View.VISIBLE);
			errorshow.setText("您好,当前无网络。");
		} else if (UtilTools.isBlankString(user_accounts)) {
			erroriv.setVisibility(View.VISIBLE);
			errorshow.setText("您好,手机号不能为空哦。");
		} else if (user_accounts.length() != 11) {
			erroriv.setVisibility(View.VISIBLE);
			errorshow.setText("您好,请输入正确的手机号码哦。");
		} else if (!UtilTools.isBlankString(error)) {
			erroriv.setVisibility(View.VISIBLE);
			errorshow.setText("验证码输入错误，请重新输入 。");
		} else {
			erroriv.setVisibility(View.GONE);
			errorshow.setText("");
			timer = new Timer();
			mytask = new MyTimerTask();
			// The first tick runs at once, then one each second.
			timer.schedule(mytask, 0, 1000);
			String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetIdentityByPhone?phone=" + user_accounts.trim() ;
			// The reply comes back as message 5, where a status of "0" stops the countdown and
			// reports the number as unregistered.
			UtilTools.post(context, url, "\"test\"", mhHandler,5);
		}
	}

	public void nextBt(View v) {
		String verification_codes = this.verification_code.getText().toString()
				.trim();
		String user_accounts = user_account.getText().toString();
		if (!UtilTools.hasNetwork(context)) {
			erroriv.setVisibility(View.VISIBLE);
			errorshow.setText("您好,当前无网络。");
		} else if (UtilTools.isBlankString(verification_codes)) {
			erroriv.setVisibility(View.VISIBLE);
			errorshow.setText("您好,验证码不能为空哦。");
		} else if (user_accounts.length() != 11) {
			erroriv.setVisibility(View.VISIBLE);
			errorshow.setText("您好,请输入正确的手机号码哦。");
		} else {
			// Final local copy, shadowing the field of the same name, so the anonymous Runnable
			// can read it.
			final String verification_code = verification_codes.trim();
			user_phone = user_accounts.trim();

			// Android does not allow network access on the main thread, so the request runs on a
			// plain Thread and reports back through mhHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection conn = null;
					String url = CommonApi.Test_IP + "EIP.Interface.KGC/"
							+ "GoodsTips.svc/GetIdentityByIndentity";
					try {
						URL uri = new URL(url);
						conn = (HttpURLConnection) uri.openConnection();
						conn.setConnectTimeout(5000);
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("User-Agent", "Fiddler");
						conn.setRequestProperty("Content-Type",
								"application/json");
						conn.setRequestProperty("Charset", "utf-8");
						OutputStream os = conn.getOutputStream();

						Gson gs = new Gson();
						Map<String, String> jsonObject = new HashMap<String, String>();
						// The body is {"indentity": code, "phone": number}.
						jsonObject.put("indentity", verification_code);
						jsonObject.put("phone", user_phone);

						String json = gs.toJson(jsonObject);
						os.write(json.getBytes());
						os.close();
						int code = conn.getResponseCode();
						StringBuffer resultData = new StringBuffer();
						// Only an HTTP 200 reply is read; any other status sends no message, so
						// the screen shows no result.
						if (code == HttpURLConnection.HTTP_OK) {
							InputStreamReader isr = new InputStreamReader(
									conn.getInputStream());
							BufferedReader buffer = new BufferedReader(isr);
							String inputLine = null;
							while (((inputLine = buffer.readLine()) != null)) {
								resultData.append(inputLine);
								resultData.append("\n");
							}
							buffer.close();
							isr.close();
							try {
								String mStrContent = resultData.toString();
								Gson gsons = new Gson();
								ResultDataEntiy resultdata = gsons.fromJson(
										mStrContent, ResultDataEntiy.class);
								// Hands the parsed object to the main thread as message 1.
								mhHandler.sendMessage(mhHandler.obtainMessage(
										1, resultdata));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						conn.disconnect();
					}
				}
			}).start();
		}
	}

	private Handler mhHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				ResultDataEntiy resultdata = (ResultDataEntiy) msg.obj;
				// Status "1" shows the success toast and opens the reset screen with the number as
				// the "user_phone" extra; any other status shows the wrong-code message.
				if ("1".equals(resultdata.Status)) {
					UtilTools.showToast2(context, "验证成功");
					Intent intent = new Intent(context,
							Th_resetpassActivity.class);
					intent.putExtra("user_phone", user_phone);
					startActivity(intent);
				} else {
					error = "";
					erroriv.setVisibility(View.VISIBLE);
					errorshow.setVisibility(View.VISIBLE);
					errorshow.setText("验证码输入错误，请重新输入 。");
				}
				break;
			case 4:
				ResultDataEntiy resultdata1 = (ResultDataEntiy) msg.obj;
				// Handles a parsed object the way message 5 handles its string: status "0" stops
				// the countdown, restores the button label and shows the not-registered message.
				if ("0".equals(resultdata1.Status)) {
					if (timer != null && mytask != null) {
						timer.cancel();
						mytask.cancel();
					}
					getVerification_code.setEnabled(true);
					code.setText("点击获取验证码");
					erroriv.setVisibility(View.VISIBLE);
					errorshow.setVisibility(View.VISIBLE);
					errorshow.setText("该手机号还未注册，请先注册。");
				}
				break;
			case 5:
				String xiacontent = (String) msg.obj;
				// A blank reply is ignored and the countdown keeps running, as it does for any
				// status other than "0".
				if (!UtilTools.isBlankString(xiacontent)) {
					Gson gsons = new Gson();
					ResultDataEntiy resultdata2 = gsons.fromJson(xiacontent,
							ResultDataEntiy.class);
					if ("0".equals(resultdata2.Status)) {
						if (timer != null && mytask != null) {
							timer.cancel();
							mytask.cancel();
						}
						getVerification_code.setEnabled(true);
						code.setText("点击获取验证码");
						erroriv.setVisibility(View.VISIBLE);
						errorshow.setVisibility(View.VISIBLE);
						errorshow.setText("该手机号还未注册，请先注册。");
					}
				}
				break;
			}
		};
	};

	private class MyTimerTask extends TimerTask {
		/**
		 * Seconds left; decremented before use, so the first tick shows 59 and the 60th tick,
		 * about 59 seconds after the request, reaches 0 and ends the countdown.
		 */
		int i = 60;

		@Override
		public void run() {
			i--;
			if (i <= 0) {
				// A TimerTask runs on the Timer's own thread, so view changes are posted to
				// mhHandler, which was created on the main thread.
				mhHandler.post(new Runnable() {
					public void run() {
						if (timer != null && mytask != null) {
							timer.cancel();
							mytask.cancel();
						}
						getVerification_code.setEnabled(true);
						code.setText("点击获得验证码");
					}

				});
			} else {
				mhHandler.post(new Runnable() {
					@Override
					public void run() {
						getVerification_code.setEnabled(false);
						// i is read when this Runnable runs on the main thread, not when it was
						// posted.
						code.setText("  重新获取" + i + "秒");
					}
				});

			}

		}

	}

}
