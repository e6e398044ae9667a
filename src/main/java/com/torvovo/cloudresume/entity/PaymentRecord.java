/*
 * Read-only bean whose four values are all text, so RechargeRecordAdapter shows the amounts
 * exactly as stored and does no sum or check on them.
 */
package com.torvovo.cloudresume.entity;

/**
 * A recharge record of a company, with the keys the recharge sent (updateAccount): 米粒 credited,
 * 元 paid and package type; and the date.
 */
public class PaymentRecord {
	private String totalAccount;
	private String totalMoney;
	private String type;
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

	public String getPayDate() {
		return payDate;
	}
}
