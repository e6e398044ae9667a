/*
 * Turns a yyyy-MM-dd birthday into an age in whole years as a string, returning an empty string
 * when the input fails StringUtil.checkIsNotNull or cannot be parsed.
 */
package com.torvovo.cloudresume.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 计算年龄
 */
public class AgeUtil {

	public static String CaculateAge(String birthDay) {
		String age = "";
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date date = new java.util.Date();
		try {
			if (StringUtil.checkIsNotNull(birthDay)) {
				Date mydate = myFormatter.parse(birthDay);
				// Whole calendar years, less one while this year's birthday is still ahead.
				Calendar now = Calendar.getInstance();
				now.setTime(date);
				Calendar birth = Calendar.getInstance();
				birth.setTime(mydate);
				long years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
				int nowMonth = now.get(Calendar.MONTH);
				int birthMonth = birth.get(Calendar.MONTH);
				// For a birth year 30 years back whose birthday is tomorrow, years starts at 30
				// and drops to 29.
				if (nowMonth < birthMonth || (nowMonth == birthMonth
						&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
					years--;
				}
				DecimalFormat df = new DecimalFormat("0");
				df.setRoundingMode(RoundingMode.DOWN);
				age = df.format(years);
			}
		} catch (ParseException e) {
			// A parse failure only prints the trace, so callers get an empty string. The default
			// lenient parser rolls out-of-range parts such as month 13 over instead of failing.
			e.printStackTrace();
		}
		return age;
	}
}
