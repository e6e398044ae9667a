package com.torvovo.cloudresume.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.activity.AllMessagesActivity;
import com.torvovo.cloudresume.activity.MessageDetailActivity;
import com.torvovo.cloudresume.activity.R;

public class PushMessageTest extends AppTest {

	/** umeng hands the app the message whose custom payload names the push id. */
	private void push(int id) {
		MyPushIntentService service = Robolectric.setupService(MyPushIntentService.class);
		service.onMessage(service, new Intent().putExtra("body",
				"{\"display_type\":\"custom\",\"body\":{\"custom\":\"id=" + id + "\"}}"));
		settle();
	}

	private NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushedMessageIsNotifiedStoredListedAndShown() {
		push(1);
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
		AllMessagesActivity list = Robolectric.setupActivity(AllMessagesActivity.class);
		settle();
		ListView listView = (ListView) list.findViewById(R.id.list_message);
		assertEquals(1, listView.getAdapter().getCount());
		shadowOf(listView).performItemClick(0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
		settle();
		assertEquals("收到||Android开发工程师的职位推荐", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("2015-06-21 12:00:49", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
	}

	@Test
	public void eventMessagesAreDroppedWhenSwitchedOff() {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.torvovo.cloudresume.activity_user", 0).edit()
				.putBoolean("receive_events_message", false).commit();
		push(1);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}
}
