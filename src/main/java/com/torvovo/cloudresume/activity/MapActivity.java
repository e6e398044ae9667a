/*
 * Lets the user move a point by tapping a static map picture, then looks up an address for it and
 * returns it. latitude and longitude keep the starting point from the intent, while chosenLat and
 * chosenLng follow the taps. Every change goes through showPoint, which relabels the page and
 * reloads the picture. The location button goes back to the start, and the confirm button runs a
 * Geocoder lookup off the main thread before finishing with the result.
 */
package com.torvovo.cloudresume.activity;

import java.util.List;
import java.util.Locale;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Picks a point for the nearby lists. No map SDK is available, so the map area shows the static map image of the
 * chosen point; a tap moves the point by the tapped offset from the centre of the image.
 * In: String extras latitude, longitude, address. Out: RESULT_OK with String extras lat, lng, address.
 */
public class MapActivity extends BaseActivity implements OnClickListener, OnTouchListener {

	/** Width of the static map image in map pixels (width=300 in its URL) and its zoom level (zoom=14). */
	private static final int MAP_WIDTH = 300;
	private static final int MAP_ZOOM = 14;

	private ImageView bmapView;
	private Button btn_location, btn_sure;
	private TextView tv_map;

	private double latitude, longitude;
	/**
	 * The point now shown. It starts equal to latitude and longitude and moves with each tap.
	 */
	private double chosenLat, chosenLng;
	private String address;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mapOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		Intent intent = getIntent();
		latitude = parse(intent.getStringExtra("latitude"));
		longitude = parse(intent.getStringExtra("longitude"));
		address = intent.getStringExtra("address");
		chosenLat = latitude;
		chosenLng = longitude;

		mapOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_720_300)
				.showImageForEmptyUri(R.drawable.image_loading_720_300)
				.showImageOnFail(R.drawable.image_loading_720_300)
				.cacheInMemory(false).cacheOnDisk(true).build();

		bmapView = (ImageView) findViewById(R.id.bmapView);
		bmapView.setOnTouchListener(this);
		btn_location = (Button) findViewById(R.id.btn_location);
		btn_location.setOnClickListener(this);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		tv_map = (TextView) findViewById(R.id.tv_map);
		showPoint();
	}

	/**
	 * Returns 0 for a null or non-numeric extra, since both the NullPointerException and the
	 * NumberFormatException from parseDouble are caught.
	 */
	private static double parse(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

	private void showPoint() {
		// The passed-in address is shown only while the point is still the starting one. After any
		// tap the label switches to the coordinates with six decimals.
		if (chosenLat == latitude && chosenLng == longitude && address != null) {
			tv_map.setText(address);
		} else {
			tv_map.setText(String.format(Locale.US, "%.6f, %.6f", chosenLat, chosenLng));
		}
		// The marker is given as longitude then latitude. Disk caching lets a point shown before
		// reuse its stored picture.
		imageLoader.displayImage("http://api.map.baidu.com/staticimage?width=300&height=200&zoom=14&scale=2&markers="
				+ chosenLng + "," + chosenLat, bmapView, mapOptions);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only lifting the finger moves the point, so one tap moves it once. A view of zero width
		// is skipped, because it would make the division below meaningless.
		if (event.getAction() == MotionEvent.ACTION_UP && v.getWidth() > 0) {
			// Degrees of longitude per map pixel at this zoom (256-pixel tiles), scaled to the view's width.
			double degreesPerPixel = 360.0 / (256 << MAP_ZOOM) * MAP_WIDTH / v.getWidth();
			// Example: for a 600-pixel-wide view, degreesPerPixel is 360 / 4194304 * 300 / 600,
			// about 0.0000429. A tap 100 pixels right of centre then adds about 0.0043 degrees of
			// longitude.
			double dx = event.getX() - v.getWidth() / 2.0;
			double dy = event.getY() - v.getHeight() / 2.0;
			chosenLng += dx * degreesPerPixel;
			// Screen y grows downward, so a tap below the centre lowers the latitude. The step is
			// scaled by the cosine of the current latitude.
			chosenLat -= dy * degreesPerPixel * Math.cos(Math.toRadians(chosenLat));
			showPoint();
		}
		// Returning true consumes the down event as well, which is needed for this view to receive
		// the ACTION_UP that moves the point.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_location:
			// Going back to the start also brings back the passed-in address as the label.
			chosenLat = latitude;
			chosenLng = longitude;
			showPoint();
			break;
		case R.id.btn_sure:
			new AddressAsyncTask().execute();
			break;
		}
	}

	/**
	 * Looks up an address for the chosen point on a background thread, then returns the point to
	 * the caller.
	 */
	private class AddressAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				List<Address> list = new Geocoder(MapActivity.this, Locale.CHINA).getFromLocation(chosenLat, chosenLng, 1);
				// Takes the first line of the single best match. With no match, no address lines
				// or a Geocoder exception, it falls back to the address that came in.
				if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
					return list.get(0).getAddressLine(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return address;
		}

		@Override
		protected void onPostExecute(String result) {
			Intent data = new Intent();
			// The coordinates go back as strings, in the same form as the string extras this page
			// reads.
			data.putExtra("lat", String.valueOf(chosenLat));
			data.putExtra("lng", String.valueOf(chosenLng));
			data.putExtra("address", result);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
