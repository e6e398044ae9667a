/*
 * Holds one district name with its cityID, both as text.
 */
package com.torvovo.cloudresume.entity;

/**
 * A district of the raw "city" file.
 */
public class Area {
	private String cityID;
	private String name;

	public String getCityID() {
		return cityID;
	}

	public String getName() {
		return name;
	}
}
