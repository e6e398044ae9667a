// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.util.ArrayList;
import java.util.List;

import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.ErrorCode;

/** Jobs for seekers (REST "job/..."): filtered lists, 集结号, a company's jobs, detail, apply, collect, own lists. */
public class JobApi {
	private final Store store;
	private final Views views;

	public JobApi(CloudServer server) {
		store = server.store();
		views = new Views(store);
		server.route("job/getJobMulCon", this::getJobMulCon);
		server.route("job/getJobJiJieHao", this::getJobJiJieHao);
		server.route("job/getComJob", r -> comJobs(r, false));
		server.route("job/getComJiJieHao", r -> comJobs(r, true));
		server.route("job/getJobDetail", this::getJobDetail);
		server.route("job/appJob", this::appJob);
		server.route("job/collectJob", this::collectJob);
		server.route("job/getUserCollectInfo", r -> userJobs(r, "collections"));
		server.route("job/getUserAppInfo", r -> userJobs(r, "applications"));
		server.route("base/getClientAd", this::getClientAd);
	}

	/** Open jobs in the place (province, city, district ids; blank = any), nearest first when lat/lng are sent. */
	private List<Row> jobsIn(Request r, boolean jiJieHao) {
		List<Row> jobs = new ArrayList<Row>();
		for (Row job : views.openJobs()) {
			if (Views.isJiJieHao(job) == jiJieHao && Views.matches(r, "province", job.text("province"))
					&& Views.matches(r, "city", job.text("city")) && Views.matches(r, "district", job.text("district"))) {
				jobs.add(job);
			}
		}
		double lat = r.decimal("lat"), lng = r.decimal("lng");
		if (lat != 0 || lng != 0) {
			Views.sortByDistance(jobs, lat, lng);
		}
		return jobs;
	}

	private Object list(List<Row> jobs, int pageNo) {
		if (jobs.isEmpty()) {
			return new Answer(ErrorCode.SIZE_O);
		}
		return Views.restList("jobList", views.jobItems(jobs), pageNo);
	}

	private Object getJobMulCon(Request r) {
		if (!r.has("pageNo")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		List<Row> jobs = new ArrayList<Row>();
		for (Row job : jobsIn(r, false)) {
			String category = r.text("category");
			if ((category.isEmpty() || job.text("categoryId").startsWith(category))
					&& Views.matches(r, "workPay", job.text("workPayId"))
					&& job.text("welfare").contains(r.text("welfare"))
					&& Views.matches(r, "workProperty", job.text("workPropertyId"))
					&& (r.text("industry").isEmpty() || r.text("industry").equals(job.text("industry")))) {
				jobs.add(job);
			}
		}
		return list(jobs, r.number("pageNo", 1));
	}

	private Object getJobJiJieHao(Request r) {
		if (!r.has("pageNo")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		return list(jobsIn(r, true), r.number("pageNo", 1));
	}

	private Object comJobs(Request r, boolean jiJieHao) {
		if (!r.has("comId", "pageNo")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		List<Row> jobs = new ArrayList<Row>();
		for (Row job : views.openJobs()) {
			if (job.text("comId").equals(r.text("comId")) && Views.isJiJieHao(job) == jiJieHao) {
				jobs.add(job);
			}
		}
		return list(jobs, r.number("pageNo", 1));
	}

	private static String flag(boolean yes) {
		return yes ? "Y" : "N";
	}

	private boolean has(String table, String column, Object value, String uid) {
		return store.find(table, column, value, "uid", uid) != null;
	}

	/** Both detail screens call it (WorkDetailNew reads job, company ...; JiJieHaoDetail job, comName, companys ...). */
	private Object getJobDetail(Request r) {
		if (!r.has("jobId")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row job = store.get("jobs", r.text("jobId"));
		if (job == null) {
			return new Answer(ErrorCode.SIZE_O);
		}
		Row company = views.companyOf(job);
		String uid = r.text("uid");
		boolean following = has("attentions", "comId", company.text("id"), uid);
		return Answer.ok().with("job", views.job(job)).with("company", views.newCompany(company))
				.with("companys", Views.company(company))
				.with("comName", company.text("name")).with("comLogo", store.imageUrl(company.text("logo")))
				.with("authType", company.text("authType"))
				.with("descrImage1", store.imageUrl(company.text("descrImage1")))
				.with("collectNum", views.count("collections", "jobId", job.id()))
				.with("attentionNum", views.count("attentions", "comId", company.text("id")))
				.with("collectFlag", flag(has("collections", "jobId", job.id(), uid)))
				.with("appFlag", flag(has("applications", "jobId", job.id(), uid)))
				.with("attFlag", flag(following)).with("attentions", String.valueOf(following));
	}

	/** applyType "0" applies (once, with a resume); "1" logs a phone call. */
	private Object appJob(Request r) {
		if (!r.has("jobId", "uid")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row job = store.get("jobs", r.text("jobId"));
		if (job == null || store.get("users", r.text("uid")) == null) {
			return new Answer(ErrorCode.FAIL);
		}
		if (r.text("applyType").equals("1")) {
			store.insert("calls", new Row().with("jobId", job.id()).with("uid", r.text("uid")).with("time", Store.now()));
			return Answer.ok();
		}
		if (!views.hasResume(r.text("uid"))) {
			return new Answer(ErrorCode.RESUME_FAULTINESS);
		}
		if (has("applications", "jobId", job.id(), r.text("uid"))) {
			return new Answer(ErrorCode.HAS_APP);
		}
		store.insert("applications", new Row().with("jobId", job.id()).with("uid", r.text("uid"))
				.with("comId", job.text("comId")).with("applyStatus", 0).with("applyTime", Store.now()));
		return Answer.ok();
	}

	/** Collects the job, or removes it when collected already. */
	private Object collectJob(Request r) {
		if (!r.has("jobId", "uid")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row job = store.get("jobs", r.text("jobId"));
		if (job == null) {
			return new Answer(ErrorCode.FAIL);
		}
		if (!views.hasResume(r.text("uid"))) {
			return new Answer(ErrorCode.RESUME_FAULTINESS);
		}
		Row collected = store.find("collections", "jobId", job.id(), "uid", r.text("uid"));
		if (collected != null) {
			store.rows("collections").remove(collected);
		} else {
			store.insert("collections", new Row().with("jobId", job.id()).with("uid", r.text("uid")).with("time", Store.now()));
		}
		return Answer.ok().with("collectFlag", flag(collected == null))
				.with("collectNum", views.count("collections", "jobId", job.id()));
	}

	/** The jobs the user collected or applied for, newest first. */
	private Object userJobs(Request r, String table) {
		if (!r.has("uid", "pageNo")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		List<Row> jobs = new ArrayList<Row>();
		for (Row row : Views.newestFirst(store.where(table, "uid", r.text("uid")))) {
			Row job = store.get("jobs", row.text("jobId"));
			if (job != null) {
				jobs.add(job);
			}
		}
		return list(jobs, r.number("pageNo", 1));
	}

	private Object getClientAd(Request r) {
		List<Object> ads = new ArrayList<Object>();
		for (Row ad : store.where("ads", "pageType", r.text("pageType"))) {
			ads.add(new Row().with("comId", ad.text("comId")).with("imagePath", store.imageUrl(ad.text("imagePath"))));
		}
		return Answer.ok().with("adList", ads);
	}
}
