/*
 * Drives the shake and scan screens through Robolectric's shadow sensors, camera feature and
 * preferences. A test adds the sensors it needs, saves a location when the screen requires one and
 * opens the activity. It then starts the camera preview by calling the surface callbacks and feeds
 * readings: an accelerometer jolt for a shake, compass azimuths for the scans. After each reading
 * the test checks what the screen shows and the job or event ids carried by the intents it starts.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.entity.ActivitiesTemp;
import com.torvovo.cloudresume.entity.JobSao;
import com.torvovo.cloudresume.util.Constants;

/** Shake for a job of a city; the camera scan shows what the phone points at; scans need a saved location and a camera. */
public class ShakeScanTest extends AppTest {

	/**
	 * The app's SensorManager, shadowed. Sensors are added before an activity opens, so the
	 * activity finds them when it registers its listeners.
	 */
	private SensorManager sensors;

	@Before
	public void setUpDevice() {
		sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// Every test starts with a camera present. scansNeedALocationCameraAndType turns it off.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	/**
	 * Creates a sensor of the given type and registers it with the shadowed manager, so listeners
	 * for that type receive the events sent below.
	 */
	private Sensor sensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensors).addSensor(sensor);
		return sensor;
	}

	/**
	 * Writes latitude and longitude as strings into the Constants.Temp preferences, where the scan
	 * screens take the phone's position from. commit makes the values visible before an activity
	 * opens.
	 */
	private static void saveLocation(String latitude, String longitude) {
		app().getSharedPreferences(Constants.Temp, Context.MODE_PRIVATE).edit()
				.putString("latitude", latitude).putString("longitude", longitude).commit();
	}

	@Test
	public void shakeShowsAJobOfTheChosenCity() {
		Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
		// Each sound gets empty MediaInfo so that MediaPlayer can prepare under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo()); // the shake sounds play
		YaoYiYaoActivity shake = open(YaoYiYaoActivity.class, new Intent());
		click(shake.findViewById(R.id.layout_location));
		Intent city = shadowOf(shake).getNextStartedActivity();
		assertEquals(ChangeCityActivity.class.getName(), city.getComponent().getClassName());
		// The city comes back as the result of ChangeCityActivity. The job shown later belongs to
		// 北京市.
		shadowOf(shake).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("city", "北京市"));

		// A reading of 30 on x, against gravity's 9.8 on z, is strong enough to count as a shake.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 0, 9.8f}).build());
		// The main looper is advanced two seconds so the delayed work after a shake runs. settle
		// then lets the job card appear before the popup is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();
		View card = latestPopup();
		assertEquals("销售代表", text(card, R.id.tv_job_name));
		assertEquals("北京智联软件有限公司", text(card, R.id.tv_company_name));
		click(card.findViewById(R.id.layout_yaoyiyao));
		// The card opens job 3, the same job the card displays.
		assertEquals("3", shadowOf(shake).getNextStartedActivity().getStringExtra("jobid"));
	}

	/** Starts the camera preview as Android would once the preview surface exists. */
	private static void startCamera(Activity scan) {
		SurfaceView preview = scan.findViewById(R.id.preciew);
		// Each registered callback gets surfaceCreated and then surfaceChanged, in Android's
		// order, with a 480 by 800 surface.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
			callback.surfaceChanged(preview.getHolder(), 0, 480, 800);
		}
	}

	/**
	 * Sends one orientation reading whose first value is the azimuth in degrees. The other two
	 * values are 0.
	 */
	private void head(Sensor compass, float azimuth) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] {azimuth, 0, 0}).build());
	}

	@Test
	public void headingTowardsAJobOrEventShowsIt() {
		Sensor compass = sensor(Sensor.TYPE_ORIENTATION);
		saveLocation("22.5305", "113.9432"); // 0.01 degrees south and west of job 1 and event 1, north-east is 45
		// distance arrives as the string 2, the same value SaoYiSaoActivity passes.
		ScanWorkActivity work = open(ScanWorkActivity.class, new Intent().putExtra("distance", "2"));
		startCamera(work);
		head(compass, 45);
		assertEquals("Android开发工程师", text(work, R.id.name));
		ScanEventActivity event = open(ScanEventActivity.class, new Intent().putExtra("distance", "2"));
		startCamera(event);
		head(compass, 45);
		assertEquals("云端科技开放日", text(event, R.id.name));
		// The count link opens ScanEventListActivity with the scanned events, and event 1 is its
		// first row.
		click(event.findViewById(R.id.scan_number));
		ScanEventListActivity list = open(ScanEventListActivity.class, shadowOf(event).getNextStartedActivity());
		assertEquals("云端科技开放日", text(row(list.findViewById(R.id.list_dengnilai), 0), R.id.tv_title));

		ScanWorkAndEventActivity scan = open(ScanWorkAndEventActivity.class, new Intent());
		startCamera(scan);
		// At 30 degrees nothing is found, so the company box stays hidden. At 45 degrees it shows
		// job 1 and a count of one.
		head(compass, 30);
		assertEquals(View.GONE, scan.findViewById(R.id.layout_company_message).getVisibility());
		head(compass, 45);
		assertEquals(View.VISIBLE, scan.findViewById(R.id.layout_company_message).getVisibility());
		assertEquals("Android开发工程师", text(scan, R.id.name));
		assertEquals("深圳云端科技有限公司", text(scan, R.id.industry));
		assertEquals("已扫描到1份职位", text(scan, R.id.scan_number));
		click(scan.findViewById(R.id.scan_number));
		// The jobs are passed under jobList as a Bundle holding the list under joblist, the same
		// shape CompanyOfHrActivity reads.
		Bundle jobs = shadowOf(scan).getNextStartedActivity().getBundleExtra("jobList");
		assertEquals("1", ((List<JobSao>) jobs.getSerializable("joblist")).get(0).getJobId());

		// A fresh scan screen is switched to events with onItemClick(1). After that, the same
		// heading of 45 finds event 1 instead of job 1.
		scan = open(ScanWorkAndEventActivity.class, new Intent());
		scan.onItemClick(1);
		settle();
		head(compass, 45);
		assertEquals("云端科技开放日", text(scan, R.id.name));
		click(scan.findViewById(R.id.layout_company_message));
		assertEquals("1", ((ActivitiesTemp) shadowOf(scan).getNextStartedActivity().getSerializableExtra("act")).getId());
	}

	@Test
	@Config(qualifiers = "de")
	public void headingWorksWhereTheDecimalSeparatorIsAComma() {
		// The de qualifier selects a locale whose decimal separator is a comma. Heading 45 must
		// still find job 1 from the same coordinate strings.
		Sensor compass = sensor(Sensor.TYPE_ORIENTATION);
		saveLocation("22.5305", "113.9432");
		ScanWorkActivity work = open(ScanWorkActivity.class, new Intent().putExtra("distance", "2"));
		startCamera(work);
		head(compass, 45);
		assertEquals("Android开发工程师", text(work, R.id.name));
	}

	@Test
	public void scansNeedALocationCameraAndType() {
		// With no saved location, every scan screen toasts and finishes.
		for (Class<? extends Activity> type : new Class[] {ScanWorkActivity.class, ScanEventActivity.class,
				ScanWorkAndEventActivity.class}) {
			Activity scan = open(type, new Intent().putExtra("distance", "2"));
			assertEquals("系统繁忙，请稍后再试！", toast());
			assertTrue(scan.isFinishing());
		}
		saveLocation("22.5305", "113.9432");
		// With a location but no camera, starting the preview toasts instead.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		startCamera(open(ScanWorkAndEventActivity.class, new Intent()));
		assertEquals("摄像头不存在 ", toast());
		// SaoYiSaoActivity refuses to scan until a type is picked. After events is chosen, it
		// starts ScanEventActivity with distance 2.
		SaoYiSaoActivity choose = open(SaoYiSaoActivity.class, new Intent());
		click(choose.findViewById(R.id.iv_saoyisao));
		assertEquals("请先选择扫描类型", toast());
		click(choose.findViewById(R.id.layout_event));
		click(choose.findViewById(R.id.iv_saoyisao));
		Intent next = shadowOf(choose).getNextStartedActivity();
		assertEquals(ScanEventActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("distance"));
	}
}
