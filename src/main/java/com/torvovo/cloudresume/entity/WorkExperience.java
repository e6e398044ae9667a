/*
 * Read-only bean of one work entry; start and end times are kept as text, so any ordering or
 * duration must be parsed by the caller.
 */
package com.torvovo.cloudresume.entity;

/**
 * One work experience of a resume.
 */
public class WorkExperience {
	private int id;
	private String job;
	private String companyName;
	private String jobDesc;
	private String startTime;
	private String endTime;

	public int getId() {
		return id;
	}

	public String getJob() {
		return job;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getJobDesc() {
		return jobDesc;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
