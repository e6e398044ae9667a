// Stand-in for the easemob chat SDK's EMContactManager (no registry serves it): the contacts of the logged-in user,
// kept by the in-process ChatServer. An added contact is accepted at once, so both users have each other.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	private EMContactManager() {
	}

	public static EMContactManager getInstance() {
		return instance;
	}

	public void addContact(String userName, String reason) throws EaseMobException {
		String me = loggedInUser();
		synchronized (ChatServer.LOCK) {
			ChatServer.contactsOf(me).add(userName);
			ChatServer.contactsOf(userName).add(me);
		}
	}

	public List<String> getContactUserNames() throws EaseMobException {
		String me = loggedInUser();
		synchronized (ChatServer.LOCK) {
			return new ArrayList<String>(ChatServer.contactsOf(me));
		}
	}

	private static String loggedInUser() throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null) {
			throw new EaseMobException("not logged in");
		}
		return me;
	}
}
