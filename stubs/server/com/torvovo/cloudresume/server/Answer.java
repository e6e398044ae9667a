// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.util.LinkedHashMap;

import com.torvovo.cloudresume.util.ErrorCode;

/** A JSON answer: {"resultCode": code, ...}. */
public class Answer extends LinkedHashMap<String, Object> {

	public Answer(String resultCode) {
		put("resultCode", resultCode);
	}

	public static Answer ok() {
		return new Answer(ErrorCode.NO_ERROR);
	}

	public Answer with(String key, Object value) {
		put(key, value);
		return this;
	}
}
