/*
 * Encodes raw bytes as Base64 text through Android's Base64 class with its default flags.
 */
package com.torvovo.cloudresume.util;

import android.util.Base64;

/**
 * Base64编码(图片上传用)
 */
public class Base64Coder {

	/** Base64编码，每76个字符换行 */
	public static String encodeLines(byte[] in) {
		return Base64.encodeToString(in, Base64.DEFAULT);
	}
}
