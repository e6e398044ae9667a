/*
 * Read-only message bean in which every field, including msgType and receiveStatus, is a String.
 * To match a value against the enums, compare the text with String.valueOf of an ordinal or parse
 * it first.
 */
package com.torvovo.cloudresume.entity;

/**
 * A push message of base/getPushMes, read with Gson; its values go as text into the push_message
 * table. MsgType's ordinals are the msgType values (1 interview, 2 job, 3 rewards, 4 register
 * rewards); ReceiveStatus SENDING (0) is unread, RECEIVED (1) read.
 */
public class PushMessageTemp {
	/**
	 * Add constants only at the end; inserting one earlier shifts every later ordinal and breaks
	 * agreement with stored rows and with PushMessage.
	 */
	public enum MsgType { FRIEND, INTERVIEW, JOB, REWARDS, REGISTERREWARDS }
	public enum ReceiveStatus { SENDING, RECEIVED }

	private String id;
	private String pushNo;
	private String msgTo;
	private String contentId;
	private String msgType;
	private String msgContent;
	private String msgTitile;
	private String receiveStatus;
	private String pushTime;

	public String getId() {
		return id;
	}

	public String getPushNo() {
		return pushNo;
	}

	public String getMsgTo() {
		return msgTo;
	}

	public String getContentId() {
		return contentId;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public String getMsgTitile() {
		return msgTitile;
	}

	public String getReceiveStatus() {
		return receiveStatus;
	}

	public String getPushTime() {
		return pushTime;
	}
}
