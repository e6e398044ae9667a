/*
 * Hashes the UTF-8 bytes of a string with MD5 and renders the 16-byte digest as lowercase hex.
 */
package com.torvovo.cloudresume.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5加密
 */
public class MD5 {

	/** 字符串的MD5值(32位十六进制) */
	public static String getMd5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads, so
				// each byte gives exactly two characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
