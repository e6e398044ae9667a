/*
 * Read-only view of a push message that holds only its push time.
 */
package com.torvovo.cloudresume.entity;

/**
 * A push message as the company side reads it. The two enums begin like PushMessageTemp's: their
 * ordinals are the msgType and receiveStatus values stored and queried.
 */
public class PushMessage {
	/**
	 * Keep these constants in the same order as PushMessageTemp's, or one name would stand for
	 * different numbers in the two classes.
	 */
	public enum MsgType { FRIEND, INTERVIEW, JOB }
	public enum ReceiveStatus { SENDING }

	private String pushTime;

	public String getPushTime() {
		return pushTime;
	}
}
