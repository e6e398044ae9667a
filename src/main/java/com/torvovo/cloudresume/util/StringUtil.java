/*
 * Provides a haversine great-circle distance, a non-empty check over any number of strings, and a
 * maintenance-time flag that is fixed to false.
 */
package com.torvovo.cloudresume.util;

/**
 * 字符串及计算工具类
 */
public class StringUtil {

	private static final double EARTH_RADIUS = 6378.137;// 地球半径(km)

	/**
	 * 两点间的距离(km)
	 * 
	 * @param lat1 第一点纬度
	 * @param lng1 第一点经度
	 * @param lat2 第二点纬度
	 * @param lng2 第二点经度
	 */
	public static double Distance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// s is the central angle in radians, so the distance is s times the radius. For example,
		// one degree of latitude apart gives about 111.3 km.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/** 所有参数都不为null且不为空字符串时返回true */
	public static boolean checkIsNotNull(String... strs) {
		// With no arguments the loop never runs and the result is true. Whitespace-only strings
		// count as non-empty.
		for (String str : strs) {
			if (str == null || str.equals("")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否为系统维护时间。没有已知的维护时段，始终返回false
	 */
	public static boolean RepairTime() {
		return false;
	}
}
