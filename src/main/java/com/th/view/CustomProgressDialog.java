/*
 * Builds a title-less dialog in code, a dark box with a spinner above a white message line, and
 * hands it out only through createDialog, which also sets whether the back key can close it.
 */
package com.th.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈的进度条和一行提示文字
 */
public class CustomProgressDialog extends Dialog {
	private TextView messageView;

	private CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(40, 30, 40, 30);
		layout.setBackgroundColor(Color.parseColor("#CC000000"));
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setPadding(0, 20, 0, 0);
		layout.addView(messageView);
		setContentView(layout);
		// A transparent window background leaves only the dark box visible instead of the dialog's
		// default frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Taps outside never close it; only the cancelable flag decides about the back key.
		setCanceledOnTouchOutside(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		// The one-argument form is cancelable by default.
		return createDialog(context, true);
	}

	/**
	 * @param cancelable 返回键能否关闭
	 */
	public static CustomProgressDialog createDialog(Context context, boolean cancelable) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
