/*
 * Fills the collections, attentions and applications tables for user 1 with keep, opens the
 * matching list screen with userId "1", and checks the rows. One row is deleted through a
 * long-press and its confirm popup. The order checks show that the row kept second is listed
 * first. An empty list shows the no-records toast, and userId "0" closes the screen with
 * program_exception.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.server.Store.Row;

/** The user's favourite jobs, followed companies and applications, as the stand-in keeps them. */
public class MyListsTest extends AppTest {

	/**
	 * Inserts a row for uid "1" that holds the key and a fixed time; uid is stored as a string
	 * here, while the id is a number.
	 */
	private void keep(String table, String key, long value) {
		store().insert(table, new Row().with("uid", "1").with(key, value).with("time", "2015-06-21 09:00:00"));
	}

	/** Long-presses a row (the list's header is position 0) and confirms the delete popup. */
	private void deleteRow(ListView list, int position) {
		// The long-click listener is called directly, with no row view and with the position also
		// given as the item id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		click(latestPopup().findViewById(R.id.tv_positive));
	}

	@Test
	public void favouriteJobsAreListedAndDeleted() {
		keep("collections", "jobId", 1);
		keep("collections", "jobId", 3);
		ListView list = open(MyCollectionActivity.class, new Intent().putExtra("userId", "1")).findViewById(R.id.list_company);
		assertEquals(2, count(list));
		assertEquals("销售代表", text(row(list, 1), R.id.job_name));
		assertEquals("北京智联软件有限公司", text(row(list, 1), R.id.company_name));
		// Row 1 is 销售代表, job 3, the row kept second, so the job left behind is 1.
		deleteRow(list, 1);
		assertEquals("删除收藏成功", toast());
		assertEquals(1, count(list));
		assertEquals("1", store().where("collections", "uid", "1").get(0).text("jobId"));
	}

	@Test
	public void followedCompaniesAreListedAndUnfollowed() {
		keep("attentions", "comId", 1);
		keep("attentions", "comId", 3);
		ListView list = open(MyAttentionActivity.class, new Intent().putExtra("userId", "1")).findViewById(R.id.list_company);
		assertEquals(2, count(list));
		assertEquals("深圳快捷物流有限公司", text(row(list, 1), R.id.company_name));
		assertEquals("深圳市福田区车公庙", text(row(list, 1), R.id.address));
		// Row 2 is company 1, kept first, so after it is unfollowed the remaining row is company
		// 3.
		deleteRow(list, 2);
		assertEquals("删除关注成功", toast());
		assertEquals("3", store().where("attentions", "uid", "1").get(0).text("comId"));
	}

	@Test
	public void applicationsAreListedAndOpened() {
		keep("applications", "jobId", 2);
		MyApplicationActivity applications = open(MyApplicationActivity.class, new Intent().putExtra("userId", "1"));
		ListView list = applications.findViewById(R.id.list_company);
		assertEquals(1, count(list));
		assertEquals("网页设计师", text(row(list, 1), R.id.job_name));
		// Tapping an application opens the job detail with its id as the "jobid" string, here "2".
		tapRow(list, 1);
		Intent detail = shadowOf(applications).getNextStartedActivity();
		assertEquals(WorkDetailNewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("jobid"));
	}

	@Test
	public void emptyListsAndMissingUserAreTold() {
		MyCollectionActivity collection = open(MyCollectionActivity.class, new Intent().putExtra("userId", "1"));
		assertEquals("亲，无相关记录，请持续关注", toast());
		assertEquals(0, count(collection.findViewById(R.id.list_company)));
		// With userId "0" the screen shows program_exception and finishes instead of listing
		// anything.
		MyAttentionActivity attention = open(MyAttentionActivity.class, new Intent().putExtra("userId", "0"));
		assertEquals(app().getString(R.string.program_exception), toast());
		assertTrue(attention.isFinishing());
	}
}
