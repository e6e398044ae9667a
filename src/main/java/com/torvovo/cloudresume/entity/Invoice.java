package com.torvovo.cloudresume.entity;

/**
 * An invoice request of a company, with the keys of invoiceApply and the date it was made.
 */
public class Invoice {
	private String type;
	private String head;
	private String pay;
	private String content;
	private String address;
	private String postCode;
	private String postWay;
	private String receiver;
	private String phone;
	private String applyDate;

	public String getType() {
		return type;
	}

	public String getHead() {
		return head;
	}

	public String getPay() {
		return pay;
	}

	public String getContent() {
		return content;
	}

	public String getAddress() {
		return address;
	}

	public String getPostCode() {
		return postCode;
	}

	public String getPostWay() {
		return postWay;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getPhone() {
		return phone;
	}

	public String getApplyDate() {
		return applyDate;
	}
}
