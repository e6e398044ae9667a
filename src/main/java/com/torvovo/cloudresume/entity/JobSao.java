/*
 * Read-only holder for one row of a job list reply, with job, company and position fields side by
 * side. Every value is a String, so numbers such as jobId, actNum and the coordinates reach
 * callers as text and must be parsed before any arithmetic. A key missing from the reply leaves
 * its field null.
 */
package com.torvovo.cloudresume.entity;

import java.io.Serializable;

/**
 * A job row of job/getComJob, read with Gson, so the fields are the JSON keys; all values are text.
 */
public class JobSao implements Serializable {
	private String jobId;
	private String jobName;
	private String category;
	private String workPropertyId;
	private String workPay;
	private String welfare;
	private String workplace;
	private String releaseTime;
	private String comName;
	private String comLogo;
	private String authType;
	private String actNum;
	/**
	 * Coordinates are text; Double.parseDouble throws on a null or empty value, so check them
	 * before parsing.
	 */
	private String lat;
	private String lng;

	public String getJobId() {
		return jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public String getCategory() {
		return category;
	}

	public String getWorkPropertyId() {
		return workPropertyId;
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

	public String getReleaseTime() {
		return releaseTime;
	}

	public String getComName() {
		return comName;
	}

	public String getComLogo() {
		return comLogo;
	}

	public String getAuthType() {
		return authType;
	}

	public String getActNum() {
		return actNum;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
