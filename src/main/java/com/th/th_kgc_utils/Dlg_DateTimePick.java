/*
 * Dialog with a DatePicker and an OK button: the start date comes from currentDate, else
 * initDateTime, else today, and every picker change rewrites dateTime as yyyy-MM-dd. The OK button
 * does nothing until setSelectDateTime gives it a listener, which can then read dateTime.
 */
package com.th.th_kgc_utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择日期的对话框，选中的日期（yyyy-MM-dd）放在dateTime，点“确定”回调setSelectDateTime设置的监听
 */
public class Dlg_DateTimePick extends Dialog {
	public String dateTime;
	private Button okButton;

	/**
	 * @param initDateTime 没有当前值时显示的日期
	 * @param currentDate 当前值（yyyy-MM-dd），可以为空
	 */
	public Dlg_DateTimePick(Context context, int theme, String initDateTime, String currentDate) {
		super(context, theme);
		Date date = parse(currentDate);
		if (date == null) {
			date = parse(initDateTime);
		}
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		DatePicker datePicker = new DatePicker(context);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						setDateTime(year, monthOfYear, dayOfMonth);
					}
				});
		// Sets dateTime from the initial date as well, since the change listener fires only on
		// later changes.
		setDateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		layout.addView(datePicker);
		okButton = new Button(context);
		okButton.setText("确定");
		layout.addView(okButton);
		setContentView(layout);
	}

	private void setDateTime(int year, int monthOfYear, int dayOfMonth) {
		// Calendar months start at 0, so month index 0 is written as "01".
		dateTime = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
	}

	private static Date parse(String text) {
		// Tries the dashed form, then the compact one, both non-lenient so impossible days fail;
		// null or text neither pattern accepts ends as null.
		String[] patterns = { "yyyy-MM-dd", "yyyyMMdd" };
		for (String pattern : patterns) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				format.setLenient(false);
				return format.parse(text);
			} catch (Exception e) {
				// 试下一种格式
			}
		}
		return null;
	}

	public void setSelectDateTime(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}
}
