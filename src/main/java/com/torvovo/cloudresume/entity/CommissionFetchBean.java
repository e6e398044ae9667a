/*
 * Holds one withdrawal record as read-only text. With no setters, its values come only from
 * deserialization.
 */
package com.torvovo.cloudresume.entity;

/**
 * A bonus withdrawal row, read with Gson.
 */
public class CommissionFetchBean {
	private String accountNo;
	private String accountName;
	private String orderNo;
	/**
	 * amount stays text, so it must be parsed before any sum or comparison.
	 */
	private String amount;
	private String fetchDate;
	private String status;
	private String comPhone;

	public String getAccountNo() {
		return accountNo;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getAmount() {
		return amount;
	}

	public String getFetchDate() {
		return fetchDate;
	}

	public String getStatus() {
		return status;
	}

	public String getComPhone() {
		return comPhone;
	}
}
