// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.ErrorCode;

/** Companies for seekers: detail, following (toggle and once-only), followed list, the detail screens' tabs. */
public class CompanyApi {
	private final Store store;
	private final Views views;

	public CompanyApi(CloudServer server) {
		store = server.store();
		views = new Views(store);
		server.route("com/getComDetail", this::getComDetail);
		server.route("job/attCompany", this::attCompany);
		server.route("com/getUserAttCom", this::getUserAttCom);
		server.action("attentionServlet", "add_attention", this::addAttention);
		server.action("companyServlet", "company_detail", this::companyDetail);
		server.action("companyServlet", "query_comDetailMore", this::comDetailMore);
	}

	private Row following(String comId, String uid) {
		return store.find("attentions", "comId", comId, "uid", uid);
	}

	private String followers(String comId) {
		return views.count("attentions", "comId", comId);
	}

	private Object getComDetail(Request r) {
		Row company = store.get("companies", r.text("comId"));
		if (company == null) {
			return new Answer(r.has("comId") ? ErrorCode.FAIL : ErrorCode.PARAMETERS_MISS);
		}
		return Answer.ok().with("company", views.newCompany(company)).with("attentionNum", followers(company.text("id")))
				.with("attFlag", following(company.text("id"), r.text("uid")) != null ? "Y" : "N");
	}

	/** Follows the company, or unfollows it when followed already. */
	private Object attCompany(Request r) {
		if (!r.has("comId", "uid")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		String comId = r.text("comId");
		if (store.get("companies", comId) == null) {
			return new Answer(ErrorCode.FAIL);
		}
		if (!views.hasResume(r.text("uid"))) {
			return new Answer(ErrorCode.RESUME_FAULTINESS);
		}
		Row follow = following(comId, r.text("uid"));
		if (follow != null) {
			store.rows("attentions").remove(follow);
		} else {
			store.insert("attentions", new Row().with("comId", comId).with("uid", r.text("uid")).with("time", Store.now()));
		}
		return Answer.ok().with("attFlag", follow == null ? "Y" : "N").with("attentionNum", followers(comId));
	}

	private Object getUserAttCom(Request r) {
		if (!r.has("uid", "pageNo")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		List<Map<String, Object>> companies = new ArrayList<Map<String, Object>>();
		for (Row follow : Views.newestFirst(store.where("attentions", "uid", r.text("uid")))) {
			Row company = store.get("companies", follow.text("comId"));
			if (company != null) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("comId", company.text("id"));
				item.put("comName", company.text("name"));
				item.put("address", company.text("address"));
				item.put("authType", company.text("authType"));
				item.put("comLogo", store.imageUrl(company.text("logo")));
				companies.add(item);
			}
		}
		if (companies.isEmpty()) {
			return new Answer(ErrorCode.SIZE_O);
		}
		return Views.restList("comList", companies, r.number("pageNo", 1));
	}

	private Object addAttention(Request r) {
		if (store.get("companies", r.text("cid")) == null || store.get("users", r.text("uid")) == null) {
			return new Answer(ErrorCode.FAIL);
		}
		if (following(r.text("cid"), r.text("uid")) != null) {
			return new Answer(ErrorCode.HAS_ATTENTION);
		}
		store.insert("attentions", new Row().with("comId", r.text("cid")).with("uid", r.text("uid")).with("time", Store.now()));
		return Answer.ok();
	}

	private Object companyDetail(Request r) {
		if (store.get("companies", r.text("cid")) == null) {
			return new Answer(ErrorCode.FAIL);
		}
		return Answer.ok().with("attentionCount", followers(r.text("cid")));
	}

	/** A company's news, 集结号 jobs (with "applys" counts) or other jobs, by detailType. */
	private Object comDetailMore(Request r) {
		String comId = r.text("comId");
		int page = r.number("startIndex", 1);
		String type = r.text("detailType");
		if (type.equals("company_detail_news")) {
			List<Row> news = new ArrayList<Row>();
			for (Row item : store.where("news", "comId", comId)) {
				if (item.text("comType").equals("0")) {
					news.add(item);
				}
			}
			return Views.servletList("news", news, page);
		}
		List<Row> jobs = new ArrayList<Row>();
		for (Row job : views.openJobs()) {
			if (job.text("comId").equals(comId) && Views.isJiJieHao(job) == type.equals("company_detail_jijiehao")
					&& !job.text("id").equals(r.text("jid"))) {
				jobs.add(job);
			}
		}
		List<Row> shown = Views.page(jobs, page);
		Answer answer = Answer.ok().with("jobs", views.jobs(shown)).with("page", Views.servletPage(jobs, page));
		if (type.equals("company_detail_jijiehao")) {
			Map<String, String> applys = new LinkedHashMap<String, String>();
			for (Row job : shown) {
				applys.put(job.text("id"), views.count("applications", "jobId", job.id()));
			}
			answer.with("applys", applys);
		}
		return answer;
	}
}
