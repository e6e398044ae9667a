/*
 * Opens CompanySearchActivity with a company name and checks the listed jobs and the started
 * detail screen, plus the toasts and finishing for no match or an empty name.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

/** Searching jobs by company name (CompanySearchActivity, started with "companyName"). */
public class CompanySearchTest extends AppTest {

	private CompanySearchActivity search(String name) {
		return open(CompanySearchActivity.class, new Intent().putExtra("companyName", name));
	}

	@Test
	public void findsTheCompanysJobs() {
		CompanySearchActivity screen = search("快捷");
		ListView list = screen.findViewById(R.id.list_job);
		assertEquals(2, count(list));
		assertEquals("分拣普工", text(row(list, 1), R.id.job_name));
		assertEquals("深圳快捷物流有限公司", text(row(list, 1), R.id.company_name));
		// Both jobs found belong to the same company, so the partial name "快捷" matched its full
		// name.
		assertEquals("深圳快捷物流有限公司", text(row(list, 2), R.id.company_name));
		tapRow(list, 1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(WorkDetailNewActivity.class.getName(), next.getComponent().getClassName());
		// The job id is passed as the string "4", not as an int extra.
		assertEquals("4", next.getStringExtra("jobid"));
	}

	@Test
	public void noSuchCompanyAndEmptyName() {
		CompanySearchActivity screen = search("不存在的公司");
		assertEquals("没有搜索到相关职位", toast());
		assertEquals(0, count(screen.findViewById(R.id.list_job)));

		// An empty name makes the screen finish right away, before any rows are shown.
		assertTrue(search("").isFinishing());
		// The toast for the empty name is the app's general program_exception text.
		assertEquals(screen.getString(R.string.program_exception), toast());
	}
}
