/*
 * Serializable, read-only bean of one job posting: pay, welfare and place, the time fields (all
 * kept as text), education and experience requirements, headcount, contact phone, a map position,
 * and the ids of the owning company and HR agency. No field has a setter, so an instance is only
 * ever read.
 */
package com.torvovo.cloudresume.entity;

import java.io.Serializable;

/**
 * A job row of the old servlets; hrId 0 means the company hires directly.
 */
public class Job implements Serializable {
	private int id;
	private String name;
	private String category;
	private String workPay;
	private String welfare;
	private String workplace;
	private String orderTime;
	private String releaseTime;
	private String sendendtime;
	private String interviewTime;
	private String requreEducation;
	private String requreExperience;
	private String requirements;
	private int recruitingNumbers;
	private String contactPhone;
	private int phoneStatus;
	/**
	 * Boxed Doubles, so a job without a map position holds null here rather than 0,0.
	 */
	private Double lat;
	private Double lng;
	/**
	 * hrId and comId are primitive ints and default to 0 when unset; for hrId, 0 is also the
	 * direct-hire value.
	 */
	private int hrId;
	private int comId;
	/**
	 * Boxed, so a null audit status can be told apart from any set code.
	 */
	private Integer auditStatus;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getWorkPay() {
		return workPay;
	}

	public String getWelfare() {
		return welfare;
	}

	public String getWorkplace() {
		return workplace;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public String getSendendtime() {
		return sendendtime;
	}

	public String getInterviewTime() {
		return interviewTime;
	}

	public String getRequreEducation() {
		return requreEducation;
	}

	public String getRequreExperience() {
		return requreExperience;
	}

	public String getRequirements() {
		return requirements;
	}

	public int getRecruitingNumbers() {
		return recruitingNumbers;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public int getPhoneStatus() {
		return phoneStatus;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

	public int getHrId() {
		return hrId;
	}

	public int getComId() {
		return comId;
	}

	public Integer getAuditStatus() {
		return auditStatus;
	}
}
