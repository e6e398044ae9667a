/*
 * Formats the current time and computes whole-day differences between two time strings. Each
 * string is tried against the server pattern first and then a dash-separated pattern.
 */
package com.torvovo.cloudresume.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

	/** 默认日期格式，与服务器返回的时间(如08/04/2014 12:00:49)一致 */
	public static final String DEFAULT_PATTERN = "MM/dd/yyyy HH:mm:ss";

	/** 当前时间的字符串，pattern为null时用默认格式 */
	public static String getNowDateStr(String pattern) {
		return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.getDefault())
				.format(new Date());
	}

	/** date1与date2相差的天数(date1 - date2)，无法解析时返回0 */
	public static int getDifferDays(String date1, String date2) {
		try {
			Date d1 = parse(date1);
			Date d2 = parse(date2);
			// The millisecond difference is divided by 86,400,000 and truncated toward zero. For
			// example, 36 hours apart gives 1 and minus 36 hours gives -1.
			return (int) ((d1.getTime() - d2.getTime()) / (24L * 60 * 60 * 1000));
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private static Date parse(String date) throws Exception {
		// Order matters because a string is tried against the default pattern before the dash
		// pattern. A null date throws inside each try, so it reaches the final exception and the
		// caller returns 0.
		String[] patterns = { DEFAULT_PATTERN, "yyyy-MM-dd HH:mm:ss" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date.trim());
			} catch (Exception e) {
				// 试下一种格式
			}
		}
		throw new IllegalArgumentException("unparseable date: " + date);
	}
}
