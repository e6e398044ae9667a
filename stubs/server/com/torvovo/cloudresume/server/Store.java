// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.torvovo.cloudresume.util.Constants;

/**
 * The stand-in's data: named tables of rows (plain maps) with an id sequence each, loaded fresh from the class-path
 * resource /seed.json (stubs/server/seed.json) at each start. Every top-level array of the seed is a table, the object
 * "config" holds settings, "_" keys are comments. A table that is not in the seed is created empty when first used.
 */
public class Store {

	/** One row: column name to value (String, Long, Double, Boolean, List, Map, or the bytes of a file). */
	public static class Row extends LinkedHashMap<String, Object> {
		public Row() {
		}

		public Row(Map<String, Object> values) {
			super(values);
		}

		/** The value as text, "" when absent. */
		public String text(String key) {
			Object v = get(key);
			if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
				return String.valueOf(((Double) v).longValue());
			}
			return v == null ? "" : String.valueOf(v);
		}

		/** The value as a number, 0 when absent or not a number. */
		public double number(String key) {
			try {
				return Double.parseDouble(text(key));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public long id() {
			return (long) number("id");
		}

		public Row with(String key, Object value) {
			put(key, value);
			return this;
		}
	}

	private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	private final Map<String, List<Row>> tables = new HashMap<String, List<Row>>();
	private final Map<String, Long> lastIds = new HashMap<String, Long>();
	private final Map<String, Object> config = new HashMap<String, Object>();

	/** Forgets everything and loads /seed.json. */
	@SuppressWarnings("unchecked")
	public synchronized void load() throws IOException {
		tables.clear();
		lastIds.clear();
		config.clear();
		Map<String, Object> seed;
		try (InputStream in = Store.class.getResourceAsStream("/seed.json");
				Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			seed = GSON.fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
		}
		for (Map.Entry<String, Object> e : seed.entrySet()) {
			if (e.getKey().startsWith("_")) {
				continue;
			} else if (e.getValue() instanceof List) {
				List<Row> rows = rows(e.getKey());
				long last = 0;
				for (Object o : (List<Object>) e.getValue()) {
					Row row = new Row((Map<String, Object>) o);
					rows.add(row);
					last = Math.max(last, row.id());
				}
				lastIds.put(e.getKey(), last);
			} else if (e.getKey().equals("config")) {
				config.putAll((Map<String, Object>) e.getValue());
			}
		}
	}

	/** The live rows of a table (created empty when new). */
	public synchronized List<Row> rows(String table) {
		List<Row> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<Row>();
			tables.put(table, rows);
		}
		return rows;
	}

	/** Adds the row, giving it the table's next id; returns it. */
	public synchronized Row insert(String table, Row row) {
		long id = (lastIds.containsKey(table) ? lastIds.get(table) : 0) + 1;
		lastIds.put(table, id);
		row.put("id", id);
		rows(table).add(row);
		return row;
	}

	/** The row with this id (compared as text), or null. */
	public Row get(String table, Object id) {
		return find(table, "id", id);
	}

	/** The first row whose column equals the value (compared as text), or null. */
	public Row find(String table, String column, Object value) {
		List<Row> found = where(table, column, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The first row whose two columns equal the two values (compared as text), or null. */
	public Row find(String table, String column, Object value, String column2, Object value2) {
		for (Row row : where(table, column, value)) {
			if (row.text(column2).equals(String.valueOf(value2))) {
				return row;
			}
		}
		return null;
	}

	/** The rows whose column equals the value (compared as text), in table order. */
	public synchronized List<Row> where(String table, String column, Object value) {
		List<Row> found = new ArrayList<Row>();
		for (Row row : rows(table)) {
			if (row.text(column).equals(String.valueOf(value))) {
				found.add(row);
			}
		}
		return found;
	}

	public synchronized boolean delete(String table, Object id) {
		return rows(table).remove(get(table, id));
	}

	/** A setting of the seed's "config" object, as text ("" when absent). */
	public synchronized String config(String key) {
		return new Row(config).text(key);
	}

	/** The full URL of a stored image file name, on the app's image host ("" and full URLs stay as they are). */
	public String imageUrl(String path) {
		return path.isEmpty() || path.startsWith("http") ? path : Constants.IMG_URL + path;
	}

	/** Keeps an uploaded Base64 image's bytes in table "files" under this path; false when it is not Base64. */
	public synchronized boolean saveFile(String path, String base64) {
		try {
			byte[] bytes = Base64.getMimeDecoder().decode(base64);
			Row file = find("files", "path", path);
			(file == null ? insert("files", new Row().with("path", path)) : file).put("bytes", bytes);
			return bytes.length > 0;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** The bytes of the file uploaded under this path, or null when none was. */
	public synchronized byte[] file(String path) {
		Row file = find("files", "path", path);
		return file == null ? null : (byte[]) file.get("bytes");
	}

	/** Keeps a sent Base64 image as folder + column + ".jpg" and names it in the row's column; blank keeps the old one. */
	public void saveImage(Row row, String column, String sent, String folder) {
		String path = folder + column + ".jpg";
		if (!sent.trim().isEmpty() && saveFile(path, sent)) {
			row.put(column, path);
		}
	}

	/** The current time as the backend writes it, "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
