/*
 * Serializable job-seeker bean in which only userName, photo and birthplace have setters. Code can
 * update those three on a loaded user, while id, name, phone, sex, birth, education, marital
 * status and device type stay as read.
 */
package com.torvovo.cloudresume.entity;

import java.io.Serializable;

/**
 * A job seeker; photo is a relative path.
 */
public class User implements Serializable {
	private int id;
	private String userName;
	private String name;
	private String phone;
	private String photo;
	private String sex;
	private String birth;
	private String birthplace;
	private String education;
	private String martialStatus;
	/**
	 * Primitive int, so an unset device type reads as 0 and can't be told apart from a real 0.
	 */
	private int deviceType;

	public int getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSex() {
		return sex;
	}

	public String getBirth() {
		return birth;
	}

	public String getBirthplace() {
		return birthplace;
	}

	public void setBirthplace(String birthplace) {
		this.birthplace = birthplace;
	}

	public String getEducation() {
		return education;
	}

	public String getMartialStatus() {
		return martialStatus;
	}

	public int getDeviceType() {
		return deviceType;
	}
}
