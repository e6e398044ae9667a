// Stand-in for the easemob chat SDK's EMMessage (no registry serves it): a text message between two users.
package com.easemob.chat;

public class EMMessage {
	public enum Direct { SEND, RECEIVE }

	private String msgId;
	private String from;
	private String to;
	private final String text;
	private long msgTime;
	private Direct direct;
	private boolean unread;

	private EMMessage(String text, String to) {
		this.text = text;
		this.to = to;
		this.direct = Direct.SEND;
	}

	/** A text message to send to the given user with EMChatManager.sendMessage. */
	public static EMMessage createTxtSendMessage(String text, String to) {
		return new EMMessage(text, to);
	}

	/** The receiver's copy of a sent message: unread until its conversation is marked read. */
	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(text, to);
		copy.msgId = msgId;
		copy.from = from;
		copy.msgTime = msgTime;
		copy.direct = Direct.RECEIVE;
		copy.unread = true;
		return copy;
	}

	void stamp(String msgId, String from, long msgTime) {
		this.msgId = msgId;
		this.from = from;
		this.msgTime = msgTime;
	}

	void markRead() {
		unread = false;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Direct direct() {
		return direct;
	}

	public boolean isUnread() {
		return unread;
	}
}
