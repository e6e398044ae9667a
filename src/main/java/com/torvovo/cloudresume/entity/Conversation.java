/*
 * Holds one circle post as a serializable bean: who published it, its text, place and time, up to
 * three image paths, and three counters. Only the share, praise and comment counters have setters,
 * so a caller can update a count on a loaded post while every other field stays as it was read.
 */
package com.torvovo.cloudresume.entity;

import java.io.Serializable;

/**
 * A circle post; status is "job", "friend" or "conversation".
 */
public class Conversation implements Serializable {
	private int id;
	private int publisherId;
	private String status;
	private String title;
	private String conversation;
	private String publishPlace;
	private String publishTime;
	private String image1;
	private String image2;
	private String image3;
	/**
	 * The counters are primitive ints, so a post read in without a count holds 0, never null.
	 */
	private int share;
	private int praise;
	private int comment;

	public int getId() {
		return id;
	}

	public int getPublisherId() {
		return publisherId;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getConversation() {
		return conversation;
	}

	public String getPublishPlace() {
		return publishPlace;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getImage1() {
		return image1;
	}

	public String getImage2() {
		return image2;
	}

	public String getImage3() {
		return image3;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}
}
