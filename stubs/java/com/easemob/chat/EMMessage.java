// Stand-in for the easemob chat SDK's EMMessage (no registry serves it): a text message between two users.
package com.easemob.chat;

public class EMMessage {
	public enum Direct { SEND, RECEIVE }

	private String from;
	private final String to;
	private final String text;
	private Direct direct = Direct.SEND;
	private boolean unread;

	private EMMessage(String text, String to) {
		this.text = text;
		this.to = to;
	}

	/** A text message to send to the given user with EMChatManager.sendMessage. */
	public static EMMessage createTxtSendMessage(String text, String to) {
		return new EMMessage(text, to);
	}

	/** The receiver's copy of a sent message: unread until its conversation is marked read. */
	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(text, to);
		copy.from = from;
		copy.direct = Direct.RECEIVE;
		copy.unread = true;
		return copy;
	}

	void setFrom(String from) {
		this.from = from;
	}

	void markRead() {
		unread = false;
	}

	public String getFrom() {
		return from;
	}

	String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public Direct direct() {
		return direct;
	}

	boolean isUnread() {
		return unread;
	}
}
