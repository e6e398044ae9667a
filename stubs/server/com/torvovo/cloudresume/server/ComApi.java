// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.util.ArrayList;
import java.util.List;

import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.Constants;
import com.torvovo.cloudresume.util.ErrorCode;

/**
 * The company side's own account: registration, profile (NewCompany), the company or HR agency of a login, and an HR
 * agency's client companies. comType 0 = company, 1 = HR agency; both are rows of "companies".
 */
public class ComApi {
	/** NewCompany keys kept as sent (images aside); scale, nature and industry are parameter ids. */
	private static final String[] KEYS = {"description", "accountType", "contactWay", "linkman", "email", "weiXin", "phone",
			"province", "city", "district", "address"};

	private final Store store;
	private final Views views;

	public ComApi(CloudServer server) {
		store = server.store();
		views = new Views(store);
		server.route("com/registCom", this::registCom);
		server.route("com/updateCom", this::updateCom);
		server.route("com/comGetComById", this::comGetComById);
		server.action("companyServlet", "com_or_hr", this::comOrHr);
		server.action("companyServlet", "query_comByhrid", this::queryComByHrId);
		server.action("companyServlet", "query_By_hrid", r -> Answer.ok().with("company", clients(r.text("cid"))));
	}

	private Object registCom(Request r) {
		if (!r.has("loginAccount", "loginPassword", "accountType", "phone")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		if (store.find("companies", "loginAccount", r.text("loginAccount")) != null) {
			return new Answer(ErrorCode.USERNAME_HAS_EXIST);
		}
		if (store.find("companies", "phone", r.text("phone")) != null) {
			return new Answer(ErrorCode.PHONE_HAS_EXIST);
		}
		Row company = store.insert("companies", new Row().with("name", "").with("loginAccount", r.text("loginAccount"))
				.with("loginPassword", r.text("loginPassword")).with("accountType", r.text("accountType"))
				.with("phone", r.text("phone")).with("authType", -1).with("hrId", 0).with("comType", 0)
				.with("accountBalance", 0).with("registTime", Store.now()));
		return Answer.ok().with("comId", company.text("id"));
	}

	/** A sent image: a full URL of ours stays, Base64 is stored under the company's folder; "" keeps the old one. */
	private void image(Row company, String column, String sent) {
		String prefix = Constants.IMG_URL;
		String path = "upload/company/" + company.id() + "/" + column + ".jpg";
		if (sent.startsWith(prefix)) {
			company.put(column, sent.substring(prefix.length()));
		} else if (sent.startsWith("http")) {
			company.put(column, sent);
		} else if (!sent.isEmpty() && store.saveFile(path, sent)) {
			company.put(column, path);
			if (column.equals("license")) {
				company.put("authType", -1); // a new licence awaits review: 待审核
			}
		}
	}

	/** Fills in or changes the profile (Gson of NewCompany); the first fill-in makes the account usable. */
	private Object updateCom(Request r) {
		if (!r.has("comId", "comName")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row company = store.get("companies", r.text("comId"));
		if (company == null) {
			return new Answer(ErrorCode.FAIL);
		}
		Row named = store.find("companies", "name", r.text("comName").trim());
		if (named != null && named != company) {
			return new Answer(ErrorCode.COMPANYNAME_HAS_EXIST);
		}
		company.put("name", r.text("comName").trim());
		for (String key : KEYS) {
			if (r.param(key) != null) {
				company.put(key, r.text(key));
			}
		}
		for (String[] pair : new String[][] {{"scaleId", "scale", "10010"}, {"natureId", "nature", "10008"},
				{"industryId", "industry", "10009"}}) {
			if (r.param(pair[1]) != null) {
				company.put(pair[0], r.text(pair[1]));
				company.put(pair[1], Views.paramName(pair[2], r.text(pair[1])));
			}
		}
		if (r.has("comType")) {
			company.put("comType", r.number("comType", 0));
		}
		company.put("provinceName", Views.placeNames(company.text("province")));
		company.put("cityName", Views.placeNames(company.text("city")));
		company.put("districtName", Views.placeNames(company.text("district")));
		for (String column : new String[] {"comLogo", "descrImage1", "descrImage2", "descrImage3", "license"}) {
			if (r.param(column) != null) {
				image(company, column.equals("comLogo") ? "logo" : column, r.text(column));
			}
		}
		if (company.text("authType").isEmpty()) {
			company.put("authType", -1);
		}
		return Answer.ok();
	}

	private Object comGetComById(Request r) {
		if (!r.has("comId")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row company = store.get("companies", r.text("comId"));
		if (company == null) {
			return new Answer(ErrorCode.SIZE_O);
		}
		return Answer.ok().with("company", views.newCompany(company))
				.with("infoBao", views.count("boughtResumes", "buyerId", company.id()))
				.with("miliShu", company.text("accountBalance"));
	}

	private Object comOrHr(Request r) {
		Row company = store.get("companies", r.text("comId"));
		if (company == null) {
			return new Answer(ErrorCode.FAIL);
		}
		return r.text("comType").equals("1") ? Answer.ok().with("humanResource", Views.hr(company))
				: Answer.ok().with("company", Views.company(company));
	}

	/** The client companies of an HR agency (companies whose hrId is it). */
	private List<Row> clients(String hrId) {
		List<Row> companies = new ArrayList<Row>();
		for (Row company : store.where("companies", "hrId", hrId)) {
			companies.add(Views.company(company));
		}
		return companies;
	}

	/** An HR agency's client companies, paged; a company gets itself. */
	private Object queryComByHrId(Request r) {
		Row company = store.get("companies", r.text("comId"));
		if (company == null) {
			return new Answer(ErrorCode.FAIL);
		}
		if (!r.text("comType").equals("1")) {
			return Answer.ok().with("company", Views.company(company)).with("page", ErrorCode.END_PAGE);
		}
		return Views.servletList("company", clients(company.text("id")), r.number("startIndex", 1));
	}
}
