/*
 * Holds one event as read from the old servlets, with its times, place, organizers, three text
 * slots and three image slots. Everything is read-only except praise.
 */
package com.torvovo.cloudresume.entity;

import java.io.Serializable;

/**
 * An event of the old servlets; status is "activity" or "venture", comType 0 company, 1 HR.
 */
public class Activities implements Serializable {
	/**
	 * The int fields read 0 when the data gives no value.
	 */
	private int id;
	private String title;
	private String holdTime;
	private String endTime;
	private String organizers;
	private String activitiesPlace;
	private String status;
	private String content1;
	private String content2;
	private String content3;
	private String image1;
	private String image2;
	private String image3;
	/**
	 * The praise count is the only field with a setter, so a shown count can be changed in place.
	 */
	private int praise;
	/**
	 * comType and auditStatus are Integer, so they stay null when absent, unlike the int fields.
	 * Unboxing them without a null check throws NullPointerException.
	 */
	private Integer comType;
	private Integer auditStatus;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getHoldTime() {
		return holdTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getOrganizers() {
		return organizers;
	}

	public String getActivitiesPlace() {
		return activitiesPlace;
	}

	public String getStatus() {
		return status;
	}

	public String getContent1() {
		return content1;
	}

	public String getContent2() {
		return content2;
	}

	public String getContent3() {
		return content3;
	}

	public String getImage1() {
		return image1;
	}

	public String getImage2() {
		return image2;
	}

	public String getImage3() {
		return image3;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public Integer getComType() {
		return comType;
	}

	public Integer getAuditStatus() {
		return auditStatus;
	}
}
