/*
 * Opens RecommendActivity for one user after a simulated GPS position and checks either the
 * recommended jobs or the refusal toast.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

/** "为我推荐" (RecommendActivity, started with "userId"): jobs of the desired position once the user is located. */
public class RecommendTest extends AppTest {

	/**
	 * The position is simulated before the open, so distances can be measured from it. userId goes
	 * in as an int extra.
	 */
	private RecommendActivity openFor(int userId) {
		simulateGpsFix(22.54, 113.95);
		return open(RecommendActivity.class, new Intent().putExtra("userId", userId));
	}

	@Test
	public void listsJobsOfTheDesiredPosition() {
		ListView list = openFor(1).findViewById(R.id.list_recommend);
		assertEquals(1, count(list));
		assertEquals("软件工程师", text(row(list, 1), R.id.job_name));
		assertTrue(text(row(list, 1), R.id.distance).endsWith("km"));
	}

	@Test
	public void noDesiredPosition() {
		// User 3 has no desired position, so the screen only shows the toast.
		openFor(3);
		assertEquals("你还未填写期望从事职位，请先完善简历信息", toast());
	}
}
