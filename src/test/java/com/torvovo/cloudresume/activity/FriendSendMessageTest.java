/*
 * Sends a message from FriendSendMessageActivity to the user named by "sendName". An empty send is
 * refused; a typed message is sent, the screen finishes, and the newest pushMessages row for that
 * recipient holds the text.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.server.Store.Row;

public class FriendSendMessageTest extends AppTest {

	@Test
	public void messageIsSentToTheUser() {
		FriendSendMessageActivity activity = open(FriendSendMessageActivity.class,
				new Intent().putExtra("userId", 1).putExtra("sendName", "13800000002"));
		click(activity, R.id.btn_send);
		assertEquals("您还什么都没有和Ta说哦", toast());
		type(activity, R.id.et_message, "周末有空吗");
		// 周末有空吗 has 5 characters, counted against a limit of 100.
		assertEquals("5/100", text(activity, R.id.tv_message_length));
		click(activity, R.id.btn_send);
		assertEquals("消息发送成功", toast());
		assertTrue(activity.isFinishing());
		// The last matching row is checked, so older messages to the same recipient do not affect
		// the result.
		List<Row> messages = store().where("pushMessages", "msgTo", "13800000002");
		assertEquals("周末有空吗", messages.get(messages.size() - 1).text("msgContent"));
	}
}
