/*
 * Holds one company or HR agency profile for display, with up to three description images and
 * optional coordinates. Only the account balance can be changed after reading.
 */
package com.torvovo.cloudresume.entity;

import java.io.Serializable;

/**
 * A company (or HR agency) row of the old servlets and the company/HR side; JsonUtils fills it
 * from the lower-cased JSON keys. ComType's ordinals are the comType codes (0 company, 1 HR).
 */
public class Company implements Serializable {
	/**
	 * Compare ComType.ordinal() with comType values. Reordering the constants would change that
	 * mapping.
	 */
	public enum ComType { COMPANY, HR }

	private int id;
	private String name;
	private String logo;
	private String descrImage1;
	private String descrImage2;
	private String descrImage3;
	private String description;
	private String scale;
	private String nature;
	private String industry;
	private String contactWay;
	private String address;
	/**
	 * authType and hrId are int and read 0 when absent.
	 */
	private int authType;
	private int hrId;
	/**
	 * lat and lng are boxed Double, so a company without a location has null coordinates. Unboxing
	 * them without a check throws NullPointerException.
	 */
	private Double lat;
	private Double lng;
	private String registTime;
	/**
	 * Integer, so it may be null. The setter lets a shown balance be updated in place.
	 */
	private Integer accountBalance;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getDescrImage1() {
		return descrImage1;
	}

	public String getDescrImage2() {
		return descrImage2;
	}

	public String getDescrImage3() {
		return descrImage3;
	}

	public String getDescription() {
		return description;
	}

	public String getScale() {
		return scale;
	}

	public String getNature() {
		return nature;
	}

	public String getIndustry() {
		return industry;
	}

	public String getContactWay() {
		return contactWay;
	}

	public String getAddress() {
		return address;
	}

	public int getAuthType() {
		return authType;
	}

	public int getHrId() {
		return hrId;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

	public String getRegistTime() {
		return registTime;
	}

	public Integer getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(Integer accountBalance) {
		this.accountBalance = accountBalance;
	}
}
