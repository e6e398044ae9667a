/*
 * Read-only bean of one spending row; payNum is a boxed Integer, so an unset amount reads as null
 * rather than 0.
 */
package com.torvovo.cloudresume.entity;

/**
 * A spending record of a company: what was bought, how many 米粒 and when.
 */
public class ExpenseRecord {
	private String goodsName;
	private Integer payNum;
	private String payDate;

	public String getGoodsName() {
		return goodsName;
	}

	public Integer getPayNum() {
		return payNum;
	}

	public String getPayDate() {
		return payDate;
	}
}
