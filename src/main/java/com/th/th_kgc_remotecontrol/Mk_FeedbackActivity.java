/*
 * Feedback screen with a text box capped at 500 characters, a live remaining-count label, a close
 * button and a submit button. Submitting non-blank text wraps a Feedback carrying the user's UID
 * and the text, together with order "1" and the session ID. Gson turns this into JSON, which
 * UtilTools.post sends to the FeedBack service URL.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.th_entity.Feedback;
import com.th.th_kgc_utils.UtilTools;

import java.util.HashMap;
import java.util.Map;

/**
 *  
 * @ClassName: Mk_FeedbackActivity 
 * @Description: 意见反馈
 */
public class Mk_FeedbackActivity extends Activity implements View.OnClickListener {

	private Th_Application session;
	private Context context;
	/**
	 * This Handler overrides nothing, so any messages delivered to it are ignored by the default
	 * handleMessage.
	 */
	private Handler handler = new Handler() {

	};
	private EditText feedback_edtext;
	/**
	 * Holds the last text that passed the length check; it is used to restore the box when input
	 * goes past 500 characters.
	 */
	private String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before setContentView, because Android throws if a window feature is
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mk_feedback_layout);
		context = this;
		session = (Th_Application) getApplication();
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.feedback_linear));
		initView();
		super.onCreate(savedInstanceState);
	}

	/** 初始化控件 **/
	private void initView() {
		RelativeLayout fin = (RelativeLayout) findViewById(R.id.finishRe);
		fin.setOnClickListener(this);
		final TextView wordsLeft = (TextView) findViewById(R.id.feedback_ed_numbers);
		feedback_edtext = (EditText) findViewById(R.id.feedback_edtext);
		feedback_edtext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!UtilTools.isBlankString(s.toString())) {// 判断不为空
					String string = feedback_edtext.getText().toString();
					System.out.println("string:" + string);
					int length = string.length();
					// Example: with 480 characters the label shows 20 left. Pasting up to 510
					// fails this test, so the box is reset to the saved 480-character text with
					// the cursor at its end. That setText re-enters this listener with at most 500
					// characters, so the loop stops after one round.
					if (length <= 500) {
						message = string;
						wordsLeft.setText("剩余" + (500 - length) + "字");
					} else {
						feedback_edtext.setText(message);
						int newLen = message.length();
						feedback_edtext.setSelection(newLen);
					}
				} else {
					wordsLeft.setText("剩余500字");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		TextView commit = (TextView) findViewById(R.id.feedback_commit);
		commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击叉
		case R.id.finishRe:
			finish();
			break;
		case R.id.feedback_commit:
			String feedback_edit_message = feedback_edtext.getText().toString();
			if (UtilTools.isBlankString(feedback_edit_message)) {
				UtilTools.showToast(context, handler, "发送消息不能为空！");
			} else {
				Feedback feedback = new Feedback();
				feedback.setUID(session.user.getUID());
				feedback.setCSReplyContent(feedback_edit_message);
				Gson gs = new Gson();
				Map<String, Object> jsonObject = new HashMap<String, Object>();
				jsonObject.put("entity", feedback);
				jsonObject.put("order", "1");
				jsonObject.put("sessionID", session.user.getSessionID());
				String json = gs.toJson(jsonObject);
				String url = CommonApi.Test_IP + "EIP.Interface.KGC/FeedBack.svc/SaveReplyAndTitle";
				UtilTools.post(getApplicationContext(), url, json, handler, 4);
			}
			break;
		}
	}

	/**
	 * 
	 * 获取字符串按GBK编码的字节长度，一个汉字长度为2
	 */

	public int NameLength(String s) {
		// The try also covers a null s: the NullPointerException is caught and 0 is returned, just
		// as for an unsupported encoding. Example: "ab中" gives 4.
		int valueLength = 0;
		try {
			valueLength = s.toString().getBytes("GBK").length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valueLength;
	}

}
