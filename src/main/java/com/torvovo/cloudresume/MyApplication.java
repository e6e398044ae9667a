/*
 * Sets up process-wide services and state. onCreate configures the image loader with a disk cache
 * on external storage and a downloader that passes every image URI through HttpUtils_2.toServer,
 * then enables push. requestLocationInfo uses the freshest last-known fix, or else one live update
 * from the network or GPS provider bounded by a timeout, and hands the result to LocationTask.
 * LocationTask reverse-geocodes off the main thread and broadcasts "LocationOk", with "0" in every
 * field when no position was found. The other fields are session values (ids, types, verification
 * codes) that screens set and read through the accessors.
 */
package com.torvovo.cloudresume;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.message.PushAgent;
import com.torvovo.cloudresume.util.Constants;
import com.torvovo.cloudresume.util.HttpUtils_2;

/**
 * 应用：登录状态(用户、企业)、短信验证码、图片加载和定位
 */
public class MyApplication extends Application {

	/**
	 * The wait in milliseconds before a pending single update is abandoned: 30000 ms is 30
	 * seconds.
	 */
	private static final long LOCATION_TIMEOUT = 30000;

	private int userId;
	private int comId;
	private int comType;
	private int accountType;
	private String registerCode;
	private String forgotPasswordCode;
	private String updatePhoneCode;
	private String getBonusCode;

	@Override
	public void onCreate() {
		super.onCreate();
		File cacheDir = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/CloudResume/imagesCache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.imageDownloader(new BaseImageDownloader(this) {
					// 图片也走cloudresume.server设置的服务器
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						return super.getStreamFromNetwork(HttpUtils_2.toServer(imageUri), extra);
					}
				})
				.build();
		ImageLoader.getInstance().init(config);
		PushAgent.getInstance(this).enable();
	}

	/**
	 * 定位一次，完成后发送广播LocationOk(latitude, longitude, city, address；失败为"0")，
	 * 并把经纬度存入activity_temp
	 */
	public void requestLocationInfo() {
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			Location last = null;
			// getProviders(true) lists only enabled providers, and the newest fix by getTime wins.
			// For example, a network fix taken 10 seconds ago beats a GPS fix from 5 minutes ago.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
			if (last != null) {
				// A cached fix ends the call at once, with no live request.
				new LocationTask().execute(last);
				return;
			}
			String provider = null;
			// The network provider is preferred over GPS when both are enabled.
			if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			}
			if (provider == null) {
				// With no enabled provider the task still runs with null, so listeners always get
				// exactly one LocationOk broadcast.
				new LocationTask().execute((Location) null);
				return;
			}
			final Handler handler = new Handler(Looper.getMainLooper());
			// A one-element array lets the anonymous listener and the timeout runnable share one
			// flag. Both run on the main looper, so whichever runs first reports and the other
			// does nothing.
			final boolean[] done = { false };
			final LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (!done[0]) {
						done[0] = true;
						// Cancels the pending timeout so it cannot report a second, failed result.
						handler.removeCallbacksAndMessages(null);
						new LocationTask().execute(location);
					}
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			// Passing the main looper delivers onLocationChanged on the same thread as the
			// handler, so the two never check done at the same time.
			manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!done[0]) {
						done[0] = true;
						// On timeout, the outstanding request is cancelled before failure is
						// reported.
						manager.removeUpdates(listener);
						new LocationTask().execute((Location) null);
					}
				}
			}, LOCATION_TIMEOUT);
		} catch (SecurityException e) {
			e.printStackTrace();
			new LocationTask().execute((Location) null);
		}
	}

	/** 根据定位结果取城市和地址，并发送广播 */
	private class LocationTask extends AsyncTask<Location, Void, String[]> {

		@Override
		protected String[] doInBackground(Location... params) {
			// Only the first argument is read; every call site passes exactly one Location or
			// null.
			Location location = params[0];
			if (location == null) {
				// Four "0" strings mark failure, and onPostExecute tests result[0] against that
				// marker.
				return new String[] { "0", "0", "0", "0" };
			}
			String city = "";
			String address = "";
			try {
				// At most one address is requested. Any geocoding exception leaves city and
				// address empty while the coordinates are still returned.
				List<Address> list = new Geocoder(MyApplication.this).getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					Address a = list.get(0);
					if (a.getLocality() != null) {
						city = a.getLocality();
					}
					if (a.getAddressLine(0) != null) {
						address = a.getAddressLine(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new String[] { String.valueOf(location.getLatitude()),
					String.valueOf(location.getLongitude()), city, address };
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Coordinates are saved only on success, so a failure keeps the previously stored
			// latitude and longitude.
			if (!"0".equals(result[0])) {
				SharedPreferences.Editor editor = getSharedPreferences(Constants.Temp,
						Context.MODE_PRIVATE).edit();
				editor.putString("latitude", result[0]);
				editor.putString("longitude", result[1]);
				editor.commit();
			}
			// The broadcast is sent on success and on failure alike, from the main thread where
			// onPostExecute runs.
			Intent intent = new Intent("LocationOk");
			intent.putExtra("latitude", result[0]);
			intent.putExtra("longitude", result[1]);
			intent.putExtra("city", result[2]);
			intent.putExtra("address", result[3]);
			sendBroadcast(intent);
		}
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getComId() {
		return comId;
	}

	public void setComId(int comId) {
		this.comId = comId;
	}

	public int getComType() {
		return comType;
	}

	public void setComType(int comType) {
		this.comType = comType;
	}

	public int getAccountType() {
		return accountType;
	}

	public String getRegisterCode() {
		return registerCode;
	}

	public void setRegisterCode(String registerCode) {
		this.registerCode = registerCode;
	}

	public String getForgotPasswordCode() {
		return forgotPasswordCode;
	}

	public void setForgotPasswordCode(String forgotPasswordCode) {
		this.forgotPasswordCode = forgotPasswordCode;
	}

	public String getUpdatePhoneCode() {
		return updatePhoneCode;
	}

	public void setUpdatePhoneCode(String updatePhoneCode) {
		this.updatePhoneCode = updatePhoneCode;
	}

	public String getGetBonusCode() {
		return getBonusCode;
	}

	public void setGetBonusCode(String getBonusCode) {
		this.getBonusCode = getBonusCode;
	}
}
