/*
 * Seeds one unread push message straight into the push_message table, logs in, and follows the
 * message through MainActivity's News tab: the unread badge, the list row, the detail screen and
 * deletion from the long-press popup. receiveStatus reads the row back after each step, so the
 * database proves that opening marks the message read and that deleting removes it.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.util.DatabaseHelper;

/** The News tab of MainActivity lists the stored push messages: the badge, opening one, deleting one. */
public class NewsTest extends AppTest {

	private SQLiteDatabase db() {
		return DatabaseHelper.getHelper(app()).getWritableDatabase();
	}

	/**
	 * Returns null when no row has that id. This is how the test tells a deleted message apart
	 * from one that is merely read.
	 */
	private String receiveStatus(String id) {
		Cursor cursor = db().rawQuery("select receiveStatus from push_message where _id = ?", new String[] { id });
		String status = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return status;
	}

	@Test
	public void unreadInterviewIsBadgedOpenedAndDeleted() {
		ContentValues values = new ContentValues();
		values.put("msgType", "1");
		values.put("msgTitile", "面试邀请");
		values.put("msgContent", "明天上午十点来面试");
		values.put("receiveStatus", "0");
		// insert returns the new row id as a long. Appending "" gives the string form that the mid
		// extra and the query both use.
		String id = db().insert("push_message", null, values) + "";
		login(1);

		MainActivity main = open(MainActivity.class, new Intent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_message_tips).getVisibility());
		click(main, R.id.layout_news);
		ListView list = main.findViewById(R.id.list_message);
		View row = row(list, 0);
		assertEquals("面试", text(row, R.id.tv_lable));
		assertEquals("面试邀请", text(row, R.id.tv_title));

		tapRow(list, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("mid"));
		// Opening the row is enough to change receiveStatus from 0 to 1 in the table.
		assertEquals("1", receiveStatus(id));

		// The long click is fired through the list's own listener at position 0. The confirm
		// button is then pressed on NewsFragment's static deleteView popup.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		NewsFragment.deleteView.getContentView().findViewById(R.id.tv_positive).performClick();
		settle();
		assertNull(receiveStatus(id));
	}
}
