/*
 * Read-only bean of one invoice request; pay is text, not a number, and InvoiceRecordAdapter shows
 * it with 元 appended.
 */
package com.torvovo.cloudresume.entity;

/**
 * An invoice request of a company: its head, amount and content, and the date it was made.
 */
public class Invoice {
	private String head;
	private String pay;
	private String content;
	private String applyDate;

	public String getHead() {
		return head;
	}

	public String getPay() {
		return pay;
	}

	public String getContent() {
		return content;
	}

	public String getApplyDate() {
		return applyDate;
	}
}
