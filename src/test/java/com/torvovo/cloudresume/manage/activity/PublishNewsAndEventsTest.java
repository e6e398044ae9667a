/*
 * Publishes news and events as company 1 and reads them back. Each form's fields are typed, the
 * row is found by its title, and the company's news or event list is opened to check the second
 * row's label. A third case shows that publishing without a company login sends the user to the
 * login screen, and that a title is required once logged in.
 */
package com.torvovo.cloudresume.manage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.server.Store.Row;

public class PublishNewsAndEventsTest extends AppTest {

	@Test
	public void publishedNewsIsStored() {
		loginCompany(1);
		PublishNewsActivity activity = open(PublishNewsActivity.class, new Intent());
		type(activity, R.id.et_title, "公司乔迁新址");
		type(activity, R.id.tv_content1, "欢迎新老朋友来访");
		type(activity, R.id.tv_address, "广东省深圳市");
		type(activity, R.id.tv_label, "写字楼");
		click(activity, R.id.btn_publish);
		assertEquals("发布成功", toast());
		assertTrue(activity.isFinishing());
		Row news = store().find("news", "title", "公司乔迁新址");
		// No comId extra was passed, so the stored comId comes from the logged-in company.
		assertEquals("1", news.text("comId"));
		assertEquals("写字楼", news.text("label"));
		MoreCompanyNewsActivity more = open(MoreCompanyNewsActivity.class, new Intent());
		ListView list = more.findViewById(R.id.list_more_news);
		// The second row's label view reads 审核通过. Tapping row 0 starts nothing, as the null next
		// intent shows.
		assertEquals("审核通过", text(row(list, 1), R.id.tv_label));
		tapRow(list, 0);
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void publishedEventIsStored() {
		loginCompany(1);
		PublishEventsActivity activity = open(PublishEventsActivity.class, new Intent());
		type(activity, R.id.et_title, "夏季招聘会");
		type(activity, R.id.et_organizers, "云端科技");
		type(activity, R.id.tv_label, "展览");
		type(activity, R.id.tv_start, "2030-7-1");
		type(activity, R.id.tv_end, "2030-7-2");
		type(activity, R.id.tv_address, "广东省深圳市");
		type(activity, R.id.et_detail_address, "会展中心");
		type(activity, R.id.et_contact_phone, "0755-88880001");
		type(activity, R.id.tv_wait, "加入等你来");
		type(activity, R.id.tv_content1, "现场面试");
		click(activity, R.id.btn_publish);
		assertEquals("发布成功", toast());
		Row event = store().find("events", "title", "夏季招聘会");
		// The place joins the region and the detail address, and the wait choice 加入等你来 is stored
		// in send as dengnilai.
		assertEquals("广东省深圳市会展中心", event.text("activitiesPlace"));
		assertEquals("dengnilai", event.text("send"));
		// holdTime keeps the start date as typed, without zero padding.
		assertEquals("2030-7-1", event.text("holdTime"));
		ListView list = open(MoreCompanyActiviesActivity.class, new Intent()).findViewById(R.id.list_more_news);
		assertEquals("审核通过", text(row(list, 1), R.id.tv_label));
	}

	@Test
	public void publishingNeedsALoginAndATitle() {
		PublishNewsActivity activity = open(PublishNewsActivity.class, new Intent());
		click(activity, R.id.btn_publish);
		// The expected text comes from the please_login resource, so this check follows any change
		// to its wording.
		assertEquals(activity.getString(R.string.please_login), toast());
		assertEquals(CompanyLoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The same form is reused after logging in, so the login is checked when publish is
		// tapped, not when the form opened.
		loginCompany(1);
		click(activity, R.id.btn_publish);
		assertEquals("请填写动态标题", toast());
	}
}
