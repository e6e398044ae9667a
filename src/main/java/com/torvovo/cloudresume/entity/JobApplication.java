/*
 * Read-only application bean; applyStatus is a primitive int, so an unset status reads as 0.
 */
package com.torvovo.cloudresume.entity;

/**
 * An application for a job; applyStatus 0, 1 or 2.
 */
public class JobApplication {
	private int id;
	private int applyStatus;
	private String applyTime;

	public int getId() {
		return id;
	}

	public int getApplyStatus() {
		return applyStatus;
	}

	public String getApplyTime() {
		return applyTime;
	}
}
