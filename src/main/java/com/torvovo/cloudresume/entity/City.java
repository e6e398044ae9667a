/*
 * Holds one city's name and cityID, plus a proID of the same kind that ProvincesActivity passes on
 * as ProID.
 */
package com.torvovo.cloudresume.entity;

/**
 * A city of the raw "city" file.
 */
public class City {
	private String proID;
	private String cityID;
	private String name;

	public String getProID() {
		return proID;
	}

	public String getCityID() {
		return cityID;
	}

	public String getName() {
		return name;
	}
}
