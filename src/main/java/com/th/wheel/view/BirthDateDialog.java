/*
 * Builds, in code, a white dialog with a Cancel, title and OK bar over a row of NumberPickers,
 * each followed by its unit label. The constructor that ran decides the mode. The date one fills
 * yearPicker, monthPicker and dayPicker and keeps the day range matched to the month. The other
 * fills only valuePicker, and the OK handler tells the two apart by whether valuePicker is null.
 */
package com.th.wheel.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 滚轮选择对话框：选出生年月日，或选身高（type 1，厘米）、体重（type 2，公斤）。
 * 点“确定”后回调PriorityListener：日期时传年、月、日，身高体重时第一个参数是数值、后两个为空
 */
public class BirthDateDialog extends Dialog {
	private PriorityListener listener;
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	private NumberPicker valuePicker;
	private LinearLayout pickers;

	/**
	 * 出生年月日
	 */
	public BirthDateDialog(Context context, PriorityListener listener, int year, int month,
			int day, int width, int height, String title) {
		super(context);
		// init must run first because it creates the pickers row that addPicker adds to.
		init(context, listener, width, title);
		// Years run from 1900 to the current year; a given year outside that range is clamped by
		// addPicker.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		yearPicker = addPicker(context, 1900, thisYear, year, "年");
		monthPicker = addPicker(context, 1, 12, month, "月");
		dayPicker = addPicker(context, 1, 31, day, "日");
		NumberPicker.OnValueChangeListener updateDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		yearPicker.setOnValueChangedListener(updateDays);
		monthPicker.setOnValueChangedListener(updateDays);
		// Running once here cuts a start day such as 31 to the last day of the starting month,
		// since lowering a NumberPicker's maximum also lowers a value above it.
		updateDays();
	}

	/**
	 * 身高或体重
	 * @param type 1身高，2体重
	 */
	public BirthDateDialog(Context context, PriorityListener listener, int type, int value,
			int width, int height, String title) {
		super(context);
		init(context, listener, width, title);
		if (type == 1) {
			// Zero or a negative value means no value is known, so the picker starts at 170 cm
			// here, or at 60 kg below.
			valuePicker = addPicker(context, 100, 250, value > 0 ? value : 170, "CM");
		} else {
			valuePicker = addPicker(context, 20, 200, value > 0 ? value : 60, "KG");
		}
	}

	private void init(Context context, PriorityListener listener, int width, String title) {
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button cancel = new Button(context);
		cancel.setText("取消");
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
		Button ok = new Button(context);
		ok.setText("确定");
		bar.addView(cancel);
		bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(ok);
		layout.addView(bar);
		pickers = new LinearLayout(context);
		pickers.setGravity(Gravity.CENTER);
		layout.addView(pickers);
		setContentView(layout);
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (valuePicker != null) {
					BirthDateDialog.this.listener.refreshPriorityUI(String.valueOf(valuePicker.getValue()), "", "");
				} else {
					// Month and day are zero-padded to two digits, so March 5 gives "03" and "05";
					// the value mode sends empty strings for these two.
					BirthDateDialog.this.listener.refreshPriorityUI(String.valueOf(yearPicker.getValue()),
							String.format("%02d", monthPicker.getValue()),
							String.format("%02d", dayPicker.getValue()));
				}
			}
		});
	}

	private NumberPicker addPicker(Context context, int min, int max, int value, String unit) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Clamps the start value into [min, max], so year 1850 becomes 1900.
		picker.setValue(Math.max(min, Math.min(max, value)));
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so
		// values are chosen by scrolling.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		pickers.addView(picker);
		TextView unitView = new TextView(context);
		unitView.setText(unit);
		unitView.setTextColor(Color.BLACK);
		unitView.setPadding(10, 0, 30, 0);
		pickers.addView(unitView);
		return picker;
	}

	/**
	 * 按年月限定日的最大值
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar months are zero-based, hence the minus one, and clear() drops the time fields.
		// February 2000 gives 29, February 1900 gives 28.
		calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public interface PriorityListener {
		public void refreshPriorityUI(String year, String month, String day);
	}
}
