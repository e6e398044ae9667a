/*
 * Serializable, read-only news item with a title, time, label, address, three text blocks, three
 * image paths, a praise count and two boxed codes. The nested ComType enum maps the comType number
 * through its ordinals.
 */
package com.torvovo.cloudresume.entity;

import java.io.Serializable;

/**
 * A news item; ComType's ordinals are the comType codes (0 company, 1 HR).
 */
public class News implements Serializable {
	/**
	 * Reordering or inserting constants shifts the ordinals and changes which stored code each
	 * name matches; add new ones only at the end.
	 */
	public enum ComType { COMPANY, HR }

	private String title;
	private String publishTime;
	private String label;
	private String address;
	private String content1;
	private String content2;
	private String content3;
	private String image1;
	private String image2;
	private String image3;
	private int praise;
	private Integer comType;
	private Integer auditStatus;

	public String getTitle() {
		return title;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getLabel() {
		return label;
	}

	public String getAddress() {
		return address;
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

	public Integer getComType() {
		return comType;
	}

	public Integer getAuditStatus() {
		return auditStatus;
	}
}
