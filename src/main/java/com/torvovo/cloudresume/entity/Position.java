/*
 * Category and name can be set and read, but positionID has only a setter, so code can store it
 * yet never read it back through this class.
 */
package com.torvovo.cloudresume.entity;

/**
 * A position of the raw "job" file (root "position").
 */
public class Position {
	private String categoryID;
	private String name;
	private String positionID;

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPositionID(String positionID) {
		this.positionID = positionID;
	}
}
