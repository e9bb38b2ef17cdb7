/*
 * Sets a new password for the phone number passed in the launching intent under the key
 * "user_phone". onCreate scales the layout and lets the accordingPass checkbox switch the field
 * between visible and masked text. determine checks the entry, shows the progress dialog and posts
 * a ChangePW request built from RegisterUser, with mhHandler as the callback. mhHandler closes the
 * dialog and, on status "1", opens Th_LoginActivity and finishes this screen.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
 * 重置密码
 */
public class Th_resetpassActivity extends AbActivity{
	private Context context;
	/**
	 * Read once in onCreate; if the extra is missing it stays null, and Gson's default settings
	 * then leave account out of the request body.
	 */
	private String user_phone;   //手机号
	@AbIocView(id = R.id.accordingPass)
	CheckBox accordingPass;   //显示密码复选框
	@AbIocView(id = R.id.newPass)
	EditText newPass;  //新密码
	@AbIocView(id = R.id.determine,click="determine")
	ImageView determine;  //确定
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.newpassword);
    	Th_Application.getInstance().addActivity(this);
    	/**界面缩放适应部分*/
	 	//newpassRe 为最外层布局控件
	 	RelativeLayout root= (RelativeLayout)this.findViewById(R.id.newpassRe);  
	 	AbViewUtil.scaleContentView(root);	
	 	
		context = this;
		user_phone = this.getIntent().getStringExtra("user_phone");
		// 监听密码是否可见
		accordingPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Setting the input type replaces the whole type mask, so the masked branch
				// restates TYPE_CLASS_TEXT together with the password variation.
				if (isChecked) {
					// 显示密码
					newPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// 隐藏密码
					newPass.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}
	
	public void determine(View v){
		String newPassword = newPass.getText().toString();
		if (UtilTools.isBlankString(newPassword)) {
			UtilTools.showToast2(context, "密码不能为空");
		}else if(!UtilTools.isPassWord(newPassword)){
			UtilTools.showToast2(context, "密码格式错误，密码只能包含数字,字母（长度大于6位，小于16位）");
		}
		else{
			startProgressDialog();
			RegisterUser user= new RegisterUser();
			user.account= user_phone;
			// As in registration, only the EncryptionString result is placed in pw, and no src
			// field is set for this action.
			user.pw=  UtilTools.EncryptionString(newPassword);
			user.actioncode="ChangePW";
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new Date());
			user.actionstart=date;
			Gson gson = new Gson();
			String json = gson.toJson(user);
			UtilTools.post(context,
					CommonApi.Test_IP + "EIP.Interface.SysConfig/UserManage.svc/ChangePW",
					json, mhHandler, 1);
			
			
		}
	}
	protected void onDestroy() {
		super.onDestroy();
	}
	private Handler mhHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				Gson gsons = new Gson();
				ResultDataEntiy resultdata = gsons.fromJson(result, ResultDataEntiy.class);
				stopProgressDialog();
				// Any status other than "1", including a missing one, is reported as a failure and
				// keeps the user on this screen.
				if ("1".equals(resultdata.Status)) {
					UtilTools.showToast2(context, "修改密码成功，请重新登录");
					// Opens the login screen and finishes this one, so the back button does not
					// return to the reset form.
					Intent intent = new Intent(context, Th_LoginActivity.class);
			 		startActivity(intent);
					finish();
				}else {
					UtilTools.showToast2(context, "修改密码失败");
			
				}
				
				break;
			// Codes 2 and 3 only dismiss the dialog.
			case 2:
				stopProgressDialog();
				break;
			case 3:
				stopProgressDialog();
				break;
			}
		};
	};
	
	public CustomProgressDialog CustomprogressDialog = null;

	// 进度条
	private void startProgressDialog() {
		// The same lazy-create and null-on-dismiss pattern is used here, so each submit gets a new
		// dialog carrying this screen's message.
		if (CustomprogressDialog == null) {
			CustomprogressDialog = CustomProgressDialog
					.createDialog(Th_resetpassActivity.this);
			CustomprogressDialog.setMessage("正在提交数据,请稍等...");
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
}
