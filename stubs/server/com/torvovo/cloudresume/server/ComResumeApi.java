// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.ErrorCode;

/** The company side's resume market ("resumeServlet"): search open resumes, buy one, the bought ones. */
public class ComResumeApi {
	private final Store store;

	public ComResumeApi(CloudServer server) {
		store = server.store();
		server.action("resumeServlet", "queryMoreConditionResume", this::search);
		server.action("resumeServlet", "buyResume", this::buyResume);
		server.action("resumeServlet", "queryComBuyResume", this::boughtList);
		server.action("resumeServlet", "queryInterviewIsBuy", this::isBought);
	}

	private Row purchase(String buyerId, String resumeId) {
		return store.find("boughtResumes", "resumeId", resumeId, "buyerId", buyerId);
	}

	private static boolean any(String filter) {
		return filter.isEmpty() || filter.equals("不限") || filter.equals("false");
	}

	/** Age filter "20-30" (or "30以上"), against the resume's age. */
	private static boolean ageIn(String filter, String age) {
		if (any(filter)) {
			return true;
		}
		String[] bounds = filter.replaceAll("[^0-9-]", "").split("-");
		try {
			int value = Integer.parseInt(age);
			return value >= Integer.parseInt(bounds[0]) && (bounds.length < 2 || value <= Integer.parseInt(bounds[1]));
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	/** Open (switch on) and filled-in resumes matching sex, age, experience and education. */
	private Object search(Request r) {
		List<Row> resumes = new ArrayList<Row>();
		for (Row row : store.rows("resumes")) {
			Row resume = ResumeApi.resume(store, row);
			if (!resume.text("name").isEmpty() && resume.text("switchStatus").equals("0")
					&& (any(r.text("sex")) || r.text("sex").equals(resume.text("sex")))
					&& ageIn(r.text("age"), resume.text("age"))
					&& (any(r.text("requreExperience")) || r.text("requreExperience").equals(resume.text("workYears")))
					&& (any(r.text("requreEducation")) || r.text("requreEducation").equals(resume.text("education")))) {
				resumes.add(resume);
			}
		}
		if (resumes.isEmpty()) {
			return new Answer(ErrorCode.SIZE_O);
		}
		int page = r.number("startIndex", 1);
		List<Row> shown = Views.page(resumes, page);
		Map<String, Row> users = new LinkedHashMap<String, Row>();
		Map<String, String> bought = new LinkedHashMap<String, String>();
		for (Row resume : shown) {
			Row user = store.get("users", resume.text("uid"));
			users.put(resume.text("id"), ResumeApi.user(user == null ? new Row() : user));
			bought.put(resume.text("id"), String.valueOf(purchase(r.text("buyerId"), resume.text("id")) != null));
		}
		return Answer.ok().with("resumes", shown).with("user", users).with("boughtResume", bought)
				.with("page", Views.servletPage(resumes, page));
	}

	/** buyStauts: "buyError" when the balance is too low, "success" when bought now, "bought" when bought before. */
	private Object buyResume(Request r) {
		Row buyer = store.get("companies", r.text("buyerId"));
		Row resume = store.get("resumes", r.text("resumeId"));
		if (buyer == null || resume == null) {
			return new Answer(ErrorCode.FAIL);
		}
		if (purchase(buyer.text("id"), resume.text("id")) != null) {
			return Answer.ok().with("buyStauts", "bought");
		}
		if (!ComJobApi.pay(store, buyer, Integer.parseInt(store.config("resumePrice")), "购买简历")) {
			return Answer.ok().with("buyStauts", "buyError");
		}
		store.insert("boughtResumes", new Row().with("buyerId", buyer.id()).with("buyerType", r.number("comType", 0))
				.with("resumeId", resume.id()).with("uid", resume.get("uid")).with("buyTime", Store.now()));
		return Answer.ok().with("buyStauts", "success");
	}

	/** The buyer's bought resumes (BoughtResume ids) with the user and resume of each, newest first. */
	private Object boughtList(Request r) {
		List<Row> bought = Views.newestFirst(store.where("boughtResumes", "buyerId", r.text("buyerId")));
		if (bought.isEmpty()) {
			return new Answer(ErrorCode.SIZE_O);
		}
		int page = r.number("startIndex", 1);
		List<Row> shown = Views.page(bought, page);
		Map<String, Row> users = new LinkedHashMap<String, Row>();
		Map<String, Row> resumes = new LinkedHashMap<String, Row>();
		for (Row row : shown) {
			Row user = store.get("users", row.text("uid"));
			Row resume = store.get("resumes", row.text("resumeId"));
			users.put(row.text("id"), ResumeApi.user(user == null ? new Row() : user));
			resumes.put(row.text("id"), ResumeApi.resume(store, resume == null ? new Row() : resume));
		}
		return Answer.ok().with("boughtResumes", shown).with("user", users).with("resume", resumes)
				.with("page", Views.servletPage(bought, page));
	}

	private Object isBought(Request r) {
		return Answer.ok().with("workExperience", store.where("workExperiences", "uid", r.text("uid")))
				.with("boughtStatus", String.valueOf(purchase(r.text("buyerId"), r.text("resumeId")) != null));
	}
}
