package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.server.Store.Row;

/** The user's favourite jobs, followed companies and applications, as the stand-in keeps them. */
public class MyListsTest extends AppTest {

	private void keep(String table, String key, long value) {
		store().insert(table, new Row().with("uid", "1").with(key, value).with("time", "2015-06-21 09:00:00"));
	}

	private static ListAdapter rows(Activity activity) {
		return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list_company)).getAdapter())
				.getWrappedAdapter();
	}

	private static String rowText(Activity activity, int position, int id) {
		ListView list = activity.findViewById(R.id.list_company);
		return ((TextView) rows(activity).getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Long-presses a row (the list's header is position 0) and confirms the delete popup. */
	private void deleteRow(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.list_company);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position + 1, position + 1);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_positive).performClick();
		settle();
	}

	@Test
	public void favouriteJobsAreListedAndDeleted() {
		keep("collections", "jobId", 1);
		keep("collections", "jobId", 3);
		MyCollectionActivity collection = open(MyCollectionActivity.class, new Intent().putExtra("userId", "1"));
		assertEquals(2, rows(collection).getCount());
		assertEquals("销售代表", rowText(collection, 0, R.id.job_name));
		assertEquals("北京智联软件有限公司", rowText(collection, 0, R.id.company_name));
		deleteRow(collection, 0);
		assertEquals("删除收藏成功", toast());
		assertEquals(1, rows(collection).getCount());
		assertEquals("1", store().where("collections", "uid", "1").get(0).text("jobId"));
	}

	@Test
	public void followedCompaniesAreListedAndUnfollowed() {
		keep("attentions", "comId", 1);
		keep("attentions", "comId", 3);
		MyAttentionActivity attention = open(MyAttentionActivity.class, new Intent().putExtra("userId", "1"));
		assertEquals(2, rows(attention).getCount());
		assertEquals("深圳快捷物流有限公司", rowText(attention, 0, R.id.company_name));
		assertEquals("深圳市福田区车公庙", rowText(attention, 0, R.id.address));
		deleteRow(attention, 1);
		assertEquals("删除关注成功", toast());
		assertEquals("3", store().where("attentions", "uid", "1").get(0).text("comId"));
	}

	@Test
	public void applicationsAreListedAndOpened() {
		keep("applications", "jobId", 2);
		MyApplicationActivity applications = open(MyApplicationActivity.class, new Intent().putExtra("userId", "1"));
		assertEquals(1, rows(applications).getCount());
		assertEquals("网页设计师", rowText(applications, 0, R.id.job_name));
		ListView list = applications.findViewById(R.id.list_company);
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(applications).getNextStartedActivity();
		assertEquals(WorkDetailNewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("jobid"));
	}

	@Test
	public void emptyListsAndMissingUserAreTold() {
		MyCollectionActivity collection = open(MyCollectionActivity.class, new Intent().putExtra("userId", "1"));
		assertEquals("亲，无相关记录，请持续关注", toast());
		assertEquals(0, rows(collection).getCount());
		MyAttentionActivity attention = open(MyAttentionActivity.class, new Intent().putExtra("userId", "0"));
		assertEquals(app().getString(R.string.program_exception), toast());
		assertTrue(attention.isFinishing());
	}
}
