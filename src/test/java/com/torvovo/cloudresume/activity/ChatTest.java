/*
 * Drives the chat screen and the recent-chat list through EMChatManager. It checks what is shown
 * and what the conversation holds after a sent message and after a delivered incoming one.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;

import com.easemob.chat.ChatDelivery;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.ChatActivity;
import com.easemob.chatuidemo.RecentChatActivity;
import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.util.MD5;

public class ChatTest extends AppTest {

	@Test
	public void sentMessageIsInTheConversation() {
		// The nanoTime suffixes make the names unique, so conversations left in the shared chat
		// manager by other tests are never counted.
		String me = "me" + System.nanoTime();
		String friend = "friend" + System.nanoTime();
		ChatActivity activity = open(ChatActivity.class, new Intent().putExtra("userName", me)
				.putExtra("friendName", friend).putExtra("nickName", "娜娜"));
		assertEquals("娜娜", text(activity, R.id.tv_header));
		type(activity, R.id.et_sendmessage, "你好");
		click(activity, R.id.btn_send);
		ListView list = activity.findViewById(R.id.list_chat);
		// The list shows only the message just sent, and the input field is cleared afterwards.
		assertEquals(1, count(list));
		assertEquals("你好", text(row(list, 0), R.id.tv_chatcontent));
		assertEquals("", text(activity, R.id.et_sendmessage));
		List<EMMessage> messages = EMChatManager.getInstance().getConversation(friend).getAllMessages();
		assertEquals(1, messages.size());
		assertEquals(EMMessage.Direct.SEND, messages.get(0).direct());
	}

	@Test
	public void arrivingMessageShowsAsUnread() {
		String userName = "user" + System.nanoTime();
		String friend = "friend" + System.nanoTime();
		login(1, userName);
		RecentChatActivity activity = open(RecentChatActivity.class, new Intent());
		ListView list = activity.findViewById(R.id.list_recent_chat);
		assertEquals(0, count(list));
		// The message is addressed to the lowercase MD5 of the user name, the chat account the
		// logged-in user is reached at.
		ChatDelivery.deliver(friend, MD5.getMd5Str(userName).toLowerCase(), "在吗");
		settle();
		assertEquals(1, count(list));
		// One delivered message gives an unread count of "1" and its text as the row's preview.
		assertEquals("1", text(row(list, 0), R.id.unread_msg_number));
		assertEquals("在吗", text(row(list, 0), R.id.tv_message));
		tapRow(list, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend, chat.getStringExtra("friendName"));
	}
}
