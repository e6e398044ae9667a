package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.torvovo.cloudresume.AppTest;

/** "为我推荐" (RecommendActivity, started with "userId"): jobs of the desired position once the user is located. */
public class RecommendTest extends AppTest {

	@Before
	public void locate() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(113.95);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
	}

	private RecommendActivity open(int userId) {
		Intent intent = new Intent().putExtra("userId", userId);
		RecommendActivity screen = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
		settle();
		return screen;
	}

	@Test
	public void listsJobsOfTheDesiredPosition() {
		ListView list = open(1).findViewById(R.id.list_recommend);
		assertEquals(1, count(list));
		assertEquals("软件工程师", text(row(list, 1), R.id.job_name));
		assertTrue(text(row(list, 1), R.id.distance).endsWith("km"));
	}

	@Test
	public void noDesiredPosition() {
		open(3);
		assertEquals("你还未填写期望从事职位，请先完善简历信息", toast());
	}
}
