// Part of the easemob chat stand-in (no registry serves the SDK): told of each message that reaches the user logged in
// on this device, on the thread that sent it.
package com.easemob.chat;

public interface EMMessageListener {
	void onMessageReceived(EMMessage message);
}
