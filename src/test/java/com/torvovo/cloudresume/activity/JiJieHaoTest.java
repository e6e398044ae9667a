/*
 * Robolectric tests of the 集结号 flow, run against the store() rows that AppTest provides. They
 * cover the list's rows and distance text, opening a job's detail, signing up only once, dialing
 * the company for a phone job, and following the company. Each test logs in user 1 first and
 * drives the screens by clicking views and confirming popups. It then checks both the text shown
 * and the rows written to the store.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.Constants;

/** 集结号: the list (JiJieJaoActivity) opens a job's detail (JiJieHaoDetailActivity), where the user signs up. */
public class JiJieHaoTest extends AppTest {

	@Test
	public void listOpensTheJobAndTheUserSignsUp() {
		login(1);
		// Seeds a device position in the Constants.Temp preferences so the list can show
		// distances; from this position row 2 expects 1.68km.
		app().getSharedPreferences(Constants.Temp, Context.MODE_PRIVATE).edit()
				.putString("latitude", "22.5305").putString("longitude", "113.9432").commit();
		// Removing job 5's coordinates leaves one listed job without a position, and row 1 is
		// expected to show an empty distance.
		store().get("jobs", 5).remove("lat");
		store().get("jobs", 5).remove("lng");
		JiJieJaoActivity list = open(JiJieJaoActivity.class, new Intent());
		ListView jobs = list.findViewById(R.id.list_jijiehao);
		assertEquals(2, count(jobs));
		assertEquals("质检员", text(row(jobs, 1), R.id.job_name));
		assertEquals("0人已报名", text(row(jobs, 1), R.id.tv_number));
		assertEquals("", text(row(jobs, 1), R.id.tv_distance));
		assertEquals("1.68km", text(row(jobs, 2), R.id.tv_distance));
		tapRow(jobs, 2);
		Intent next = shadowOf(list).getNextStartedActivity();
		// The job id travels as a String extra under jijiehaoid, and the detail screen is opened
		// with that same Intent.
		assertEquals("6", next.getStringExtra("jijiehaoid"));

		// A collection by another user (uid 2) makes the collected count 1 before user 1 does
		// anything.
		store().insert("collections", new Row().with("jobId", 6).with("uid", 2));
		JiJieHaoDetailActivity detail = open(JiJieHaoDetailActivity.class, next);
		assertEquals("电话销售", text(detail, R.id.tv_job_name));
		assertEquals("已收藏  1", text(detail, R.id.tv_collection_number));
		// The first tap plus the popup's confirm signs up. It gives a toast, turns the button text
		// to 已报名 and writes exactly one applications row for job 6.
		click(detail.findViewById(R.id.tv_application));
		click(latestPopup().findViewById(R.id.tv_positive));
		assertEquals("投递成功", toast());
		assertEquals("已报名", text(detail, R.id.tv_application));
		assertEquals(1, store().where("applications", "jobId", 6).size());

		// A second tap is refused with the already-signed-up toast.
		click(detail.findViewById(R.id.tv_application));
		assertEquals("您已报名过该职位", toast());
	}

	@Test
	public void phoneJobsDialTheCompany() {
		login(1);
		Intent intent = new Intent().putExtra("jijiehaoid", "5");
		JiJieHaoDetailActivity detail = open(JiJieHaoDetailActivity.class, intent);
		// Job 5 is a phone job. Once confirmed, it starts ACTION_CALL with a tel: URI holding the
		// same number shown in the popup title.
		assertEquals("电话联系", text(detail, R.id.tv_application));
		click(detail.findViewById(R.id.tv_application));
		assertEquals("是否确认拨通企业电话：0755-88880003", text(latestPopup(), R.id.tv_title));
		click(latestPopup().findViewById(R.id.tv_positive));
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-88880003", call.getDataString());
	}

	@Test
	public void companyPageShowsTheCompanyAndFollowsIt() {
		login(1);
		JiJieHaoDetailActivity detail = open(JiJieHaoDetailActivity.class, new Intent().putExtra("jijiehaoid", "6"));
		// The company header reveals the company section with its scale, nature and industry.
		click(detail, R.id.layout_header_company);
		assertEquals("规模：20-99人", text(detail, R.id.tv_company_scale));
		assertEquals("性质：民营企业", text(detail, R.id.tv_company_nature));
		assertEquals("行业：互联网", text(detail, R.id.tv_company_industry));
		assertEquals("已关注  0", text(detail, R.id.tv_attention_number));
		click(detail, R.id.tv_company_attention);
		click(latestPopup().findViewById(R.id.tv_positive));
		assertEquals("关注成功", toast());
		assertEquals("已关注", text(detail, R.id.tv_company_attention));
		assertEquals("已关注  1", text(detail, R.id.tv_attention_number));
		// Following writes one attentions row for uid 1 and raises the count from 0 to 1.
		assertEquals(1, store().where("attentions", "uid", 1).size());
	}
}
