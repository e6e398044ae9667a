/*
 * Measures how far the direction from point u (ulat, ulng) to point j (jlat, jlng) is from a given
 * degree. It treats latitude and longitude as flat axes, with the angle measured from the latitude
 * axis toward the longitude axis. Each method covers one 90-degree quadrant: it takes the sine of
 * the gap from degree to the quadrant's upper bound, which matches the coordinate ratio for the
 * actual direction. Both values are rounded to six decimals, and the method returns their absolute
 * difference, which is 0 on a match.
 */
package com.torvovo.cloudresume.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AngleUtil {
	/**
	 * 0到90度的区间
	 */
	public static double Angles0to90(double degree, double ulat, double ulng, double jlat, double jlng){
		double result = 0;
		// Degrees-to-radians factor, pi over 180.
		final double convert = 0.017453292519943295;
		// Locale.US fixes the decimal separator as a dot, so Double.parseDouble can read the
		// rounded text back.
		DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
		double s = Double.parseDouble(df.format(Math.sin((90 - degree) * convert)));
		double j = jlat - ulat;
		double u = Math.sqrt(j * j + 
				(jlng - ulng) * (jlng -ulng));
		// With degree 45, u at (0, 0) and j at (1, 1), s and re are both 0.707107 and the result
		// is 0.
		double re = Double.parseDouble(df.format(j / u));
		if (re > s) {
			result = re -s;
		} else {
			result = s -re;
		}
		return result;
	}
	
	
	/**
	 * 90到180度的区间
	 */
	public static double Angles90to180(double degree, double ulat, double ulng, double jlat, double jlng){
		double result = 0;
		final double convert = 0.017453292519943295;
		DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
		double s = Double.parseDouble(df.format(Math.sin((180 - degree) * convert)));
		double j = jlng - ulng;
		double u = Math.sqrt((ulat - jlat) * (ulat - jlat) 
				+ j * j);
		double re = Double.parseDouble(df.format(j / u));
		if (re > s) {
			result = re -s;
		} else {
			result = s -re;
		}
		return result;
	}
	
	/**
	 * 180到270度的区间
	 */
	public static double Angles180to270(double degree, double ulat, double ulng, double jlat, double jlng){
		double result = 0;
		final double convert = 0.017453292519943295;
		DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
		double s = Double.parseDouble(df.format(Math.sin((270 - degree) * convert)));
		double j = ulat - jlat;
		double u = Math.sqrt((ulng - jlng) * (ulng - jlng)
				+ j * j);
		double re = Double.parseDouble(df.format(j / u));
		if (re > s) {
			result = re -s;
		} else {
			result = s -re;
		}
		return result;
	}
	
	/**
	 * 270到360度的区间
	 */
	public static double Angles270to360(double degree, double ulat, double ulng, double jlat, double jlng){
		double result = 0;
		final double convert = 0.017453292519943295;
		DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
		double s = Double.parseDouble(df.format(Math.sin((360 - degree) * convert)));
		double j = ulng - jlng;
		double u = Math.sqrt((jlat - ulat) * (jlat - ulat) +
				j * j);
		double re = Double.parseDouble(df.format(j / u));
		if (re > s) {
			result = re -s;
		} else {
			result = s -re;
		}
		return result;
	}
}
