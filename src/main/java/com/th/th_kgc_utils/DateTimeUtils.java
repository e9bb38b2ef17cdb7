/*
 * Formats a Date with the pattern carried by an EnumDateFmt constant; each call makes its own
 * SimpleDateFormat, so no instance is shared between callers.
 */
package com.th.th_kgc_utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateTimeUtils {

	/**
	 * 日期格式
	 */
	public enum EnumDateFmt {
		yyyyMMdd("yyyy-MM-dd");

		private final String pattern;

		EnumDateFmt(String pattern) {
			this.pattern = pattern;
		}
	}

	/**
	 * 将Date按格式转为字符串
	 */
	public static String dateToString(Date date, EnumDateFmt fmt) {
		return new SimpleDateFormat(fmt.pattern).format(date);
	}
}
