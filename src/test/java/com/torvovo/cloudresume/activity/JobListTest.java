/*
 * Checks the job category chooser. JobListActivity lists categories and starts
 * JobListDetailActivity with the category's id as "categoryID". Picking a position there finishes
 * the detail with that position as "result". The list, once given that result, finishes and passes
 * it on to its own caller. The all_jobs button returns 全部 directly, and a detail opened with an
 * empty categoryID closes with the program_exception toast.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

/** The job category chooser: a category, then one of its positions, goes back to the caller. */
public class JobListTest extends AppTest {

	@Test
	public void positionOfACategoryIsReturned() {
		JobListActivity list = open(JobListActivity.class, new Intent());
		GridView services = list.findViewById(R.id.gv_services);
		assertEquals("餐饮", text(row(services, 0), R.id.tv_job));
		tapRow(services, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(JobListDetailActivity.class.getName(), next.getComponent().getClassName());
		// Category 餐饮, at grid position 0, has id "1".
		assertEquals("1", next.getStringExtra("categoryID"));

		JobListDetailActivity detail = open(JobListDetailActivity.class, next);
		GridView positions = detail.findViewById(R.id.gv_job_list);
		// Position 0 of the detail grid is 全部, so the first real position, 服务员, is at position 1.
		assertEquals("全部", text(row(positions, 0), R.id.tv_job));
		tapRow(positions, 1);
		assertTrue(detail.isFinishing());
		Intent picked = shadowOf(detail).getResultIntent();
		assertEquals("服务员", picked.getStringExtra("result"));

		// receiveResult feeds the detail's result intent back to the list as the answer to the
		// intent it started.
		shadowOf(list).receiveResult(next, Activity.RESULT_OK, picked);
		assertTrue(list.isFinishing());
		assertEquals("服务员", shadowOf(list).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void allJobsAndMissingCategory() {
		JobListActivity list = open(JobListActivity.class, new Intent());
		click(list.findViewById(R.id.all_jobs));
		assertEquals("全部", shadowOf(list).getResultIntent().getStringExtra("result"));

		// An empty categoryID, even with a name given, is the missing-category case.
		Intent noCategory = new Intent().putExtra("categoryID", "").putExtra("name", "餐饮");
		noCategory.setClass(list, JobListDetailActivity.class);
		JobListDetailActivity detail = open(JobListDetailActivity.class, noCategory);
		assertTrue(detail.isFinishing());
		assertEquals(detail.getString(R.string.program_exception), toast());
	}
}
