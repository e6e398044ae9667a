package com.torvovo.cloudresume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.torvovo.cloudresume.util.Constants;

/** requestLocationInfo: one LocationOk broadcast, and the fix kept in the activity_temp preferences. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	private MyApplication app;
	private LocationManager manager;
	private final List<Intent> received = new ArrayList<Intent>();

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (MyApplication) RuntimeEnvironment.getApplication();
		manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter("LocationOk"));
	}

	@Test
	public void fixIsBroadcastAndStored() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(30.25);
		location.setLongitude(120.5);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
		app.requestLocationInfo();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals("30.25", received.get(0).getStringExtra("latitude"));
		assertEquals("120.5", received.get(0).getStringExtra("longitude"));
		assertEquals("120.5", app.getSharedPreferences(Constants.Temp, Context.MODE_PRIVATE).getString("longitude", ""));
	}

	@Test
	public void noProviderGivesZeros() {
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		app.requestLocationInfo();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals("0", received.get(0).getStringExtra("latitude"));
		assertEquals("0", received.get(0).getStringExtra("city"));
		assertEquals("", app.getSharedPreferences(Constants.Temp, Context.MODE_PRIVATE).getString("latitude", ""));
	}
}
