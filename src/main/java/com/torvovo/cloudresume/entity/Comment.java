/*
 * Plain mutable holder for one comment: its text, time and place as strings, plus the publisher's
 * numeric id.
 */
package com.torvovo.cloudresume.entity;

/**
 * A comment on a circle post.
 */
public class Comment {
	private String comment;
	/**
	 * commentTime is kept as text, so any ordering by time must parse it first.
	 */
	private String commentTime;
	private String commentPlace;
	/**
	 * An int, so it reads 0 until set.
	 */
	private int publisherId;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommentPlace() {
		return commentPlace;
	}

	public void setCommentPlace(String commentPlace) {
		this.commentPlace = commentPlace;
	}

	public int getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(int publisherId) {
		this.publisherId = publisherId;
	}
}
