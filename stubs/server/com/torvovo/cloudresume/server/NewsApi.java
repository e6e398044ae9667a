// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;


import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.ErrorCode;

/** Company news ("newsServlet"): one with its publisher, a company's list, publishing. */
public class NewsApi {
	private final Store store;

	public NewsApi(CloudServer server) {
		store = server.store();
		server.action("newsServlet", "newsquerybyid", this::newsById);
		server.action("newsServlet", "idandcomtype", this::companyNews);
		server.action("newsServlet", "release_news", this::release);
	}

	/** The news and its publisher: a Company (comType 0) or a HumanResource (1), both as "company". */
	private Object newsById(Request r) {
		Row news = store.get("news", r.text("newsId"));
		Row company = news == null ? null : store.get("companies", news.text("comId"));
		if (company == null) {
			return new Answer(ErrorCode.FAIL);
		}
		return Answer.ok().with("news", news)
				.with("company", news.text("comType").equals("1") ? Views.hr(company) : Views.company(company));
	}

	private Object companyNews(Request r) {
		return Views.servletList("newslist", Views.newestFirst(store.where("news", "comId", r.text("cid"))),
				r.number("startIndex", 1));
	}

	private Object release(Request r) {
		if (store.get("companies", r.text("comId")) == null || !r.has("title")) {
			return new Answer(ErrorCode.FAIL);
		}
		Row news = new Row();
		for (String key : new String[] {"title", "content1", "content2", "content3", "address", "label"}) {
			news.put(key, r.text(key));
		}
		news.put("comId", r.number("comId", 0));
		news.put("comType", r.number("comType", 0));
		news.put("praise", 0);
		news.put("auditStatus", 0);
		news.put("publishTime", Store.now());
		store.insert("news", news);
		for (int i = 1; i <= 3; i++) {
			news.put("image" + i, "");
			store.saveImage(news, "image" + i, r.text("image" + i), "upload/news/" + news.id() + "/");
		}
		return Answer.ok();
	}
}
