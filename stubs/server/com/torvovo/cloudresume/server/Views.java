// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.ErrorCode;

/** The shapes the app reads, built from store rows, and paging; shared by the *Api classes. */
public class Views {
	public static final int PAGE_SIZE = 10;

	private static Map<String, String> places;
	private static Map<String, String> params;
	private final Store store;

	public Views(Store store) {
		this.store = store;
	}

	/** Page pageNo (from 1) of the rows. */
	public static <T> List<T> page(List<T> rows, int pageNo) {
		int from = Math.min(rows.size(), Math.max(0, pageNo - 1) * PAGE_SIZE);
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
	}

	public static boolean lastPage(List<?> rows, int pageNo) {
		return Math.max(1, pageNo) * PAGE_SIZE >= rows.size();
	}

	/** "page" of the servlet lists: "1006" on the last page, else "0". */
	public static String servletPage(List<?> rows, int pageNo) {
		return lastPage(rows, pageNo) ? ErrorCode.END_PAGE : ErrorCode.NO_ERROR;
	}

	/** "lastPage" of the REST lists: "Y" on the last page. */
	public static String restPage(List<?> rows, int pageNo) {
		return lastPage(rows, pageNo) ? "Y" : "N";
	}

	/** {key: page pageNo of the rows, "page": servletPage} (a servlet list). */
	public static Answer servletList(String key, List<?> rows, int pageNo) {
		return Answer.ok().with(key, page(rows, pageNo)).with("page", servletPage(rows, pageNo));
	}

	/** {key: page pageNo of the rows, "lastPage": restPage} (a REST list). */
	public static Answer restList(String key, List<?> rows, int pageNo) {
		return Answer.ok().with(key, page(rows, pageNo)).with("lastPage", restPage(rows, pageNo));
	}

	/** A copy of the rows, the last stored first. */
	public static <T> List<T> newestFirst(List<T> rows) {
		List<T> list = new ArrayList<T>(rows);
		Collections.reverse(list);
		return list;
	}

	/** True when the request's place or type id under key is blank or "0" (any) or is the value. */
	public static boolean matches(Request r, String key, String value) {
		String wanted = r.text(key).trim();
		return wanted.isEmpty() || wanted.equals("0") || wanted.equals(value);
	}

	/** The number of rows of the table whose column is the value, as text. */
	public String count(String table, String column, Object value) {
		return String.valueOf(store.where(table, column, value).size());
	}

	/** Kilometres between two points. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	/** Sorts rows (with lat/lng) nearest first to the given point. */
	public static void sortByDistance(List<Row> rows, double lat, double lng) {
		rows.sort((a, b) -> Double.compare(distance(lat, lng, a.number("lat"), a.number("lng")),
				distance(lat, lng, b.number("lat"), b.number("lng"))));
	}

	/** Jobs open to seekers (audited), newest first. */
	public List<Row> openJobs() {
		List<Row> jobs = new ArrayList<Row>();
		for (Row job : store.rows("jobs")) {
			if (job.text("auditStatus").equals("0") && job.text("status").equals("proceed")) {
				jobs.add(job);
			}
		}
		jobs.sort((a, b) -> b.text("releaseTime").compareTo(a.text("releaseTime")));
		return jobs;
	}

	public static boolean isJiJieHao(Row job) {
		return job.text("send").equals("jijiehao");
	}

	/** The company that offers the job (an empty row if it is gone). */
	public Row companyOf(Row job) {
		Row company = store.get("companies", job.text("comId"));
		return company == null ? new Row() : company;
	}

	/** The number of events or news ("events", "news") of a company (comType 0), as text. */
	public String published(String table, Object comId) {
		int n = 0;
		for (Row row : store.where(table, "comId", comId)) {
			n += row.text("comType").equals("0") ? 1 : 0;
		}
		return String.valueOf(n);
	}

	/** The job as the servlet lists send it (entity Job / NewJob), with its applicant count. */
	public Row job(Row job) {
		return new Row(job).with("applysum", count("applications", "jobId", job.id()))
				.with("workProperty", job.text("workPropertyId"));
	}

	public List<Row> jobs(List<Row> jobs) {
		List<Row> list = new ArrayList<Row>();
		for (Row job : jobs) {
			list.add(job(job));
		}
		return list;
	}

	/** The company as the servlet lists send it (entity Company): the row without the account's login columns. */
	public static Row company(Row company) {
		Row copy = new Row(company);
		copy.remove("loginPassword");
		copy.remove("loginAccount");
		return copy;
	}

	/** Job id to its company, for the given jobs ("company" of the servlet lists). */
	public Map<String, Row> companiesByJob(List<Row> jobs) {
		Map<String, Row> map = new LinkedHashMap<String, Row>();
		for (Row job : jobs) {
			map.put(job.text("id"), company(companyOf(job)));
		}
		return map;
	}

	/** Company id to its count of news or events ("news", "activity" of the servlet lists). */
	public Map<String, String> counts(List<Row> jobs, String table) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Row job : jobs) {
			map.put(job.text("comId"), published(table, job.text("comId")));
		}
		return map;
	}

	/** A servlet job list: the page's jobs, company (by job id), news and activity counts (by company id), page. */
	public Answer servletJobs(List<Row> jobs, int page, String listKey) {
		List<Row> shown = page(jobs, page);
		return Answer.ok().with(listKey, jobs(shown)).with("company", companiesByJob(shown))
				.with("news", counts(shown, "news")).with("activity", counts(shown, "events"))
				.with("page", servletPage(jobs, page));
	}

	/** A row of the REST job lists ("jobList" of job/getJobMulCon ..., entity JobSao): every value text. */
	public Map<String, Object> jobItem(Row job) {
		Row company = companyOf(job);
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("jobId", job.text("id"));
		item.put("jobName", job.text("name"));
		item.put("category", job.text("category"));
		item.put("workplace", job.text("workplace"));
		item.put("workPay", job.text("workPay"));
		item.put("welfare", job.text("welfare"));
		item.put("lng", job.text("lng"));
		item.put("lat", job.text("lat"));
		item.put("releaseTime", job.text("releaseTime"));
		item.put("comId", company.text("id"));
		item.put("comName", company.text("name"));
		item.put("comLogo", store.imageUrl(company.text("logo")));
		item.put("authType", company.text("authType"));
		item.put("actNum", published("events", job.text("comId")));
		item.put("workPropertyId", job.text("workPropertyId"));
		item.put("industryName", job.text("industry").equals("1") ? "制造业" : "服务业");
		if (isJiJieHao(job)) {
			item.put("descrImage1", store.imageUrl(company.text("descrImage1")));
			item.put("remainTime", remainTime(job.text("sendendtime")));
			item.put("applysum", count("applications", "jobId", job.id()));
		}
		return item;
	}

	public List<Map<String, Object>> jobItems(List<Row> jobs) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Row job : jobs) {
			list.add(jobItem(job));
		}
		return list;
	}

	/** Days left until the end time, e.g. "3天" ("0天" when it has passed). */
	public static String remainTime(String endTime) {
		try {
			long ms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime).getTime() - System.currentTimeMillis();
			return Math.max(0, ms / 86400000L) + "天";
		} catch (ParseException e) {
			return "";
		}
	}

	/** The company as the REST answers send it (entity NewCompany): every value text, images as full URLs. */
	public Map<String, Object> newCompany(Row company) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("comId", company.text("id"));
		map.put("comName", company.text("name"));
		map.put("comLogo", store.imageUrl(company.text("logo")));
		for (String key : new String[] {"descrImage1", "descrImage2", "descrImage3", "comErWeiMaUrl", "license"}) {
			map.put(key, store.imageUrl(company.text(key)));
		}
		map.put("scale", company.text("scaleId"));
		map.put("nature", company.text("natureId"));
		map.put("industry", company.text("industryId"));
		for (String key : new String[] {"description", "comType", "accountType", "authType", "contactWay", "linkman", "email",
				"weiXin", "phone", "province", "city", "district", "provinceName", "cityName", "districtName", "address"}) {
			map.put(key, company.text(key));
		}
		return map;
	}

	/** The HR agency as the app reads it (entity HumanResource): its balance is payAccount. */
	public static Row hr(Row company) {
		return company(company).with("payAccount", company.get("accountBalance"));
	}

	/** A list of the app's raw JSON data (src/main/res/raw), empty when it can't be read. */
	public static JsonArray raw(String file, String list) {
		try (Reader in = Files.newBufferedReader(Paths.get("src/main/res/raw/" + file))) {
			return JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray(list);
		} catch (IOException | RuntimeException e) {
			return new JsonArray();
		}
	}

	/** The name of a parameter id from the app's raw param data (the id itself when unknown). */
	public static String paramName(String type, String id) {
		if (params == null) {
			params = new HashMap<String, String>();
			for (JsonElement e : raw("param.json", "pareType")) {
				JsonObject o = e.getAsJsonObject();
				params.put(o.get("paraType").getAsString() + "/" + o.get("paraId").getAsString(),
						o.get("paraName").getAsString());
			}
		}
		return params.getOrDefault(type + "/" + id, id);
	}

	/**
	 * The names of place ids ("/" or ","-joined) from the app's raw city data; a "province-city[-area]" id of the
	 * desired workplace picker is named by its city, as the picker shows it. An unknown id stays as it is.
	 */
	public static String placeNames(String ids) {
		if (places == null) {
			places = new HashMap<String, String>();
			for (String list : new String[] {"provinces", "cities", "areas"}) {
				for (JsonElement e : raw("city.json", list)) {
					JsonObject o = e.getAsJsonObject();
					String id = list.equals("provinces") ? "proID" : list.equals("cities") ? "cityID" : "areaID";
					if (o.has(id)) {
						places.putIfAbsent(o.get(id).getAsString(), o.get("name").getAsString());
					}
				}
			}
		}
		StringBuilder names = new StringBuilder();
		for (String id : ids.split("[/,]")) {
			String[] parts = id.trim().split("-");
			String name = places.getOrDefault(parts[Math.min(1, parts.length - 1)], id.trim());
			names.append(names.length() > 0 ? "/" : "").append(name);
		}
		return names.toString();
	}

	/** True when the user has a resume with a name (the backend's "resume complete"). */
	public boolean hasResume(String uid) {
		Row resume = store.find("resumes", "uid", uid);
		return resume != null && !resume.text("name").isEmpty();
	}
}
