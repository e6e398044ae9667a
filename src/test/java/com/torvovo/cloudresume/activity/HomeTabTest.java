/*
 * Shows HomeFragmentInfo and simulates the first location fix by broadcasting "LocationOk" with
 * latitude, longitude and city as strings, then waits for the loads to settle. The tests then read
 * the 集结号 list and the job list: row order, names and a "km" distance. They also check a welfare
 * filter that cuts the four jobs to one, and a failed fix of "0" values that leaves the location
 * and the distances blank.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

/** The home tab (HomeFragmentInfo): 集结号 and more jobs near the first location fix, and a job opened from the list. */
public class HomeTabTest extends AppTest {

	/**
	 * Root view of the fragment shown by openAt; every test calls openAt before reading it.
	 */
	private View home;

	/** The tab as MainActivity shows it, with the fix MyApplication broadcasts. */
	private void openAt(String lat, String lng, String city) {
		home = showFragment(new HomeFragmentInfo());
		app().sendBroadcast(new Intent("LocationOk").putExtra("latitude", lat).putExtra("longitude", lng)
				.putExtra("city", city));
		// settle runs the work the broadcast started, so the lists are filled before anything is
		// asserted.
		settle();
	}

	@Test
	public void listsJobsNearestFirstAndOpensOne() {
		openAt("22.54", "113.95", "深圳");
		assertEquals("深圳", text(home, R.id.tv_location));

		ListView jiJieHao = home.findViewById(R.id.list_jijiehao);
		assertEquals("电话销售", text(row(jiJieHao, 1), R.id.job_name));
		assertEquals("质检员", text(row(jiJieHao, 2), R.id.job_name));

		ListView jobs = home.findViewById(R.id.list_job);
		View first = row(jobs, 1);
		assertEquals("Android开发工程师", text(first, R.id.job_name));
		assertEquals("深圳云端科技有限公司", text(first, R.id.company_name));
		assertTrue(text(first, R.id.distance).endsWith("km"));

		tapRow(jobs, 1);
		Intent next = shadowOf((Activity) home.getContext()).getNextStartedActivity();
		assertEquals(WorkDetailNewActivity.class.getName(), next.getComponent().getClassName());
		// The job id travels as the string extra "jobid"; it is "1" for the first listed job.
		assertEquals("1", next.getStringExtra("jobid"));
	}

	@Test
	public void welfareFilterReloadsTheJobs() {
		openAt("22.54", "113.95", "深圳");
		ListView jobs = home.findViewById(R.id.list_job);
		assertEquals(4, count(jobs));
		click(home.findViewById(R.id.rl_job_welfare));
		// Row 1 of the welfare popup is 包吃; choosing it reloads the same ListView, which then
		// holds only 分拣普工.
		tapRow((ListView) latestPopup().findViewById(R.id.lv_popmenu), 1);
		assertEquals("包吃", text(home, R.id.tv_job_welfare));
		assertEquals(1, count(jobs));
		assertEquals("分拣普工", text(row(jobs, 1), R.id.job_name));
	}

	@Test
	public void failedFixListsWithoutDistances() {
		// All three values are "0", the failed-fix case, so no city is shown and the 集结号 rows
		// carry no distance.
		openAt("0", "0", "0");
		assertEquals("", text(home, R.id.tv_location));
		ListView jiJieHao = home.findViewById(R.id.list_jijiehao);
		assertEquals("", text(row(jiJieHao, 1), R.id.tv_distance));
	}
}
