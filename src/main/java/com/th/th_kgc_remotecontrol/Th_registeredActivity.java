/*
 * Registers a new account from a phone number and a password. onCreate binds the injected views,
 * scales the root layout and adds listeners that hide the error marker whenever either field gains
 * focus or changes. registered checks the input on the device, then turns a RegisterUser into JSON
 * and posts it with mHandler as the callback. mHandler parses the reply into ResultDataEntiy and
 * either finishes the screen or shows an error in errorshow. startProgressDialog and
 * stopProgressDialog share the CustomprogressDialog field: the dialog is shown before posting and
 * dismissed when mHandler gets message 1, 2 or 3.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.th.th_entity.RegisterUser;
import com.th.th_entity.ResultDataEntiy;
import com.th.th_kgc_utils.UtilTools;
import com.th.view.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 注册界面
 */
public class Th_registeredActivity extends AbActivity {

	@AbIocView(id = R.id.regist_back)
	ImageView regist_back;
	@AbIocView(id = R.id.user_account)
	EditText user_account; // 账号
	@AbIocView(id = R.id.user_password)
	EditText user_password; // 密码
	@AbIocView(id = R.id.erroriv)
	ImageView erroriv; // 错误标识
	@AbIocView(id = R.id.errorshow)
	TextView errorshow; // 错误提示
	/**
	 * Holds the last server status that produced an error ("2", "-1" or "0"); any edit to either
	 * field resets it to empty.
	 */
	private String error_phone = "1";
	@AbIocView(id = R.id.login_bt, click = "registered")
	ImageView login_bt; // 注册按钮
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		setTitleBarOverlay(true);

		Th_Application.getInstance().addActivity(this);
		/** 界面缩放适应部分 */
		// regiest_Re 为最外层布局控件
		RelativeLayout root = (RelativeLayout) this
				.findViewById(R.id.regiest_Re);

		// Scales the whole view tree from the outermost layout, so root must be looked up after
		// setContentView has inflated it.
		AbViewUtil.scaleContentView(root);

		context = this;

		// 返回
		regist_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 账号框获得焦点
		user_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 获得焦点 隐藏错误提示
				if (hasFocus) {
					erroriv.setVisibility(View.GONE);
					login_bt.setEnabled(true);
				}
			}
		});
		// 账号框内容改变
		user_account.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke clears an earlier error marker, so a stale message is not left on
				// screen while the user corrects the input.
				erroriv.setVisibility(View.GONE);
				login_bt.setEnabled(true);
				error_phone = "";

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 密码框内容改变
		user_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				erroriv.setVisibility(View.GONE);
				login_bt.setEnabled(true);
				error_phone = "";
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 密码 获得焦点
		user_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 密码获得上焦点 隐藏错误提示
				if (hasFocus) {
					erroriv.setVisibility(View.GONE);
					login_bt.setEnabled(true);
				}
			}
		});
	}

	/**
	 * 注册
	 */
	public void registered(View v) {
		// Ignores a tap that UtilTools reports as a fast repeat, which keeps one tap from posting
		// two registration requests.
		if (UtilTools.isFastDoubleClick()) {
			return;
		}
		String user_name = user_account.getText().toString();

		String user_paw = user_password.getText().toString();

		// The checks run in order and only the first failure is shown; for example "1380013800"
		// has 10 characters and stops at the length check before the digit check.
		if (UtilTools.isBlankString(user_name)) {
			erroriv.setVisibility(View.VISIBLE);
			errorshow.setText("您好,手机号码不能为空");
		} else if (user_name.length() != 11) {
			erroriv.setVisibility(View.VISIBLE);
			errorshow.setText("您好,请输入正确的手机号码");
		} else if (!UtilTools.isNumber(user_name)) {
			erroriv.setVisibility(View.VISIBLE);
			errorshow.setText("您好,请输入正确的手机号码");
		} else if (UtilTools.isBlankString(user_paw)) {
			erroriv.setVisibility(View.VISIBLE);
			errorshow.setText("您好,密码不能为空");
		} else if (user_paw.length() < 6) {
			erroriv.setVisibility(View.VISIBLE);
			errorshow.setText("密码不能小于6位");
		} else if (!UtilTools.isPassWord(user_paw)) {
			erroriv.setVisibility(View.VISIBLE);
			errorshow.setText("密码格式错误 ,只能包含数字,字母");
		} else {
			// The dialog is shown before posting and is dismissed by mHandler when the reply
			// arrives.
			startProgressDialog();
			RegisterUser user = new RegisterUser();
			user.account = user_name;
			// Only the result of UtilTools.EncryptionString goes into pw, so the typed password
			// itself is not placed in the JSON body.
			user.pw = UtilTools.EncryptionString(user_paw);
			user.src = "手机";
			user.actioncode = "register";
			// The timestamp is year-month-day with 24-hour time and seconds, in the device's
			// default time zone.
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new Date());
			user.actionstart = date;
			Gson gson = new Gson();
			String json = gson.toJson(user);
			// mHandler handles what value 1 by casting msg.obj to the response String.
			UtilTools
					.post(this,
							CommonApi.Test_IP + "EIP.Interface.SysConfig/UserManage.svc/RegisterUser",
							json, mHandler, 1);
		}
	}

	/** 回调函数接收 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					String result = (String) msg.obj;
					Gson gsons = new Gson();
					ResultDataEntiy resultdata = gsons.fromJson(result,
							ResultDataEntiy.class);
					// Dismissal comes after parsing; if parsing throws, the catch block dismisses
					// instead, so the dialog closes either way.
					stopProgressDialog();
					if (result != null) {
						// Only status "2" also toasts the server's Error text; a status outside
						// the four handled values leaves the screen unchanged.
						if ("2".equals(resultdata.Status)) {
							error_phone = "2";
							erroriv.setVisibility(View.VISIBLE);
							errorshow.setText("亲,服务器出现错误勒");
							UtilTools.showToast2(context, "错误信息--" + resultdata.Error);

						} else if ("1".equals(resultdata.Status)) {
							UtilTools.showToast2(context, "亲,注册成功");
							finish();
						} else if ("-1".equals(resultdata.Status)) {
							error_phone = "-1";
							erroriv.setVisibility(View.VISIBLE);
							errorshow.setText("亲,该手机号已存在,请重新注册");
						} else if ("0".equals(resultdata.Status)) {
							error_phone = "0";
							erroriv.setVisibility(View.VISIBLE);
							errorshow.setText("亲,服务器出现异常勒");
						}
					} else {
						UtilTools.showToast2(context, "数据为空");
					}
				} catch (Exception e) {
					// A reply that cannot be parsed or cast ends up here and is shown as a server
					// exception.
					e.printStackTrace();
					stopProgressDialog();
					erroriv.setVisibility(View.VISIBLE);
					errorshow.setText("亲,服务器出现异常勒");
				}
				break;
			// Codes 2 and 3 only close the dialog and show the user no message.
			case 2:
				stopProgressDialog();
				break;
			case 3:
				stopProgressDialog();
				break;

			default:
				break;
			}
		};
	};

	public CustomProgressDialog CustomprogressDialog = null;

	// 进度条
	private void startProgressDialog() {
		// The dialog is created lazily; stopProgressDialog sets the field back to null, so each
		// registration attempt builds a fresh dialog.
		if (CustomprogressDialog == null) {
			CustomprogressDialog = CustomProgressDialog.createDialog(this);
			CustomprogressDialog.setMessage("注册中,亲请稍等...");
		}
		CustomprogressDialog.show();
	}

	// 关闭进度条
	private void stopProgressDialog() {
		if (CustomprogressDialog != null) {
			CustomprogressDialog.dismiss();
			CustomprogressDialog = null;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
