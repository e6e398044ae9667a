package com.torvovo.cloudresume.entity;

/**
 * A recharge record of a company, with the keys the recharge sent (updateAccount): 米粒 credited,
 * 元 paid, package type and Alipay trace number; and the date.
 */
public class PaymentRecord {
	private String totalAccount;
	private String totalMoney;
	private String type;
	private String traceNo;
	private String payDate;

	public String getTotalAccount() {
		return totalAccount;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public String getType() {
		return type;
	}

	public String getTraceNo() {
		return traceNo;
	}

	public String getPayDate() {
		return payDate;
	}
}
