/*
 * Edits the user's nickname, prefilled from session.userInfo. Save checks network, then blank
 * input, then nameLengthFits, and shows a toast for the first check that fails. When all pass, it
 * posts the new name with the other profile fields in a nested JSON body and shows a progress
 * dialog. mHandler dismisses the dialog. Only a reply whose Error equals the success text updates
 * the session name, sets RESULT_OK and finishes.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.th_entity.UserInfo;
import com.th.th_entity.feedsendback;
import com.th.th_kgc_utils.UtilTools;
import com.th.view.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/***
 * 修改昵称界面
 *
 */
@SuppressWarnings("unused")
public class Th_UpdataUName extends Activity implements View.OnClickListener {
	private EditText uname_et;
	private Context context;
	private Th_Application session;
	/**
	 * Keeps the submitted text between the click and the reply, because the handler copies it into
	 * the session on success.
	 */
	private String uname;
	/**
	 * Created on first show and set back to null when dismissed, so the next show after a stop
	 * builds a new dialog.
	 */
	private CustomProgressDialog CustomprogressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_uname);
		AbViewUtil.scaleContentView((RelativeLayout) findViewById(R.id.updateNameRe));
		this.session = (Th_Application) getApplication();
		this.context = Th_UpdataUName.this;
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		uname_et = (EditText) findViewById(R.id.uname);

		uname_et.setText(session.userInfo.getUName() + "");

		// Puts the cursor after the last character of the prefilled name.
		uname_et.setSelection(session.userInfo.getUName().length());

		TextView sava_uname = (TextView) findViewById(R.id.sava_uname);

		sava_uname.setOnClickListener(this);
		
		TextView cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sava_uname:
			uname = uname_et.getText().toString();
			UserInfo userInfo = session.userInfo;

			if (!UtilTools.hasNetwork(context)) {
				UtilTools.showToast2(context, "提交失败，当前无网络");

			} else if (UtilTools.isBlankString(uname)) {
				UtilTools.showToast2(context, "昵称不能为空");

			} else if (nameLengthFits(uname)) {
				String url = CommonApi.Test_IP + "EIP.Interface.SysConfig/UserManage.svc/UpdateUserInfo";
				Gson gs = new Gson();

				Map<String, String> jsonObject = new HashMap<String, String>();
				jsonObject.put("UID", userInfo.getUID());
				jsonObject.put("UName", uname);
				jsonObject.put("Height", userInfo.getHeight());
				jsonObject.put("Weight", userInfo.getWeight());
				// Sex_DictID is sent only when Sex_Name is not blank. "男" maps to "20" and any
				// other value maps to "21".
				if (!UtilTools.isBlankString(userInfo.getSex_Name())) {
					if (userInfo.getSex_Name().equals("男")) {
						jsonObject.put("Sex_DictID", "20");
					} else {
						jsonObject.put("Sex_DictID", "21");
					}
				}
				jsonObject.put("DOB", userInfo.getDOB());
				
				// The body is shaped as
				// {"user":{UID,UName,...},"actioncode":...,"actionstart":time,"sessionID":...}.
				Map jsonO = new HashMap();
				jsonO.put("user", jsonObject);
				jsonO.put("actioncode", "change_userinformation");
				
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				 String date = sDateFormat.format(new Date()); 
				jsonO.put("actionstart", date);
				jsonO.put("sessionID", session.user.getSessionID());
				
				String json = gs.toJson(jsonO);
				// The dialog is shown before the post. Cases 1, 2 and 3 in mHandler each dismiss
				// it.
				startProgressDialog("提交中..", context);
				UtilTools.post(Th_UpdataUName.this, url, json, mHandler, 1);

			} else {
				UtilTools.showToast2(context, "昵称长度不能大于16");
			}
			break;

		case R.id.cancel:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 显示等待中的信息
	 * 
	 * @param strMsg
	 *            等待中进度信息内容
	 * @param CurContext
	 *            等待信息显示的上下文信息
	 */
	private void startProgressDialog(String strMsg, Context CurContext) {
		if (CustomprogressDialog == null) {
			// The message is set only when the dialog is created, so a reused dialog keeps its
			// first text.
			CustomprogressDialog = CustomProgressDialog.createDialog(CurContext);
			CustomprogressDialog.setMessage(strMsg);
		}

		CustomprogressDialog.show();
	}

	/**
	 * 昵称按GBK编码不超过16字节时返回true
	 */
	@SuppressWarnings("unused")
	public boolean nameLengthFits(String source) {
		// GBK counts a Chinese character as 2 bytes and ASCII as 1. Eight Chinese characters give
		// 16 and pass, nine give 18 and fail, and "abc" gives 3. If encoding throws, the method
		// still returns true.
		try {
			int length = source.toString().getBytes("GBK").length;
			if (length > 16) {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * 结束等待信息显示
	 */
	private void stopProgressDialog() {
		if (CustomprogressDialog != null) {
			CustomprogressDialog.dismiss();
			CustomprogressDialog = null;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				String mStrContent = (String) msg.obj;
				Gson gsons = new Gson();

				// Gson returns null for null or empty input, which leads to the "修改失败" toast.
				feedsendback back = gsons.fromJson(mStrContent,
						feedsendback.class);

				if (back != null) {
					// Success is detected only by an exact match of the Error text. Any other text
					// is shown as is, and a null Error shows as "null".
					if ("信息更新成功！".equals(back.Error)) {
						UtilTools.showToast(context, mHandler, "修改用户信息成功！");
						// The session name changes only after the server confirms. RESULT_OK tells
						// the caller the change succeeded.
						session.userInfo.setUName(uname + "");
						setResult(Activity.RESULT_OK);
						finish();

					} else {

						UtilTools.showToast(context, mHandler, back.Error
								+ "");
					}
				} else {

					UtilTools.showToast(context, mHandler, "修改失败");
				}

				break;
			case 2:
				stopProgressDialog();
				break;
			case 3:
				stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};

}
