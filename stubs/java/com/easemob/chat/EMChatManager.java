// Stand-in for the easemob chat SDK's EMChatManager (no registry serves it): this device's client of a small
// in-process chat server (ChatServer). Accounts are created with createAccountOnServer and logged in with their
// password; a text message sent to a user lands, unread, in that user's conversation with the sender (and, read, in
// the sender's); the unread count works on the logged-in user's conversations; listeners hear of each message that
// reaches the logged-in user (one from another device comes in through the package-private post).
// Callbacks run on the caller's thread.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.easemob.exceptions.EaseMobException;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private String currentUser;
	private final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	public void createAccountOnServer(String userName, String password) throws EaseMobException {
		synchronized (ChatServer.LOCK) {
			if (ChatServer.hasAccount(userName)) {
				throw new EaseMobException("user already exists");
			}
			ChatServer.addAccount(userName, password);
		}
	}

	public void login(String userName, String password, EMCallBack callBack) {
		boolean ok;
		synchronized (ChatServer.LOCK) {
			ok = ChatServer.checkPassword(userName, password);
			if (ok) {
				currentUser = userName;
			}
		}
		if (ok) {
			callBack.onSuccess();
		} else {
			callBack.onError(EaseMobException.USER_AUTHENTICATION_FAILED, "wrong user name or password");
		}
	}

	/** The logged-in user, or null. */
	public String getCurrentUser() {
		synchronized (ChatServer.LOCK) {
			return currentUser;
		}
	}

	public void sendMessage(EMMessage message, EMCallBack callBack) {
		String from = getCurrentUser();
		if (from == null) {
			callBack.onError(EaseMobException.USER_NOT_LOGIN, "not logged in");
			return;
		}
		post(from, message);
		callBack.onSuccess();
	}

	/**
	 * The server's side of a send: stores the message in the sender's conversation and an unread copy in the
	 * receiver's, and tells the listeners when the receiver is the user logged in here. Also the way in for a message
	 * from another device (tests).
	 */
	void post(String from, EMMessage message) {
		String to = message.getTo();
		EMMessage received = null;
		synchronized (ChatServer.LOCK) {
			message.setFrom(from);
			ChatServer.conversation(from, to).addMessage(message);
			if (!to.equals(from)) {
				received = message.receivedCopy();
				ChatServer.conversation(to, from).addMessage(received);
				if (!to.equals(currentUser)) {
					received = null;
				}
			}
		}
		if (received != null) {
			for (EMMessageListener listener : listenersCopy()) {
				listener.onMessageReceived(received);
			}
		}
	}

	/** The logged-in user's conversation with the given user (empty when there is none yet). */
	public EMConversation getConversation(String userName) {
		synchronized (ChatServer.LOCK) {
			return ChatServer.conversation(currentUser, userName);
		}
	}

	/** The logged-in user's conversations, keyed by the other user. */
	public Map<String, EMConversation> getAllConversations() {
		synchronized (ChatServer.LOCK) {
			return new LinkedHashMap<String, EMConversation>(ChatServer.conversationsOf(currentUser));
		}
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public void addMessageListener(EMMessageListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeMessageListener(EMMessageListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private List<EMMessageListener> listenersCopy() {
		synchronized (listeners) {
			return new ArrayList<EMMessageListener>(listeners);
		}
	}
}
