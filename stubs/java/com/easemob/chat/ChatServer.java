// Part of the easemob chat stand-in (no registry serves the SDK): the in-process chat server behind EMChatManager and
// EMContactManager. It holds the accounts, each user's contacts and each user's conversations for the life of the
// process. Messages and contacts may name any user; only logging in needs an account.
package com.easemob.chat;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class ChatServer {
	static final Object LOCK = new Object();

	private static final Map<String, String> passwords = new LinkedHashMap<String, String>();
	private static final Map<String, Set<String>> contacts = new LinkedHashMap<String, Set<String>>();
	private static final Map<String, Map<String, EMConversation>> conversations = new LinkedHashMap<String, Map<String, EMConversation>>();

	private ChatServer() {
	}

	static boolean hasAccount(String user) {
		return passwords.containsKey(user);
	}

	static void addAccount(String user, String password) {
		passwords.put(user, password);
	}

	static boolean checkPassword(String user, String password) {
		return password != null && password.equals(passwords.get(user));
	}

	static Set<String> contactsOf(String user) {
		return contacts.computeIfAbsent(user, u -> new LinkedHashSet<String>());
	}

	static Map<String, EMConversation> conversationsOf(String user) {
		return conversations.computeIfAbsent(user, u -> new LinkedHashMap<String, EMConversation>());
	}

	static EMConversation conversation(String owner, String peer) {
		return conversationsOf(owner).computeIfAbsent(peer, p -> new EMConversation());
	}
}
