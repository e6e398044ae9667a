// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.ErrorCode;

/**
 * The company side's jobs and applicants: publishing (paid from the balance), its jobs, the applications to them, an
 * applicant's resume, paying to contact an applicant, and interview / job notices pushed to seekers.
 */
public class ComJobApi {
	private final Store store;
	private final Views views;

	public ComJobApi(CloudServer server) {
		store = server.store();
		views = new Views(store);
		server.action("jobServlet", "", this::publishJob);
		server.action("jobServlet", "queryJobByComId", this::queryJobByComId);
		server.action("jobServlet", "job_of_hr", this::jobOfHr);
		server.action("jobApplicationServlet", "squeryhrapply", r -> applications(r, r.text("cid"), "", "", false));
		server.action("jobApplicationServlet", "hr_queryapplymore",
				r -> applications(r, r.text("comid"), r.text("applyTime"), "", false));
		server.action("jobApplicationServlet", "queryapply_time_job",
				r -> applications(r, r.text("cid"), r.text("applyTime"), r.text("category"), true));
		server.action("resumeServlet", "queryresumework", this::queryResumeWork);
		server.action("companyServlet", "pay_apply", this::payApply);
		server.action("pushMessageServlet", "is_push", this::isPush);
		server.action("pushMessageServlet", "hasPushMsg", this::hasPushMsg);
		server.action("pushMessageServlet", "pushNotificationMsg", this::pushNotification);
	}

	/** Takes the price from the balance of the company or HR agency and records the expense; false when too low. */
	public static boolean pay(Store store, Row payer, int price, String goods) {
		int balance = (int) payer.number("accountBalance");
		if (balance < price) {
			return false;
		}
		payer.put("accountBalance", balance - price);
		store.insert("expenses", new Row().with("comId", payer.id()).with("goodsName", goods).with("payNum", price)
				.with("payDate", Store.now()));
		return true;
	}

	/**
	 * A new job (JSON, no action): comId is the company, hrId the publishing HR agency (0 for a company). The category
	 * is a position name of raw jobtype, the workplace the names of raw city's province, city and district (or none)
	 * and the address; the job keeps their ids as the seekers' searches match them.
	 */
	private Object publishJob(Request r) {
		Row company = store.get("companies", r.text("comId"));
		Row payer = r.text("comType").equals("1") ? store.get("companies", r.text("hrId")) : company;
		if (company == null || payer == null || !r.has("name")) {
			return new Answer(ErrorCode.FAIL);
		}
		if (!pay(store, payer, Integer.parseInt(store.config("jobPrice")), "发布职位")) {
			return new Answer(ErrorCode.NO_BALANCE);
		}
		Row job = new Row();
		for (String key : new String[] {"name", "category", "interviewTime", "workPay", "requreEducation",
				"requreExperience", "welfare", "workplace", "contactPhone", "requirements", "requirementsCondition", "send",
				"sendendtime"}) {
			job.put(key, r.text(key));
		}
		job.put("categoryId", "");
		for (JsonElement e : Views.raw("jobtype.json", "position")) {
			if (e.getAsJsonObject().get("positionName").getAsString().equals(r.text("category"))) {
				job.put("categoryId", e.getAsJsonObject().get("positionId").getAsString());
			}
		}
		job.put("recruitingNumbers", r.number("recruitingNumbers", 0));
		job.put("phoneStatus", r.number("phoneStatus", 0));
		job.put("comId", company.id());
		job.put("hrId", r.number("hrId", 0));
		String place = r.text("workplace"), parentKey = "", parent = "";
		for (String[] level : new String[][] {{"provinces", "proID", "province"}, {"cities", "cityID", "city"},
				{"areas", "areaID", "district"}}) {
			job.put(level[2], "");
			for (JsonElement e : Views.raw("city.json", level[0])) {
				JsonObject o = e.getAsJsonObject();
				String name = o.get("name").getAsString();
				if (place.startsWith(name) && (parentKey.isEmpty() || o.get(parentKey).getAsString().equals(parent))) {
					job.put(level[2], o.get(level[1]).getAsString());
					place = place.substring(name.length());
					break;
				}
			}
			parentKey = level[1];
			parent = job.text(level[2]);
		}
		for (String key : new String[] {"lat", "lng"}) {
			job.put(key, company.get(key));
		}
		job.put("workPropertyId", "1");
		job.put("industry", "0");
		job.put("releaseTime", Store.now());
		job.put("orderTime", Store.now());
		job.put("auditStatus", 0);
		job.put("status", "proceed");
		store.insert("jobs", job);
		return Answer.ok();
	}

	/** The jobs of a company (comType 0) or of an HR agency (comType 1), newest first. */
	private List<Row> jobsOf(String comId, String comType) {
		List<Row> jobs = new ArrayList<Row>();
		for (Row job : views.openJobs()) {
			if (job.text(comType.equals("1") ? "hrId" : "comId").equals(comId)) {
				jobs.add(job);
			}
		}
		return jobs;
	}

	/** The company's jobs to invite a seeker to; applyStatus says which ones he was notified of. */
	private Object queryJobByComId(Request r) {
		List<Row> jobs = jobsOf(r.text("comId"), r.text("comType"));
		if (jobs.isEmpty()) {
			return new Answer(ErrorCode.SIZE_O);
		}
		int page = r.number("startIndex", 1);
		List<Row> shown = Views.page(jobs, page);
		Row user = store.get("users", r.text("userId"));
		Map<String, String> applyStatus = new LinkedHashMap<String, String>();
		for (Row job : shown) {
			applyStatus.put(job.text("id"), String.valueOf(user != null && notice(user.text("userName"), job.text("id")) != null));
		}
		Answer answer = Answer.ok().with("jobs", views.jobs(shown)).with("applyStatus", applyStatus)
				.with("page", Views.servletPage(jobs, page));
		if (r.text("comType").equals("1")) {
			return answer.with("mapCom", views.companiesByJob(shown));
		}
		return answer.with("company", Views.company(store.get("companies", r.text("comId"))));
	}

	private Object jobOfHr(Request r) {
		List<Row> jobs = jobsOf(r.text("comId"), r.text("comType"));
		int page = r.number("startIndex", 1);
		List<Row> shown = Views.page(jobs, page);
		return Answer.ok().with("jobs", views.jobs(shown)).with("company", views.companiesByJob(shown))
				.with("page", Views.servletPage(jobs, page));
	}

	/**
	 * Applications to the jobs of a company or HR agency (by comId or hrId), newest first, optionally of a day and a
	 * category; with the job, its company and the applicant keyed by application id.
	 */
	private Object applications(Request r, String comId, String day, String category, boolean timeJobKeys) {
		List<Row> applications = new ArrayList<Row>();
		for (Row application : Views.newestFirst(store.rows("applications"))) {
			Row job = store.get("jobs", application.text("jobId"));
			if (job != null && (job.text("comId").equals(comId) || job.text("hrId").equals(comId))
					&& application.text("applyTime").startsWith(day) && job.text("category").contains(category)) {
				applications.add(application);
			}
		}
		int page = r.number("startIndex", 1);
		List<Row> shown = Views.page(applications, page);
		Map<String, Row> companies = new LinkedHashMap<String, Row>();
		Map<String, Row> jobs = new LinkedHashMap<String, Row>();
		Map<String, Row> users = new LinkedHashMap<String, Row>();
		for (Row application : shown) {
			Row job = store.get("jobs", application.text("jobId"));
			companies.put(application.text("id"), Views.company(views.companyOf(job)));
			jobs.put(application.text("id"), views.job(job));
			Row user = store.get("users", application.text("uid"));
			users.put(application.text("id"), ResumeApi.user(user == null ? new Row() : user));
		}
		Answer answer = Answer.ok().with("hrapplyList", shown).with("page", Views.servletPage(applications, page));
		if (!timeJobKeys) {
			return answer.with("commap", companies).with("jobmap", jobs).with("usermap", users);
		}
		answer.with("jobMap", jobs).with("userMap", users);
		if (r.text("comType").equals("1")) {
			return answer.with("comsMap", companies);
		}
		Row company = store.get("companies", comId);
		return answer.with("company", company == null ? null : Views.company(company));
	}

	private boolean bought(String buyerId, String uid) {
		return store.find("boughtResumes", "uid", uid, "buyerId", buyerId) != null;
	}

	/**
	 * An applicant's resume and work experience; the view is counted in the seeker's lookNum, and his applications to
	 * the viewing company's (or HR agency's) jobs become read.
	 */
	private Object queryResumeWork(Request r) {
		Row resume = store.find("resumes", "uid", r.text("uid"));
		Row user = store.get("users", r.text("uid"));
		if (resume == null || user == null) {
			return new Answer(ErrorCode.FAIL);
		}
		if (store.find("resumeViews", "uid", r.text("uid"), "comId", r.text("comId")) == null) {
			store.insert("resumeViews", new Row().with("comId", r.text("comId")).with("uid", r.text("uid")));
			user.put("lookNum", views.count("resumeViews", "uid", r.text("uid")));
		}
		for (Row application : store.where("applications", "uid", r.text("uid"))) {
			Row job = store.get("jobs", application.text("jobId"));
			if (application.number("applyStatus") == 0 && job != null
					&& (job.text("comId").equals(r.text("comId")) || job.text("hrId").equals(r.text("comId")))) {
				application.put("applyStatus", 1);
			}
		}
		return Answer.ok().with("resume", ResumeApi.resume(store, resume))
				.with("workExperience", store.where("workExperiences", "uid", r.text("uid")))
				.with("boughtStatus", String.valueOf(bought(r.text("comId"), r.text("uid"))));
	}

	/** Pays the resume price to contact an applicant (once per buyer). */
	private Object payApply(Request r) {
		Row buyer = store.get("companies", r.text("buyerId"));
		Row resume = store.find("resumes", "uid", r.text("uid"));
		if (buyer == null || resume == null) {
			return new Answer(ErrorCode.FAIL);
		}
		if (bought(buyer.text("id"), r.text("uid"))) {
			return Answer.ok();
		}
		if (!pay(store, buyer, Integer.parseInt(store.config("resumePrice")), "查看简历")) {
			return new Answer(ErrorCode.NO_BALANCE);
		}
		store.insert("boughtResumes", new Row().with("buyerId", buyer.id()).with("buyerType", r.number("buyerType", 0))
				.with("resumeId", resume.id()).with("uid", r.number("uid", 0)).with("jobId", r.text("jobId"))
				.with("buyTime", Store.now()));
		return Answer.ok();
	}

	/** The notice about the job already pushed to the user, or null. */
	private Row notice(String userName, String jobId) {
		return userName.isEmpty() ? null : store.find("pushMessages", "msgTo", userName, "contentId", jobId);
	}

	/** 1013 with the earlier notice when the user was notified of the job, else 0. */
	private Object isPush(Request r) {
		Row message = notice(r.text("msgTo"), r.text("contentId"));
		return message == null ? Answer.ok() : new Answer(ErrorCode.PUSH_APPLY).with("pushMessage", message);
	}

	private Object hasPushMsg(Request r) {
		Row user = store.get("users", r.text("userId"));
		if (user == null) {
			return new Answer(ErrorCode.FAIL);
		}
		return Answer.ok().with("applyStatus", String.valueOf(notice(user.text("userName"), r.text("jobId")) != null));
	}

	/** Pushes a job notice (msgType 2, unread) to the user; the application, if any, becomes "notified" (2). */
	private Object pushNotification(Request r) {
		Row user = store.find("users", "userName", r.text("userName"));
		if (user == null || !r.has("jobId")) {
			return new Answer(ErrorCode.FAIL);
		}
		String text = r.text("comName") + "邀请您面试" + r.text("jobName") + "，时间：" + r.text("informtimes") + "，地点："
				+ r.text("address") + (r.has("phone") ? "，电话：" + r.text("phone") : "");
		Row message = store.insert("pushMessages", new Row().with("msgTo", user.text("userName"))
				.with("contentId", r.text("jobId")).with("msgType", "2").with("msgContent", text)
				.with("msgTitile", "收到" + r.text("jobName") + "的面试邀请").with("receiveStatus", "0")
				.with("pushTime", Store.now()));
		message.put("pushNo", message.id());
		for (Row application : store.where("applications", "uid", user.id())) {
			if (application.text("jobId").equals(r.text("jobId"))) {
				application.put("applyStatus", 2);
			}
		}
		return Answer.ok();
	}
}
