/*
 * Serializable bean of one HR agency; only payAccount is writable, so a caller can change the
 * balance in place while name, address, logo and type stay as read.
 */
package com.torvovo.cloudresume.entity;

import java.io.Serializable;

/**
 * An HR agency; payAccount is its balance.
 */
public class HumanResource implements Serializable {
	private int id;
	private String name;
	private String address;
	private String logo;
	private int hrType;
	private Integer payAccount;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getLogo() {
		return logo;
	}

	public int getHrType() {
		return hrType;
	}

	public Integer getPayAccount() {
		return payAccount;
	}

	/**
	 * Accepts null, since the balance is a boxed Integer.
	 */
	public void setPayAccount(Integer payAccount) {
		this.payAccount = payAccount;
	}
}
