/*
 * Base class for the city and area pickers. While an instance is alive, it listens for the app's
 * "SelectCityOk" broadcast and finishes when it arrives, so one broadcast closes every open
 * picker.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

public class CityListBaseActivity extends Activity {

	protected BroadcastReceiver selectCityOkReceiver = new BroadcastReceiver() {


		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("SelectCityOk");
		// The receiver is registered here and released in onDestroy, and the two must stay paired.
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
		registerReceiver(selectCityOkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(selectCityOkReceiver);
	}
	
	public void onBackClick(View view) {
		finish();
	}
}
