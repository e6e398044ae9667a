package com.torvovo.cloudresume.entity;

/**
 * An advertisement row of the home page lists: the company it opens and its banner image.
 */
public class ClientAd {
	private String comId;
	private String imagePath;

	public String getComId() {
		return comId;
	}

	public String getImagePath() {
		return imagePath;
	}
}
