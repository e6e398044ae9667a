/*
 * Read-only province bean holding an id and a name, both kept as text.
 */
package com.torvovo.cloudresume.entity;

/**
 * A province of the raw "city" file.
 */
public class Province {
	private String proID;
	private String name;

	public String getProID() {
		return proID;
	}

	public String getName() {
		return name;
	}
}
