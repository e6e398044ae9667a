/*
 * Formats a Double as a plain decimal string with exactly six digits after the point. It first
 * rounds half-up to six places, then pads the text with zeros or cuts it to length.
 */
package com.torvovo.cloudresume.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * @ClassName: DoubleNumFormat
 * @Description: 数字转换格式工具类
 */
public class DoubleNumFormat {
	/**
	 * Allows up to six optional fraction digits and uses US symbols, so the decimal separator is
	 * always a dot.
	 */
	public static NumberFormat nf = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US));
	
	/**
	 * @Title: doDoubleNumFormat
	 * @Description: 将数字转为6位小数格式
	 * @param num
	 * @return
	 */
	public static String doDoubleNumFormat(Double num) {
		// 先对数字进行截取6位精度
		num = num == null ? null : new BigDecimal(num).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
		String result = "";
		if (num != null && !num.equals("")) {
			try {
				result = BigDecimal.valueOf(num).toPlainString();
			} catch (NumberFormatException e) {
				System.err.println("num: " + num);
				e.printStackTrace();
			}
		}

		// The text is padded and then cut to six digits after the point. For example, 1.5 gives
		// "1.5", which becomes "1.5000000" and is cut to "1.500000". A null input leaves result
		// empty, so the method returns ".000000".
		if (result.indexOf(".") > 0) {
			result = result + "000000";
			result = result.substring(0, result.indexOf(".") + 7);
		} else {
			result = result + ".000000";
		}
		return result;
	}
}
