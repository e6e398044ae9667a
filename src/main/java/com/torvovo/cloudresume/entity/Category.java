/*
 * Holds one job category: its categoryID, name and industryID, all kept as text.
 */
package com.torvovo.cloudresume.entity;

/**
 * A job category of the raw "job" file (root "category").
 */
public class Category {
	private String industryID;
	private String categoryID;
	private String name;

	public String getIndustryID() {
		return industryID;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public String getName() {
		return name;
	}
}
