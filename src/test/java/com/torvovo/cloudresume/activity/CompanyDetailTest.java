/*
 * Opens CompanyDetailActivity and switches its tabs. Each tab commits a tagged fragment whose list
 * is read by adapter position, with the header row at position 0. It also checks following through
 * the confirm popup, and the page shown when the "comId" extra is missing.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

/** The company page (CompanyDetailActivity, started with "comId"): its tabs list its jobs and events; following. */
public class CompanyDetailTest extends AppTest {

	private CompanyDetailActivity openCompany(String extra) {
		// The extra's name is a parameter so that one test can use a key the screen does not read.
		return open(CompanyDetailActivity.class, new Intent().putExtra(extra, "1"));
	}

	private ListView tab(CompanyDetailActivity screen, int tab, String tag) {
		click(screen.findViewById(tab));
		// The tab click only schedules its fragment transaction; executing it here lets
		// findFragmentByTag find a fragment that already has a view.
		screen.getSupportFragmentManager().executePendingTransactions();
		settle();
		View body = screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
		// All three tab fragments use the same list id, list_events.
		return body.findViewById(R.id.list_events);
	}

	@Test
	public void tabsListTheCompanysJobsAndEvents() {
		CompanyDetailActivity screen = openCompany("comId");
		assertEquals("深圳云端科技有限公司", text(screen, R.id.tv_company_name));

		ListView others = tab(screen, R.id.tv_other, "workOtherFragment");
		assertEquals(2, count(others));
		// Position 0 is the header row, so the company's two jobs are at positions 1 and 2.
		assertEquals("Android开发工程师", text(row(others, 1), R.id.job_name));
		assertEquals("网页设计师", text(row(others, 2), R.id.job_name));

		ListView jiJieHao = tab(screen, R.id.tv_jijiehao, "workJiJieHaoFragment");
		assertEquals(1, count(jiJieHao));
		assertEquals("电话销售", text(row(jiJieHao, 1), R.id.job_name));

		ListView events = tab(screen, R.id.tv_activity, "workActivityFragment");
		assertEquals("云端科技开放日", text(row(events, 1), R.id.tv_activity_name));
		tapRow(events, 1);
		Intent event = shadowOf(screen).getNextStartedActivity();
		// The event's intent is opened as started, so the detail screen gets exactly the extras
		// the list passed.
		EventDetailActivity detail = open(EventDetailActivity.class, event);
		assertEquals("云端科技开放日", text(detail, R.id.tv_title));
		assertEquals("深圳市南山区科技园", text(detail, R.id.tv_venue));
	}

	@Test
	public void followTheCompany() {
		login(1);
		CompanyDetailActivity screen = openCompany("comId");
		click(screen.findViewById(R.id.tv_company_attention));
		click(latestPopup().findViewById(R.id.tv_positive));
		assertEquals("关注成功", toast());
		// One attention row for company 1 means the confirm button sent exactly one follow
		// request.
		assertEquals(1, store().where("attentions", "comId", 1).size());
	}

	@Test
	public void withoutACompanyTheFailedPageShows() {
		// The screen gets "company" instead of "comId", so it has no company to load and its
		// details view is never shown.
		CompanyDetailActivity screen = openCompany("company");
		assertNull(screen.findViewById(R.id.tv_company_name));
	}
}
