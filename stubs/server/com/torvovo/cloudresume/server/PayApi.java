// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;


import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.Constants;
import com.torvovo.cloudresume.util.ErrorCode;

/** The company side's money ("personCenter"): balance, recharge after an Alipay payment, records, invoices, phone VIP. */
public class PayApi {
	private final Store store;

	public PayApi(CloudServer server) {
		store = server.store();
		server.action("personCenter", "queryComHrInfo", this::queryComHrInfo);
		server.action("personCenter", "updateAccount", this::updateAccount);
		server.action("personCenter", "paymentRecords", r -> records(r, "payments", "paymentRecords"));
		server.action("personCenter", "expenseRecords", r -> records(r, "expenses", "expenseRecords"));
		server.action("personCenter", "invoiceRecords", r -> records(r, "invoices", "invoices"));
		server.action("personCenter", "invoiceApply", this::invoiceApply);
		server.action("personCenter", "phoneVip", this::phoneVip);
	}

	private static Answer error(String message) {
		return new Answer(ErrorCode.FAIL).with("errorMsg", message);
	}

	private Object queryComHrInfo(Request r) {
		Row account = store.get("companies", r.text("comId"));
		if (account == null) {
			return error("账户不存在");
		}
		return r.text("comType").equals("1") ? Answer.ok().with("hr", Views.hr(account))
				: Answer.ok().with("company", Views.company(account));
	}

	/** Credits totalAccount 米粒 for a payment; the Alipay trade number (traceNo) must come with it. */
	private Object updateAccount(Request r) {
		Row account = store.get("companies", r.text("comId"));
		if (account == null) {
			return error("账户不存在");
		}
		if (!r.has("traceNo", "totalAccount") || r.number("totalAccount", 0) <= 0) {
			return error("支付信息无效");
		}
		int balance = (int) account.number("accountBalance") + r.number("totalAccount", 0);
		account.put("accountBalance", balance);
		store.insert("payments", new Row().with("comId", account.id()).with("totalAccount", r.text("totalAccount"))
				.with("totalMoney", r.text("totalMoney")).with("type", r.text("type")).with("payDate", Store.now()));
		return Answer.ok().with("account", String.valueOf(balance));
	}

	/** The account's records of a table, newest first, page currentPage; "page" is "0" while more follow. */
	private Object records(Request r, String table, String key) {
		return Views.servletList(key, Views.newestFirst(store.where(table, "comId", r.text("comId"))),
				r.number("currentPage", 1));
	}

	/** Keeps what the invoice records show (head, pay, content); the screen sends every key filled in. */
	private Object invoiceApply(Request r) {
		if (store.get("companies", r.text("comId")) == null) {
			return error("账户不存在");
		}
		Row invoice = new Row().with("comId", r.number("comId", 0));
		for (String key : new String[] {"head", "pay", "content"}) {
			invoice.put(key, r.text(key));
		}
		store.insert("invoices", invoice.with("applyDate", Store.now()));
		return Answer.ok().with("successMsg", "发票申请已提交");
	}

	/** Buys months of phone invitations for totalPay 米粒 from the balance. */
	private Object phoneVip(Request r) {
		Row account = store.get("companies", r.text("comId"));
		if (account == null || r.number("totalPay", 0) <= 0) {
			return error("参数错误");
		}
		if (!ComJobApi.pay(store, account, r.number("totalPay", 0), "电话邀请VIP")) {
			return error("余额不足，请先充值");
		}
		account.put("phoneVipMonths",
				(int) account.number("phoneVipMonths") + r.number("totalPay", 0) / Constants.PHONE_VIP_UNIT);
		return Answer.ok().with("successMsg", "开通成功");
	}
}
