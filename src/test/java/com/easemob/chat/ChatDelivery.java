/*
 * Gives tests one call that builds a text message for the recipient and posts it to EMChatManager
 * under the sender's name.
 */
package com.easemob.chat;

/** Delivers a text message from another user to the chat stand-in, as if sent from that user's device. */
public final class ChatDelivery {
	private ChatDelivery() {
	}

	public static void deliver(String from, String to, String text) {
		EMChatManager.getInstance().post(from, EMMessage.createTxtSendMessage(text, to));
	}
}
