// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.ErrorCode;

/**
 * Events (活动): REST "acti/..." lists (each item {"activity": ActivitiesTemp}) by place and label, nearby, within a
 * distance, of a company, with a per-user praise toggle; "activitiesServlet" lists, detail, praise and publishing.
 */
public class ActivityApi {
	/** Event categories (the labels PublishEventsActivity stores) by FindSearchView's codes "01" to "09". */
	private static final List<String> LABELS = Arrays.asList("商超", "亲子", "门店", "景点", "游乐园", "展览", "音乐", "市集", "主题");

	private final Store store;
	private final Views views;

	public ActivityApi(CloudServer server) {
		store = server.store();
		views = new Views(store);
		server.route("acti/getActiInfo", this::getActiInfo);
		server.route("acti/getNearbyActiInfo", this::getNearbyActiInfo);
		server.route("acti/sanActi", this::sanActi);
		server.route("acti/getComIdActivity", this::getComIdActivity);
		server.route("acti/userPraisAct", this::userPraisAct);
		server.action("activitiesServlet", "near_activity", this::nearActivity);
		server.action("activitiesServlet", "allActivities", this::allActivities);
		server.action("activitiesServlet", "Praise", this::praise);
		server.action("activitiesServlet", "Activities", this::activity);
		server.action("activitiesServlet", "release_activity", this::release);
		server.action("activitiesServlet", "company_all_activities", this::companyActivities);
	}

	/** Audited events, newest first. */
	private List<Row> events() {
		List<Row> events = new ArrayList<Row>();
		for (Row event : store.rows("events")) {
			if (event.text("auditStatus").equals("0")) {
				events.add(event);
			}
		}
		events.sort((a, b) -> b.text("publishTime").compareTo(a.text("publishTime")));
		return events;
	}

	/** {"activity": the event as ActivitiesTemp} (all text, images and logo as full URLs). */
	private Row item(Row event) {
		Row company = store.get("companies", event.text("comId"));
		Row activity = new Row();
		for (String key : new String[] {"id", "comId", "title", "label", "organizers", "holdTime", "endTime",
				"activitiesPlace", "content1", "content2", "content3", "praise", "lat", "lng"}) {
			activity.put(key, event.text(key));
		}
		for (String key : new String[] {"image1", "image2", "image3"}) {
			activity.put(key, store.imageUrl(event.text(key)));
		}
		activity.put("comLogo", company == null ? "" : store.imageUrl(company.text("logo")));
		return new Row().with("activity", activity);
	}

	private List<Row> items(List<Row> events) {
		List<Row> items = new ArrayList<Row>();
		for (Row event : events) {
			items.add(item(event));
		}
		return items;
	}

	private Object restList(List<Row> events, int pageNo) {
		return events.isEmpty() ? new Answer(ErrorCode.SIZE_O) : Views.restList("actList", items(events), pageNo);
	}

	/** True when no category is picked or the event's label is one of the picked codes ("/"-joined, e.g. "06/09"). */
	private static boolean picked(Request r, Row event) {
		String code = String.format("%02d", LABELS.indexOf(event.text("label")) + 1);
		return r.text("label").isEmpty() || Arrays.asList(r.text("label").split("/")).contains(code);
	}

	private Object getActiInfo(Request r) {
		if (!r.has("pageNo")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		List<Row> events = new ArrayList<Row>();
		for (Row event : events()) {
			if (Views.matches(r, "province", event.text("province")) && Views.matches(r, "city", event.text("city"))
					&& Views.matches(r, "district", event.text("district")) && picked(r, event)) {
				events.add(event);
			}
		}
		return restList(events, r.number("pageNo", 1));
	}

	private Object getNearbyActiInfo(Request r) {
		if (!r.has("lat", "lng", "pageNo")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		List<Row> events = events();
		Views.sortByDistance(events, r.decimal("lat"), r.decimal("lng"));
		return restList(events, r.number("pageNo", 1));
	}

	/** Events within distance km of the point, nearest first (one list, no pages). */
	private Object sanActi(Request r) {
		if (!r.has("lat", "lng", "distance")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		List<Row> events = new ArrayList<Row>();
		for (Row event : events()) {
			if (Views.distance(r.decimal("lat"), r.decimal("lng"), event.number("lat"), event.number("lng"))
					<= r.decimal("distance")) {
				events.add(event);
			}
		}
		Views.sortByDistance(events, r.decimal("lat"), r.decimal("lng"));
		return events.isEmpty() ? new Answer(ErrorCode.SIZE_O) : Answer.ok().with("actList", items(events));
	}

	private Object getComIdActivity(Request r) {
		if (!r.has("comId", "pageNo")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		List<Row> events = new ArrayList<Row>();
		for (Row event : events()) {
			if (event.text("comId").equals(r.text("comId"))) {
				events.add(event);
			}
		}
		return restList(events, r.number("pageNo", 1));
	}

	/** Praises the event, or takes the praise back when given already; needs a filled-in resume. */
	private Object userPraisAct(Request r) {
		if (!r.has("actId", "uid")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row event = store.get("events", r.text("actId"));
		if (event == null) {
			return new Answer(ErrorCode.FAIL);
		}
		if (!views.hasResume(r.text("uid"))) {
			return new Answer(ErrorCode.RESUME_FAULTINESS);
		}
		Row given = store.find("praises", "actId", event.id(), "uid", r.text("uid"));
		if (given != null) {
			store.rows("praises").remove(given);
		} else {
			store.insert("praises", new Row().with("actId", event.id()).with("uid", r.text("uid")));
		}
		event.put("praise", Math.max(0, (int) event.number("praise") + (given == null ? 1 : -1)));
		return Answer.ok().with("prais", event.text("praise")).with("praisFlag", given == null ? "Y" : "N");
	}

	private Object nearActivity(Request r) {
		List<Row> events = events();
		Views.sortByDistance(events, r.decimal("ulat"), r.decimal("ulng"));
		return Views.servletList("Activities", events, r.number("startIndex", 1));
	}

	/** All events, or those of a status ("activity" / "venture"). */
	private Object allActivities(Request r) {
		List<Row> events = new ArrayList<Row>();
		for (Row event : events()) {
			if (r.text("status").isEmpty() || r.text("status").equals(event.text("status"))) {
				events.add(event);
			}
		}
		return Views.servletList("Activities", events, r.number("startIndex", 1));
	}

	private Object praise(Request r) {
		Row event = store.get("events", r.text("aid"));
		if (event == null) {
			return new Answer(ErrorCode.FAIL);
		}
		event.put("praise", (int) event.number("praise") + 1);
		return Answer.ok();
	}

	/** The event and its organiser: a Company (comType 0) or a HumanResource (1), both as "company". */
	private Object activity(Request r) {
		Row event = store.get("events", r.text("aid"));
		Row company = event == null ? null : store.get("companies", event.text("comId"));
		if (company == null) {
			return new Answer(ErrorCode.FAIL);
		}
		return Answer.ok().with("Activities", event)
				.with("company", event.text("comType").equals("1") ? Views.hr(company) : Views.company(company));
	}

	private Object release(Request r) {
		Row company = store.get("companies", r.text("comId"));
		if (company == null || !r.has("title")) {
			return new Answer(ErrorCode.FAIL);
		}
		Row event = new Row();
		for (String key : new String[] {"title", "organizers", "label", "holdTime", "endTime", "activitiesPlace", "send",
				"content1", "content2", "content3", "phone", "status"}) {
			event.put(key, r.text(key));
		}
		for (String key : new String[] {"province", "city", "district", "lat", "lng"}) {
			event.put(key, company.get(key));
		}
		event.put("comId", company.id());
		event.put("comType", r.number("comType", 0));
		event.put("praise", 0);
		event.put("auditStatus", 0);
		event.put("publishTime", Store.now());
		store.insert("events", event);
		String folder = "upload/event/" + event.id() + "/";
		for (int i = 1; i <= 3; i++) {
			event.put("image" + i, "");
			store.saveImage(event, "image" + i, r.text("image" + i), folder);
		}
		return Answer.ok();
	}

	private Object companyActivities(Request r) {
		return Views.servletList("activitieslist", Views.newestFirst(store.where("events", "comId", r.text("cid"))),
				r.number("startIndex", 1));
	}
}
