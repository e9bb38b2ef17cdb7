/*
 * Changes the signed-in user's password in two server steps, gated by a verification code
 * requested for the login used as the phone number. getVerification_code starts a 60-second
 * countdown on the button and posts the code request, whose reply arrives as message 5. submit
 * checks the inputs, then a background thread posts the typed code and phone, and the reply
 * arrives as message 1. On Status "1", message 1 posts the encrypted new password, and its reply,
 * message 8, saves the password in the "config" preferences and closes the screen. The timer, the
 * progress dialog and the preferences editor are shared fields used across these steps.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.th_entity.RegisterUser;
import com.th.th_entity.ResultDataEntiy;
import com.th.th_kgc_utils.UtilTools;
import com.th.view.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改密码
 * 
 */
public class Th_Individual_ChangePass extends Activity {


	private EditText new_pass_et;
	private EditText auth_code_et;
	private Timer timer;
	private MyTimerTask mytask;
	private Button get_code_bt;
	private TextView code_error_tv;
	private TextView show_pass;
	private Context context;
	private Th_Application session;
	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread. Replies from the background thread and from UtilTools.post reach the UI through it:
	 * 1 is the code check, 2 and 3 are failures, 5 is the code request and 8 is the password
	 * change.
	 */
	private Handler mhHandler = new Handler() {
		Gson gsons = new Gson();
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String mStrContent = (String) msg.obj;
				ResultDataEntiy fromJson = gsons.fromJson(mStrContent, ResultDataEntiy.class);
				// Only a Status of "1" sends the second request. The password is read from the
				// field again at this point, so it is the text present when the reply arrives.
				if ("1".equals(fromJson.Status)) {
					String newPassword = new_pass_et.getText().toString();
					RegisterUser user = new RegisterUser();
					user.account = session.user.getULogin();
					user.pw = UtilTools.EncryptionString(newPassword);
					user.actioncode = "ChangePW";
					// The timestamp is local time to the second, in the form yyyy-MM-dd HH:mm:ss.
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String date = sDateFormat.format(new Date());
					user.actionstart = date;
					Gson gson = new Gson();
					String json = gson.toJson(user);
					// The progress dialog stays open until message 8 closes it.
					UtilTools.post(context, CommonApi.Test_IP + "EIP.Interface.SysConfig/UserManage.svc/ChangePW", json, mhHandler, 8);

				} else {
					// Any other Status ends the wait, shows a toast and reveals the inline error
					// text.
					stopProgressDialog();
					UtilTools.showToast2(context, "验证码输入错误，请重新输入 ");
					code_error_tv.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				stopProgressDialog();
				break;
			case 3:
				stopProgressDialog();

				break;
			case 5:
				String content = (String) msg.obj;
				if (!UtilTools.isBlankString(content)) {
					ResultDataEntiy codeResult = gsons.fromJson(content, ResultDataEntiy.class);
					// A Status of "0" stops the countdown early and lets the user ask again.
					if ("0".equals(codeResult.Status)) {
						// 更改倒计时状态
						if (timer != null && mytask != null) {
							timer.cancel();
							mytask.cancel();
						}
						get_code_bt.setEnabled(true);
						get_code_bt.setText("点击获取验证码");
					}
				}
				break;

			case 8:
				stopProgressDialog();
				String pass_result = (String) msg.obj;
				ResultDataEntiy changeResult = gsons.fromJson(pass_result, ResultDataEntiy.class);

				if ("1".equals(changeResult.Status)) {
					UtilTools.showToast2(context, "修改密码成功");
					// Saves the new password as typed, not in its encrypted form, under
					// "user_pass".
					edit.putString("user_pass", new_pass_et.getText().toString());
					edit.commit();
					finish();

				} else {
					UtilTools.showToast2(context, "修改密码失败");
				}

				break;

			default:
				break;
			}
		}
	};
	/**
	 * True while the password is masked; showpass flips it.
	 */
	private boolean isShowPass = true;
	private SharedPreferences.Editor edit;
	/**
	 * Null whenever no dialog is showing; startProgressDialog and stopProgressDialog keep it that
	 * way.
	 */
	public CustomProgressDialog CustomprogressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.th_individual_changepass);

		Th_Application.getInstance().addActivity(this);

		RelativeLayout individual_passRe = (RelativeLayout) this.findViewById(R.id.individual_passRe);
		AbViewUtil.scaleContentView(individual_passRe);

		context = this;
		// The editor is kept for message 8, which commits the saved password.
		SharedPreferences sharedPreferences = this.getSharedPreferences("config", Activity.MODE_PRIVATE);
		edit = sharedPreferences.edit();
		session = (Th_Application) getApplication();
		initView();
	}

	private void initView() {
		code_error_tv = (TextView) this.findViewById(R.id.code_error);
		auth_code_et = (EditText) this.findViewById(R.id.auth_code_et);
		new_pass_et = (EditText) this.findViewById(R.id.new_pass_et);
		get_code_bt = (Button) this.findViewById(R.id.get_code_bt);
		show_pass = (TextView) this.findViewById(R.id.show_pass);
		RelativeLayout finishRe = (RelativeLayout) this.findViewById(R.id.finishRe);
		finishRe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 获取验证码
	public void getVerification_code(View view) {
		// The login is trimmed and sent as the phone parameter of the code request.
		String uLogin = session.user.getULogin();
		if (!UtilTools.hasNetwork(context)) {
			UtilTools.showToast2(context, "您好，当前无网络");
		} else {
			timer = new Timer();
			mytask = new MyTimerTask();
			// 每秒执行一次
			timer.schedule(mytask, 0, 1000);
			get_code_bt.setTextColor(getResources().getColor(R.color.th_individual_get_code_color));
			String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetIdentityByPhone?phone=" + uLogin.trim();
			// The request body is a fixed JSON string literal; only the query string carries data.
			UtilTools.post(context, url, "\"test\"", mhHandler, 5);

		}

	}

	// 显示密码
	public void showpass(View view) {
		// Each tap swaps the mask state and the label text shown beside the field.
		if (isShowPass) {
			isShowPass = false;
			isShowPass = false;
			show_pass.setText("隐藏密码");
			new_pass_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			isShowPass = true;
			show_pass.setText("显示密码");
			new_pass_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		}

	}

	// 提交
	public void submit(View view) {
		final String newPassword = new_pass_et.getText().toString();
		final String auth_code_text = auth_code_et.getText().toString();
		// The checks run in order: network, empty password, password format, then empty code. Only
		// the first failure is reported.
		if (!UtilTools.hasNetwork(context)) {
			UtilTools.showToast2(context, "您好，当前无网络");
		} else if (UtilTools.isBlankString(newPassword)) {
			UtilTools.showToast2(context, "密码不能为空");
		} else if (!UtilTools.isPassWord(newPassword)) {
			UtilTools.showToast2(context, "密码格式错误，密码只能包含数字,字母（长度大于6位，小于16位）");
		} else if (UtilTools.isBlankString(auth_code_text)) {
			UtilTools.showToast2(context, "验证码不能为空");
		} else {
			startProgressDialog();
			// The request runs on a new thread because Android rejects network calls on the main
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {

					HttpURLConnection conn = null;
					String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetIdentityByIndentity";
					try {
						URL uri = new URL(url);
						conn = (HttpURLConnection) uri.openConnection();
						// Only a 5-second connect timeout is set; the read timeout keeps its
						// default.
						conn.setConnectTimeout(5000);
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("User-Agent", "Fiddler");
						conn.setRequestProperty("Content-Type", "application/json");
						conn.setRequestProperty("Charset", "utf-8");
						OutputStream os = conn.getOutputStream();
						// 将参数流写往服务器
						Gson gs = new Gson();
						Map<String, String> jsonObject = new HashMap<String, String>();
						// The body is a JSON object with the trimmed code under "indentity" and
						// the login under "phone".
						jsonObject.put("indentity", auth_code_text.trim());
						jsonObject.put("phone", session.user.getULogin());
						String json = gs.toJson(jsonObject);
						os.write(json.getBytes());
						os.close();
						int code = conn.getResponseCode();
						final StringBuffer resultData = new StringBuffer();
						// Only HTTP 200 is read. Each line gets a "\n", so the body ends with a
						// newline, which Gson skips as whitespace.
						if (code == 200) {
							InputStreamReader isr = new InputStreamReader(conn.getInputStream());// 获取当前连接的服务器的返回值
							BufferedReader buffer = new BufferedReader(isr);
							String inputLine = null;
							// 将返回结果转换为字符串
							while ((inputLine = buffer.readLine()) != null) {
								resultData.append(inputLine);
								resultData.append("\n");
							}

							buffer.close();// 关闭缓冲区
							isr.close();// 关闭输入流
							try {

								String mStrContent = resultData.toString();
								// Parsing happens later in the handler on the main thread.
								mhHandler.sendMessage(mhHandler.obtainMessage(1, mStrContent));

							} catch (Exception ex) {
								mhHandler.sendMessage(mhHandler.obtainMessage(2, ""));
								ex.printStackTrace();
							}
						} else {
							UtilTools.showToast(context, mhHandler, "服务器异常！");
							// A non-200 reply, or any exception below, sends message 3 so the
							// dialog closes.
							mhHandler.sendMessage(mhHandler.obtainMessage(3, ""));
						}
					} catch (Exception e) {
						e.printStackTrace();
						UtilTools.showToast(context, mhHandler, "网络连接出错，请重试！");
						mhHandler.sendMessage(mhHandler.obtainMessage(3, ""));
					} finally {
						conn.disconnect();

					}
				}
			}).start();

		}

	}

	/**
	 * Runs on the Timer's own thread, so each change to the button is posted to mhHandler. Tick t,
	 * counted from 0, leaves 59 − t, so the button resets on tick 59, about 59 seconds after the
	 * first.
	 */
	private class MyTimerTask extends TimerTask {
		int secondsLeft = 60;

		@Override
		public void run() {
			secondsLeft--;
			if (secondsLeft <= 0) {
				mhHandler.post(new Runnable() {
					public void run() {
						// 更改倒计时状态
						if (timer != null && mytask != null) {
							timer.cancel();
							mytask.cancel();
						}
						get_code_bt.setEnabled(true);
						get_code_bt.setText("获取验证码");
						get_code_bt.setTextColor(getResources().getColor(R.color.white));
					}
				});

			} else {
				mhHandler.post(new Runnable() {
					public void run() {
						get_code_bt.setEnabled(false);
						get_code_bt.setText("重新获取(" + secondsLeft + ")");
					}
				});
			}

		}
	}
	/**
	 * An existing dialog is reused; otherwise a new one is built with the submit message.
	 */
	private void startProgressDialog() {
		if (CustomprogressDialog == null) {
			CustomprogressDialog = CustomProgressDialog.createDialog(this);
			CustomprogressDialog.setMessage("正在提交数据,请稍等...");
		}
		CustomprogressDialog.show();

	}
	/**
	 * 
	 * 结束进度条
	 * */
	private void stopProgressDialog() {
		if (CustomprogressDialog != null) {
			// Clearing the field makes the next start build a new dialog.
			CustomprogressDialog.dismiss();
			CustomprogressDialog = null;

		}
	}
}
