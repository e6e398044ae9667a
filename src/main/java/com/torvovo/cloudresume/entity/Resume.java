/*
 * Mutable resume bean used in both directions: callers fill it through setters before sending it,
 * and read server values back through getters. Several fields are one-way. uid can be set but not
 * read, while id, age, hopePlaceId, switchStatus, workExperience and updateTime can be read but
 * not changed on this object. Every text field is a String, including age and the dates, so no
 * number or date check happens here.
 */
package com.torvovo.cloudresume.entity;

import java.io.Serializable;

/**
 * A resume; Gson writes it as the body of resume/updateResume, so the fields are the JSON keys.
 */
public class Resume implements Serializable {
	/**
	 * Boxed, so an unset id is null rather than 0.
	 */
	private Integer id;
	/**
	 * uid is a primitive int with only a setter; if it is never set, Gson writes it out as 0.
	 */
	private int uid;
	private String name;
	private String nickName;
	private String qianMing;
	private String phone;
	private String sex;
	/**
	 * age has a getter but no setter, so unlike birth it can't be changed here.
	 */
	private String age;
	private String birth;
	private String birthplace;
	private String education;
	private String martialStatus;
	private String skill;
	private String workYears;
	private String expectedSalary;
	private String hopeJob;
	private String hopePlace;
	private String hopePlaceId;
	private String jobRequirement;
	/**
	 * currentState and switchStatus are boxed, so null means no value was given; unboxing either
	 * into an int while it is null throws NullPointerException.
	 */
	private Integer currentState;
	private Integer switchStatus;
	/**
	 * workExperience is a single String, not a list of WorkExperience objects, and has no setter.
	 */
	private String workExperience;
	/**
	 * This class has only two photo slots, photo2 and photo3.
	 */
	private String photo2;
	private String photo3;
	private String updateTime;

	public Integer getId() {
		return id;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getQianMing() {
		return qianMing;
	}

	public void setQianMing(String qianMing) {
		this.qianMing = qianMing;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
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

	public void setEducation(String education) {
		this.education = education;
	}

	public String getMartialStatus() {
		return martialStatus;
	}

	public void setMartialStatus(String martialStatus) {
		this.martialStatus = martialStatus;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getWorkYears() {
		return workYears;
	}

	public void setWorkYears(String workYears) {
		this.workYears = workYears;
	}

	public String getExpectedSalary() {
		return expectedSalary;
	}

	public void setExpectedSalary(String expectedSalary) {
		this.expectedSalary = expectedSalary;
	}

	public String getHopeJob() {
		return hopeJob;
	}

	public void setHopeJob(String hopeJob) {
		this.hopeJob = hopeJob;
	}

	public String getHopePlace() {
		return hopePlace;
	}

	public void setHopePlace(String hopePlace) {
		this.hopePlace = hopePlace;
	}

	public String getHopePlaceId() {
		return hopePlaceId;
	}

	public String getJobRequirement() {
		return jobRequirement;
	}

	public void setJobRequirement(String jobRequirement) {
		this.jobRequirement = jobRequirement;
	}

	public Integer getCurrentState() {
		return currentState;
	}

	public void setCurrentState(Integer currentState) {
		this.currentState = currentState;
	}

	public Integer getSwitchStatus() {
		return switchStatus;
	}

	public String getWorkExperience() {
		return workExperience;
	}

	public String getPhoto2() {
		return photo2;
	}

	public void setPhoto2(String photo2) {
		this.photo2 = photo2;
	}

	public String getPhoto3() {
		return photo3;
	}

	public void setPhoto3(String photo3) {
		this.photo3 = photo3;
	}

	public String getUpdateTime() {
		return updateTime;
	}
}
