/*
 * Holds one event from the REST activity calls. Besides the event text and three content and image
 * slots, it carries the company id and logo, a label and coordinates. Only praise can be changed
 * after reading.
 */
package com.torvovo.cloudresume.entity;

import java.io.Serializable;

/**
 * An event of the REST activity calls, read with Gson, so the fields are the JSON keys; all values
 * are text (praise is shown as it is).
 */
public class ActivitiesTemp implements Serializable {
	/**
	 * id is text here, unlike the int id of Activities, so the two types cannot be mixed.
	 */
	private String id;
	private String comId;
	private String comLogo;
	private String title;
	private String label;
	private String organizers;
	private String holdTime;
	private String endTime;
	private String activitiesPlace;
	private String content1;
	private String content2;
	private String content3;
	private String image1;
	private String image2;
	private String image3;
	/**
	 * praise is text, so an update passes the new count as a string.
	 */
	private String praise;
	/**
	 * lat and lng stay text, so callers must parse them, for example with Double.parseDouble,
	 * before any arithmetic.
	 */
	private String lat;
	private String lng;

	public String getId() {
		return id;
	}

	public String getComId() {
		return comId;
	}

	public String getComLogo() {
		return comLogo;
	}

	public String getTitle() {
		return title;
	}

	public String getLabel() {
		return label;
	}

	public String getOrganizers() {
		return organizers;
	}

	public String getHoldTime() {
		return holdTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getActivitiesPlace() {
		return activitiesPlace;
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

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
