// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.ErrorCode;

/**
 * Jobs for seekers through the older servlets ("jobServlet" and friends, form-encoded, by action): ads, the newest
 * 集结号, lists by condition, company name, recommendation, HR agency and 集结号, job details, apply and collect.
 */
public class JobServletApi {
	private final Store store;
	private final Views views;

	public JobServletApi(CloudServer server) {
		store = server.store();
		views = new Views(store);
		server.action("jobServlet", "condition_clientad", this::clientAd);
		server.action("jobServlet", "new_jijiehao", this::newJiJieHao);
		server.action("jobServlet", "condition_more", this::conditionMore);
		server.action("jobServlet", "condition_comname", this::conditionComName);
		server.action("jobServlet", "forme", this::forMe);
		server.action("jobServlet", "jijiehao", this::jiJieHao);
		server.action("jobServlet", "querybyhrid", this::queryByHrId);
		server.action("jobServlet", "jobquerybyidinfo", this::jobQueryByIdInfo);
		server.action("jobServlet", "byjid", this::byJid);
		server.action("jobApplicationServlet", "applyJob", this::applyJob);
		server.action("jobCollectionServlet", "collectJob", this::collectJob);
	}

	/** A city or district name as the app sends it ("深圳", "深圳市") found in the job's workplace. */
	private static boolean inPlace(Row job, String place) {
		String name = place.trim().replaceAll("[市县区]$", "");
		return name.isEmpty() || name.equals("全部") || job.text("workplace").contains(name);
	}

	private Object clientAd(Request r) {
		List<Row> ads = store.where("ads", "pageType", r.text("pageType"));
		if (ads.isEmpty()) {
			return new Answer(ErrorCode.FAIL);
		}
		return Answer.ok().with("clientAd", ads);
	}

	private Object newJiJieHao(Request r) {
		for (Row job : views.openJobs()) {
			if (Views.isJiJieHao(job)) {
				return Answer.ok().with("job", views.job(job)).with("company", Views.company(views.companyOf(job)));
			}
		}
		return new Answer(ErrorCode.FAIL);
	}

	private Object conditionMore(Request r) {
		List<Row> jobs = new ArrayList<Row>();
		for (Row job : views.openJobs()) {
			if (inPlace(job, r.text("address")) && job.text("category").contains(r.text("job"))
					&& job.text("workPay").contains(r.text("pay")) && job.text("welfare").contains(r.text("welfare"))) {
				jobs.add(job);
			}
		}
		return views.servletJobs(jobs, r.number("startIndex", 1), "jobs");
	}

	/** Jobs of the companies whose name holds the text; "company" is keyed by company id here. */
	private Object conditionComName(Request r) {
		if (!r.has("comName")) {
			return new Answer(ErrorCode.FAIL);
		}
		List<Row> jobs = new ArrayList<Row>();
		for (Row job : views.openJobs()) {
			if (views.companyOf(job).text("name").contains(r.text("comName").trim())) {
				jobs.add(job);
			}
		}
		if (jobs.isEmpty()) {
			return new Answer(ErrorCode.SIZE_O);
		}
		int page = r.number("startIndex", 1);
		List<Row> shown = Views.page(jobs, page);
		Map<String, Row> companies = new LinkedHashMap<String, Row>();
		for (Row job : shown) {
			companies.put(job.text("comId"), Views.company(views.companyOf(job)));
		}
		return Answer.ok().with("joblist", views.jobs(shown)).with("company", companies)
				.with("news", views.counts(shown, "news")).with("activity", views.counts(shown, "events"))
				.with("page", Views.servletPage(jobs, page));
	}

	/** Jobs of the user's desired positions (resume hopeJob, "/"-joined ids) in the city, nearest first. */
	private Object forMe(Request r) {
		Row resume = store.find("resumes", "uid", r.text("uid"));
		if (resume == null || resume.text("hopeJob").isEmpty()) {
			return new Answer(ErrorCode.NO_HOPEJOB);
		}
		List<Row> jobs = new ArrayList<Row>();
		for (Row job : views.openJobs()) {
			for (String wanted : resume.text("hopeJob").split("/")) {
				if (!wanted.isEmpty() && job.text("categoryId").startsWith(wanted) && inPlace(job, r.text("city"))) {
					jobs.add(job);
					break;
				}
			}
		}
		if (r.decimal("ulat") != 0 || r.decimal("ulng") != 0) {
			Views.sortByDistance(jobs, r.decimal("ulat"), r.decimal("ulng"));
		}
		return views.servletJobs(jobs, r.number("startIndex", 1), "jobs");
	}

	/** 集结号 jobs with their companies and applicant counts ("apply", by job id). */
	private Object jiJieHao(Request r) {
		List<Row> jobs = new ArrayList<Row>();
		for (Row job : views.openJobs()) {
			if (Views.isJiJieHao(job)) {
				jobs.add(job);
			}
		}
		int page = r.number("startIndex", 1);
		List<Row> shown = Views.page(jobs, page);
		Map<String, String> apply = new LinkedHashMap<String, String>();
		for (Row job : shown) {
			apply.put(job.text("id"), views.count("applications", "jobId", job.id()));
		}
		return Answer.ok().with("job", views.jobs(shown)).with("company", views.companiesByJob(shown))
				.with("apply", apply).with("page", Views.servletPage(jobs, page));
	}

	private Object queryByHrId(Request r) {
		List<Row> jobs = new ArrayList<Row>();
		for (Row job : views.openJobs()) {
			if (job.text("hrId").equals(r.text("hrid"))) {
				jobs.add(job);
			}
		}
		return views.servletJobs(jobs, r.number("startIndex", 1), "jobs");
	}

	private String status(String table, String column, Object value, String uid) {
		return String.valueOf(store.find(table, column, value, "uid", uid) != null);
	}

	/** The company's other jobs ("comlist") and what the user did with this one. */
	private Object jobQueryByIdInfo(Request r) {
		Row job = store.get("jobs", r.text("jid"));
		if (job == null) {
			return new Answer(ErrorCode.FAIL);
		}
		List<Row> others = new ArrayList<Row>();
		for (Row other : views.openJobs()) {
			if (other.text("comId").equals(job.text("comId")) && other.id() != job.id()) {
				others.add(other);
			}
		}
		return details(job, r.text("uid")).with("comlist", views.jobs(others));
	}

	private Object byJid(Request r) {
		Row job = store.get("jobs", r.text("jid"));
		if (job == null) {
			return new Answer(ErrorCode.FAIL);
		}
		return details(job, r.text("uid")).with("job", views.job(job))
				.with("companys", Views.company(views.companyOf(job)));
	}

	private Answer details(Row job, String uid) {
		String comId = job.text("comId");
		return Answer.ok().with("jobApplication", status("applications", "jobId", job.id(), uid))
				.with("jobCollection", status("collections", "jobId", job.id(), uid))
				.with("attentions", status("attentions", "comId", comId, uid))
				.with("jobCollectionCount", views.count("collections", "jobId", job.id()))
				.with("attentionCount", views.count("attentions", "comId", comId));
	}

	private Object applyJob(Request r) {
		Row job = store.get("jobs", r.text("jid"));
		if (job == null || store.get("users", r.text("uid")) == null) {
			return new Answer(ErrorCode.FAIL);
		}
		if (status("applications", "jobId", job.id(), r.text("uid")).equals("true")) {
			return new Answer(ErrorCode.HAS_APP);
		}
		store.insert("applications", new Row().with("jobId", job.id()).with("uid", r.text("uid"))
				.with("comId", job.text("comId")).with("applyStatus", 0).with("applyTime", Store.now()));
		return Answer.ok();
	}

	private Object collectJob(Request r) {
		Row job = store.get("jobs", r.text("jid"));
		if (job == null || store.get("users", r.text("uid")) == null) {
			return new Answer(ErrorCode.FAIL);
		}
		if (status("collections", "jobId", job.id(), r.text("uid")).equals("true")) {
			return new Answer(ErrorCode.HAS_COLL);
		}
		store.insert("collections", new Row().with("jobId", job.id()).with("uid", r.text("uid")).with("time", Store.now()));
		return Answer.ok();
	}
}
