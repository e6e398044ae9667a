/*
 * Read-only node of the job-type list; ids are kept as text, so the top-group test compares the
 * string "-1", not a number.
 */
package com.torvovo.cloudresume.entity;

/**
 * A job type of the raw "jobtype" file; top groups have parentId "-1".
 */
public class JobType {
	private String parentId;
	private String positionId;
	private String positionName;

	public String getParentId() {
		return parentId;
	}

	public String getPositionId() {
		return positionId;
	}

	public String getPositionName() {
		return positionName;
	}
}
