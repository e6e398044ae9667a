/*
 * Carries a single int id, which reads 0 when the data has none.
 */
package com.torvovo.cloudresume.entity;

/**
 * A resume a company has bought; id keys the user and resume maps of the same answer.
 */
public class BoughtResume {
	private int id;

	public int getId() {
		return id;
	}
}
