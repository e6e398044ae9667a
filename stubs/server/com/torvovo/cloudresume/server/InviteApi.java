// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.ErrorCode;

/**
 * Referral bonus (众推, "invite/..."): a user's invite number is his inviteNo; each user who registered with it
 * (recommended) earns the config's inviteAmount once his resume is filled in; earnings are fetched to an account
 * between the 10th and the 20th of a month, at least 100 at a time.
 */
public class InviteApi {
	private final Store store;
	private final Views views;

	public InviteApi(CloudServer server) {
		store = server.store();
		views = new Views(store);
		server.route("invite/inviteIndex", this::inviteIndex);
		server.route("invite/queryInviteInfo", this::queryInviteInfo);
		server.route("invite/queryFetchInfo", this::queryFetchInfo);
		server.route("invite/queryHisAccNo", this::queryHisAccNo);
		server.route("invite/fetchCommission", this::fetchCommission);
	}

	/** The commissions of an invite number (entity CommissionBean), newest first; none for a blank one. */
	private List<Map<String, Object>> commissions(String inviteNo) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (inviteNo.isEmpty()) {
			return list;
		}
		for (Row invited : store.where("users", "recommended", inviteNo)) {
			boolean settled = views.hasResume(invited.text("id"));
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("resumeName", invited.text("phone"));
			item.put("typeTemp", "1");
			item.put("inputDate", invited.text("registTime"));
			item.put("settleFlag", settled ? "Y" : "N");
			item.put("settleDate", settled ? invited.text("registTime") : "");
			item.put("amount", store.config("inviteAmount"));
			list.add(item);
		}
		return Views.newestFirst(list);
	}

	/** Settled earnings less what was fetched (rejected fetches give it back). */
	private int balance(Row user) {
		int total = 0;
		for (Map<String, Object> item : commissions(user.text("inviteNo"))) {
			total += "Y".equals(item.get("settleFlag")) ? Integer.parseInt(String.valueOf(item.get("amount"))) : 0;
		}
		for (Row fetch : store.where("fetches", "uid", user.text("id"))) {
			total -= fetch.text("status").equals("申请驳回") ? 0 : (int) fetch.number("amount");
		}
		return total;
	}

	private Object inviteIndex(Request r) {
		Row user = store.get("users", r.text("uid"));
		if (user == null) {
			return new Answer(ErrorCode.FAIL);
		}
		return Answer.ok().with("inviteNo", user.text("inviteNo"))
				.with("totalRegNum", String.valueOf(commissions(user.text("inviteNo")).size()))
				.with("totalAmount", String.valueOf(balance(user))).with("phone", user.text("phone"))
				.with("inviteFlag", user.text("recommended").isEmpty() ? "n" : "y")
				.with("identityInfo", user.text("identityFlag")).with("name", user.text("name"));
	}

	private Object queryInviteInfo(Request r) {
		return Views.restList("inviteList", commissions(r.text("inviteNo")), r.number("pageNo", 1));
	}

	private List<Row> fetches(String uid) {
		return Views.newestFirst(store.where("fetches", "uid", uid));
	}

	private Object queryFetchInfo(Request r) {
		return Views.restList("inviteList", fetches(r.text("uid")), r.number("pageNo", 1));
	}

	/** The accounts fetched to before, each once. */
	private Object queryHisAccNo(Request r) {
		if (!r.has("uid")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Map<String, Row> accounts = new LinkedHashMap<String, Row>();
		for (Row fetch : fetches(r.text("uid"))) {
			accounts.putIfAbsent(fetch.text("accountNo"), new Row().with("accountNo", fetch.text("accountNo"))
					.with("accountName", fetch.text("accountName")));
		}
		return Answer.ok().with("hisList", new ArrayList<Row>(accounts.values()));
	}

	private Object fetchCommission(Request r) {
		if (!r.has("uid", "amount", "accountNo", "accountName")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row user = store.get("users", r.text("uid"));
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		if (user == null) {
			return new Answer(ErrorCode.FAIL);
		}
		if (day < 10 || day > 20) {
			return new Answer(ErrorCode.GET_BONUS_DATE);
		}
		int amount = r.number("amount", 0);
		if (amount < 100) {
			return new Answer(ErrorCode.GET_BONUS_MIN_AMOUNT);
		}
		if (amount > balance(user)) {
			return new Answer(ErrorCode.FAIL);
		}
		Row fetch = store.insert("fetches", new Row().with("uid", user.id()).with("amount", String.valueOf(amount))
				.with("accountNo", r.text("accountNo")).with("accountName", r.text("accountName"))
				.with("fetchDate", Store.now()).with("status", "申请中").with("comPhone", user.text("phone")));
		fetch.put("orderNo", String.format("T%08d", fetch.id()));
		return Answer.ok().with("totalAmount", String.valueOf(balance(user)));
	}
}
