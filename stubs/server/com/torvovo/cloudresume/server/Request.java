// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

/** A request to the stand-in: query, form-encoded (UTF-8) or JSON body, all as text; path arguments after the route. */
public class Request {
	public final String path;
	/** Query and body parameters; JSON values as text (nested ones as JSON text). */
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** Path segments after the route, e.g. the phone of "base/getSms2/{phone}". */
	public List<String> args = Collections.emptyList();

	Request(HttpExchange exchange) throws IOException {
		path = exchange.getRequestURI().getPath();
		readForm(exchange.getRequestURI().getRawQuery());
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
		if (body.startsWith("{")) {
			JsonObject json = JsonParser.parseString(body).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : json.entrySet()) {
				JsonElement v = e.getValue();
				if (!v.isJsonNull()) {
					params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
				}
			}
		} else {
			readForm(body);
		}
	}

	private void readForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** The parameter, or null when it was not sent. */
	public String param(String key) {
		return params.get(key);
	}

	/** The parameter, or "" when it was not sent. */
	public String text(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	/** The parameter as a number, or def when it is absent or not a number. */
	public int number(String key, int def) {
		try {
			return Integer.parseInt(text(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The parameter as a decimal number, 0 when it is absent or not a number. */
	public double decimal(String key) {
		try {
			return Double.parseDouble(text(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** True when every key was sent with a non-blank value. */
	public boolean has(String... keys) {
		for (String key : keys) {
			if (text(key).trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** The i-th path argument, or "" . */
	public String arg(int i) {
		return i < args.size() ? args.get(i) : "";
	}
}
