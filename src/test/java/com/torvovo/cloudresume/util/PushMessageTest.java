/*
 * Follows one push from arrival to display. The test starts MyPushIntentService by hand with a
 * message in umeng's shape whose custom payload carries the push id, then reads the posted
 * notification, opens the message list and taps through to the detail screen. The title, company
 * text and time asserted all belong to push 1. A second test turns the user's
 * receive_events_message preference off and shows the same push leaves no notification.
 */
package com.torvovo.cloudresume.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.activity.AllMessagesActivity;
import com.torvovo.cloudresume.activity.MessageDetailActivity;
import com.torvovo.cloudresume.activity.R;

/** A push arrives (MyPushIntentService): the message is fetched, notified, stored, listed and shown. */
public class PushMessageTest extends AppTest {

	/** umeng hands the app the message whose custom payload names the push id. */
	private void push(int id) {
		// setupService creates the service, and onMessage is then called directly with the push
		// intent; settle() lets the work it starts finish before the asserts.
		MyPushIntentService service = Robolectric.setupService(MyPushIntentService.class);
		service.onMessage(service, new Intent().putExtra("body",
				"{\"display_type\":\"custom\",\"body\":{\"custom\":\"id=" + id + "\"}}"));
		settle();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushedMessageIsNotifiedStoredListedAndShown() {
		push(1);
		Notification notification = shadowOf(notifications()).getNotification(0);
		assertEquals("收到||Android开发工程师的职位推荐", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("深圳云端科技有限公司Android开发工程师", notification.extras.getString(Notification.EXTRA_TEXT));
		AllMessagesActivity list = open(AllMessagesActivity.class, new Intent());
		ListView listView = list.findViewById(R.id.list_message);
		assertEquals(1, listView.getAdapter().getCount());
		tapRow(listView, 0);
		// Tapping row 0 only records the next intent, so the detail screen is opened here from
		// that intent.
		MessageDetailActivity activity = open(MessageDetailActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("收到||Android开发工程师的职位推荐", text(activity, R.id.tv_title));
		assertEquals("2015-06-21 12:00:49", text(activity, R.id.tv_time));
	}

	@Test
	public void eventMessagesAreDroppedWhenSwitchedOff() {
		// This switch is in the user preferences, not the company ones, and it is written before
		// the push arrives.
		app().getSharedPreferences("com.torvovo.cloudresume.activity_user", 0).edit()
				.putBoolean("receive_events_message", false).commit();
		push(1);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}
}
