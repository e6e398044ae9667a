package com.torvovo.cloudresume.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.torvovo.cloudresume.AppTest;

/** A push arrives: the message is fetched, notified, stored in push_message and announced with HasMessage. */
public class MyPushIntentServiceTest extends AppTest {

	@Test
	public void pushIsNotifiedAndStored() {
		Application app = RuntimeEnvironment.getApplication();
		MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class).create().get();
		service.onMessage(app, new Intent().putExtra("body", "{\"display_type\":\"custom\",\"body\":{\"custom\":\"id=1\"}}"));
		settle();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(manager).getNotification(0);
		assertEquals("收到||Android开发工程师的职位推荐", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("深圳云端科技有限公司Android开发工程师", n.extras.getString(Notification.EXTRA_TEXT));
		Cursor cursor = DatabaseHelper.getHelper(app).getReadableDatabase()
				.rawQuery("select msgType, pushTime from push_message where pid = ?", new String[] { "1" });
		assertTrue(cursor.moveToFirst());
		assertEquals("2", cursor.getString(0));
		cursor.close();
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "HasMessage".equals(i.getAction())));
	}
}
