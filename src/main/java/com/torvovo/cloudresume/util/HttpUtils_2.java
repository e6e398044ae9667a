/*
 * Sends form POST, JSON POST, empty POST and GET requests over HttpURLConnection, and returns the
 * UTF-8 response text or null on any failure. Every public method ends in request. request first
 * rewrites the host through toServer, then escapes through encodeUrl. For POST it writes a
 * fixed-length body, and it reads the body only for 2xx codes. The only state shared between calls
 * is the system property that toServer reads.
 */
package com.torvovo.cloudresume.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP请求工具类：POST(表单/JSON/无内容)和GET，返回响应内容，失败返回null。
 * 设置了系统属性cloudresume.server(如http://127.0.0.1:18280)时，请求发往该地址，路径和参数不变。
 */
public class HttpUtils_2 {

	/**
	 * Read on every request. When it is unset or blank, URLs are used exactly as given.
	 */
	public static final String SERVER_PROPERTY = "cloudresume.server";

	/**
	 * Connect timeout and read timeout in milliseconds, 15 seconds each.
	 */
	private static final int TIMEOUT = 15000;

	/** POST表单(UTF-8编码) */
	public static String requestByPost(String url, Map<String, ?> params) {
		StringBuilder body = new StringBuilder();
		try {
			if (params != null) {
				for (Map.Entry<String, ?> entry : params.entrySet()) {
					// Entries with null values are left out entirely. Other values go through
					// String.valueOf, so {a=1, b=null, c=x y} becomes a=1&c=x+y, in the map's
					// iteration order.
					if (entry.getValue() == null) {
						continue;
					}
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return request("POST", url, "application/x-www-form-urlencoded; charset=UTF-8", body.toString());
	}

	/** POST JSON内容 */
	public static String requestByPost(String url, JSONObject json) {
		// A null JSON object is still sent with the JSON content type, but with an empty body.
		return request("POST", url, "application/json; charset=UTF-8", json == null ? "" : json.toString());
	}

	/** POST，无内容 */
	public static String requestByPost(String url) {
		// No content type is set and a zero-length body is written.
		return request("POST", url, null, null);
	}

	/** GET */
	public static String requestByGet(String url) {
		return request("GET", url, null, null);
	}

	/**
	 * 设置了cloudresume.server时，把url的scheme://host:port换成该地址(路径和参数不变)；否则原样返回
	 */
	public static String toServer(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (url == null || server == null || server.trim().equals("")) {
			return url;
		}
		server = server.trim();
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		// A URL without a scheme separator keeps its original host.
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int start = scheme + 3;
		int end = url.length();
		// The authority ends at the first '/', '?' or '#' after the scheme. If none is found, the
		// whole rest is the host and only the server remains.
		for (int i = start; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				end = i;
				break;
			}
		}
		return server + url.substring(end);
	}

	private static String request(String method, String url, String contentType, String body) {
		HttpURLConnection conn = null;
		try {
			// The override is applied before escaping, so spaces or non-ASCII characters in the
			// server value are escaped too.
			conn = (HttpURLConnection) new URL(encodeUrl(toServer(url))).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			if ("POST".equals(method)) {
				// A null body becomes zero bytes, so the fixed length below is always defined.
				byte[] data = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
				conn.setDoOutput(true);
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				// The length given is the UTF-8 byte count, not the character count, and it
				// becomes the Content-Length header.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status outside 200–299 gives null, and the error body is not read.
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			// All bytes are collected before decoding. This rebuilds multi-byte UTF-8 characters
			// that were split across 4096-byte reads.
			return new String(result.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Connection, timeout and I/O failures all become null. Callers cannot tell them apart
			// from a non-2xx status.
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// disconnect runs on every path, including the early null return.
				conn.disconnect();
			}
		}
	}

	/** 把url中的非ASCII字符和空格按UTF-8转义 */
	private static String encodeUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		// The loop steps by code point, so a surrogate pair is escaped as one character and never
		// as two halves.
		for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
			int c = url.codePointAt(i);
			if (c > 0x7f || c == ' ') {
				// URLEncoder turns a space into '+', which means a literal plus inside a path, so
				// '+' is rewritten to %20 and "a b" becomes "a%20b". ASCII such as '?' and '&'
				// passes through unchanged.
				sb.append(URLEncoder.encode(new String(Character.toChars(c)), "UTF-8").replace("+", "%20"));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
