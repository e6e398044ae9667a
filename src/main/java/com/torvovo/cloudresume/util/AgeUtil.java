package com.torvovo.cloudresume.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 计算年龄
 */
public class AgeUtil {

	/**
	 * Returns an empty string for a blank or unparseable birthday, and the age as a whole number
	 * of years otherwise.
	 */
	public static String CaculateAge(String birthDay) {
		String age = "";
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date date = new java.util.Date();
		try {
			if (StringUtil.checkIsNotNull(birthDay)) {
				Date mydate = myFormatter.parse(birthDay);
				// The elapsed days count the current day too, hence the +1.
				long day = (date.getTime() - mydate.getTime())
						/ (24 * 60 * 60 * 1000) + 1;
				DecimalFormat df = new DecimalFormat("0");
				df.setRoundingMode(RoundingMode.DOWN);
				age = df.format(day / 365.0f);// 除数用365.0f，避免整数除法
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return age;
	}
}
