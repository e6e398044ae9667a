/*
 * Listens for the app's "LocationOk" broadcast with both the GPS and passive providers turned off,
 * then checks the single broadcast it gets and the Temp preferences.
 */
package com.torvovo.cloudresume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.torvovo.cloudresume.util.Constants;

/** requestLocationInfo without a location: one LocationOk broadcast of zeros, and no fix kept (a fix: RecommendTest). */
public class MyApplicationTest extends AppTest {

	@Test
	public void noProviderGivesZeros() {
		List<Intent> received = new ArrayList<Intent>();
		// The receiver is registered before the request so the broadcast cannot go out unheard.
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter("LocationOk"));
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		app().requestLocationInfo();
		// The broadcast is delivered through the main looper, so it only reaches the list after
		// settle.
		settle();
		assertEquals(1, received.size());
		assertEquals("0", received.get(0).getStringExtra("latitude"));
		assertEquals("0", received.get(0).getStringExtra("city"));
		// An empty default means no "latitude" key was ever written, so the zeros went only into
		// the broadcast.
		assertEquals("", app().getSharedPreferences(Constants.Temp, Context.MODE_PRIVATE).getString("latitude", ""));
	}
}
