/*
 * Read-only friend card with a getter for every field and no setters. The id is a primitive int
 * and defaults to 0, while the text fields and each of the three photo paths stay null when unset.
 */
package com.torvovo.cloudresume.entity;

import java.io.Serializable;

/**
 * A friend card: nick name, signature, address and up to three relative photo paths.
 */
public class Friend implements Serializable {
	private int id;
	private String nickName;
	private String signature;
	private String presentAddress;
	private String photo1;
	private String photo2;
	private String photo3;

	public int getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public String getSignature() {
		return signature;
	}

	public String getPresentAddress() {
		return presentAddress;
	}

	public String getPhoto1() {
		return photo1;
	}

	public String getPhoto2() {
		return photo2;
	}

	public String getPhoto3() {
		return photo3;
	}
}
