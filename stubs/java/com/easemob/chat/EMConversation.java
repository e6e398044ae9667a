// Stand-in for the easemob chat SDK's EMConversation (no registry serves it): the messages between the logged-in user
// and one other user, oldest first.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation() {
	}

	void addMessage(EMMessage message) {
		synchronized (ChatServer.LOCK) {
			messages.add(message);
		}
	}

	public List<EMMessage> getAllMessages() {
		synchronized (ChatServer.LOCK) {
			return new ArrayList<EMMessage>(messages);
		}
	}

	public EMMessage getLastMessage() {
		synchronized (ChatServer.LOCK) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	public int getUnreadMsgCount() {
		synchronized (ChatServer.LOCK) {
			int count = 0;
			for (EMMessage message : messages) {
				if (message.isUnread()) {
					count++;
				}
			}
			return count;
		}
	}

	public void markAllMessagesAsRead() {
		synchronized (ChatServer.LOCK) {
			for (EMMessage message : messages) {
				message.markRead();
			}
		}
	}
}
