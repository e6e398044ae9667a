/*
 * Holds one commission record as six text values: resume name, type, input date, settle flag,
 * settle date and amount. All six are supplied together through the constructor and then read or
 * replaced one at a time.
 */
package com.torvovo.cloudresume.entity;

public class CommissionBean {
	private String resumeName;
	private String typeTemp;
	private String inputDate;
	private String settleFlag;
	private String settleDate;
	/**
	 * The amount stays text, so callers must parse it.
	 */
	private String amount;
	/**
	 * This is the only constructor, so every instance needs all six values in this order; because
	 * all are Strings, swapped arguments still compile.
	 */
	public CommissionBean(String resumeName, String typeTemp, String inputDate,
			String settleFlag, String settleDate, String amount) {
		super();
		this.resumeName = resumeName;
		this.typeTemp = typeTemp;
		this.inputDate = inputDate;
		this.settleFlag = settleFlag;
		this.settleDate = settleDate;
		this.amount = amount;
	}
	public String getResumeName() {
		return resumeName;
	}
	public void setResumeName(String resumeName) {
		this.resumeName = resumeName;
	}
	public String getTypeTemp() {
		return typeTemp;
	}
	public void setTypeTemp(String typeTemp) {
		this.typeTemp = typeTemp;
	}
	public String getInputDate() {
		return inputDate;
	}
	public void setInputDate(String inputDate) {
		this.inputDate = inputDate;
	}
	public String getSettleFlag() {
		return settleFlag;
	}
	public void setSettleFlag(String settleFlag) {
		this.settleFlag = settleFlag;
	}
	public String getSettleDate() {
		return settleDate;
	}
	public void setSettleDate(String settleDate) {
		this.settleDate = settleDate;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
}
