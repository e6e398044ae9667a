/*
 * Reads a whole raw resource into a UTF-8 string for the JSON lookups in ListChoose. It returns
 * null for a null context, a negative id, or any read error, which is printed.
 */
package com.torvovo.cloudresume.util;

import android.content.Context;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 定义一个public类RawFileUtils，主要作用是读取raw文件中的文件信息
 * 
 * 
 */
public class RawFileUtils {
	/**
	 * 让这个RawFileUtils不能实例化，为了方便调用主要方法
	 */
	private RawFileUtils() {

	}

	/**
	 * 定义一个静态方法readFileFromRaw，返回字符串jsonString。从raw资源文件中读取字符信息
	 * 
	 * @param Context
	 * @param resID
	 *            ，即资源ID
	 */
	public static String readFileFromRaw(Context context, int resID) {
		String jsonString = null;
		if (null != context && resID>=0) {
			try {
				// 打开一个原始的资源流
				// Opens a single file inside the raw folder.
				InputStream is = context.getResources()
						.openRawResource(resID);
				// 获取流的总量
				int iLen = is.available();
				// The buffer is sized from available() and filled by a single read call.
				byte[] buffer = new byte[iLen];
				is.read(buffer);
				// The bytes are decoded as UTF-8, so the raw files must be stored in that
				// encoding.
				jsonString = EncodingUtils.getString(buffer, "utf-8");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonString;
	}

}
