/*
 * Drives NearbyActivity, MapActivity and DengNiLaiActivity through Robolectric with the AppTest
 * helpers. Each test checks what the lists show and which intents and results the screens hand on.
 * The nearby tests simulate a GPS position before opening the activity, so the lists are measured
 * from that point. The search popup switches the same ListView from jobs to events. The map test
 * sends touches to the map view itself and reads the result intent that MapActivity sets when the
 * user confirms.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

/** The nearby lists (jobs, events, likes), picking a point on the map, and the 等你来 list with its filter. */
public class NearbyTest extends AppTest {

	/**
	 * The GPS position is simulated before the activity opens, so the location is already in place
	 * when NearbyActivity starts.
	 */
	private NearbyActivity openNearby(double latitude, double longitude) {
		simulateGpsFix(latitude, longitude);
		return open(NearbyActivity.class, new Intent());
	}

	@Test
	public void nearbyListsJobsThenEvents() {
		// The simulated position is where job 1 is listed, so that job's row shows a distance that
		// rounds to 0.00km.
		NearbyActivity nearby = openNearby(22.5405, 113.9532);
		ListView list = nearby.findViewById(R.id.list_nearby);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Job rows start at index 2. Row 1 is not a job: tapping it starts MapActivity instead of
		// a job detail.
		assertEquals("Android开发工程师", text(row(list, 2), R.id.job_name));
		assertEquals("0.00km", text(row(list, 2), R.id.distance));
		assertEquals("网页设计师", text(row(list, 3), R.id.job_name));
		tapRow(list, 1);
		// getNextStartedActivity takes the intent off Robolectric's queue, so each tap is checked
		// before the next tap adds another intent.
		Intent map = shadowOf(nearby).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The latitude travels as a string extra holding the simulated position, not as a double
		// extra.
		assertEquals("22.5405", map.getStringExtra("latitude"));
		tapRow(list, 2);
		assertEquals("1", shadowOf(nearby).getNextStartedActivity().getStringExtra("jobid"));

		// Picking the event entry in the search popup refills the same ListView, so the reference
		// taken above now shows events from index 2 on.
		click(nearby.findViewById(R.id.iv_search));
		click(latestPopup().findViewById(R.id.layout_nearby_activity));
		assertEquals("云端科技开放日", text(row(list, 2), R.id.tv_activity_name));
		assertEquals("创业者交流会", text(row(list, 3), R.id.tv_activity_name));
	}

	@Test
	public void likingAnEventNeedsALogin() {
		NearbyActivity nearby = openNearby(22.5405, 113.9532);
		ListView list = nearby.findViewById(R.id.list_nearby);
		click(nearby.findViewById(R.id.iv_search));
		click(latestPopup().findViewById(R.id.layout_nearby_activity));
		// Without a login, the like button only shows the please_login toast and starts
		// LoginActivity.
		click(row(list, 2).findViewById(R.id.btn_like));
		assertEquals(nearby.getString(R.string.please_login), toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(nearby).getNextStartedActivity().getComponent().getClassName());

		// After logging in as user 1, the same button succeeds. The count goes from 5 to 6 both on
		// the button and in event 1's stored row, which shows that the refused first click added
		// nothing.
		login(1);
		click(row(list, 2).findViewById(R.id.btn_like));
		assertEquals("点赞成功", toast());
		assertEquals("6", text(row(list, 2), R.id.btn_like));
		assertEquals("6", store().get("events", "1").text("praise"));
	}

	@Test
	public void mapTapMovesThePointAndReturnsIt() {
		MapActivity map = open(MapActivity.class, new Intent().putExtra("latitude", "22.5405")
				.putExtra("longitude", "113.9532").putExtra("address", "深圳市南山区科技园"));
		View mapView = map.findViewById(R.id.bmapView);
		assertEquals("深圳市南山区科技园", text(map, R.id.tv_map));
		// A tap at the right edge, half way down, moves the point east, so the shown address
		// changes. btn_location then puts the starting address back.
		tap(mapView, mapView.getWidth(), mapView.getHeight() / 2f);
		assertTrue(!"深圳市南山区科技园".equals(text(map, R.id.tv_map)));
		click(map.findViewById(R.id.btn_location));
		assertEquals("深圳市南山区科技园", text(map, R.id.tv_map));

		// The second tap moves the point again before btn_sure. btn_sure finishes with RESULT_OK
		// and returns the picked point as the string extras lat and lng.
		tap(mapView, mapView.getWidth(), mapView.getHeight() / 2f);
		click(map.findViewById(R.id.btn_sure));
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Intent picked = shadowOf(map).getResultIntent();
		// Because the tap is at half height, the latitude stays at 22.5405 to within 1e-9. The
		// right-edge tap raises the longitude above 113.9532.
		assertEquals(22.5405, Double.parseDouble(picked.getStringExtra("lat")), 1e-9);
		assertTrue(Double.parseDouble(picked.getStringExtra("lng")) > 113.9532);
		assertEquals("深圳市南山区科技园", picked.getStringExtra("address"));
	}

	/**
	 * Sends a press and a release at the same point with one timestamp, so the map's own touch
	 * handling sees a tap with no movement and no hold.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void dengNiLaiListsEventsAndFilters() {
		DengNiLaiActivity dengNiLai = open(DengNiLaiActivity.class, new Intent());
		ListView list = dengNiLai.findViewById(R.id.list_dengnilai);
		assertEquals("智联校园宣讲", text(row(list, 1), R.id.tv_title));
		assertEquals("活动", text(row(list, 1), R.id.tv_label));
		// The unfiltered list counts 3. After the venture entry of the popup is picked, the same
		// ListView counts 1, and its row now carries the venture label.
		assertEquals(3, count(list));
		click(dengNiLai.findViewById(R.id.iv_dengnilai_search));
		click(latestPopup().findViewById(R.id.layout_dengnilai_venture));
		assertEquals("创业者交流会", text(row(list, 1), R.id.tv_title));
		assertEquals("创业", text(row(list, 1), R.id.tv_label));
		assertEquals(1, count(list));
		// openStarted builds RecommendEventActivity from the intent the tapped row started. Its
		// title, organizers and start time belong to the row that was picked.
		tapRow(list, 1);
		RecommendEventActivity event = openStarted(RecommendEventActivity.class, dengNiLai);
		assertEquals("创业者交流会", text(event, R.id.tv_title));
		assertEquals("深圳人才服务中心", text(event, R.id.tv_organizers));
		assertEquals("2015-07-05 09:00:00", text(event, R.id.tv_start_time));
	}
}
