/*
 * Turns accelerometer readings into shake callbacks. start registers for the accelerometer at game
 * rate, and each reading is turned into a total acceleration in multiples of g. A reading above
 * the threshold fires onShake, at most once per interval. The owner must call stop to end the
 * readings.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：加速度超过阈值时回调onShake(主线程)
 */
public class ShakeListener implements SensorEventListener {

	// 加速度阈值(重力加速度的倍数)
	private static final float SHAKE_THRESHOLD = 2.0f;
	// 两次摇动的最小间隔(毫秒)
	private static final long SHAKE_INTERVAL = 1000;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	/**
	 * True only after a successful registration, so a missing sensor or a failed registration lets
	 * a later start try again.
	 */
	private boolean started;
	/**
	 * Time of the last reported shake. Starting at 0 lets the first strong reading fire.
	 */
	private long lastShakeTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/** 开始监听(已开始时不重复注册) */
	public void start() {
		if (started) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/** 停止监听 */
	public void stop() {
		sensorManager.unregisterListener(this);
		started = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		// At rest the phone reads about 1 g from gravity alone. Example: readings of 15, 10 and 5
		// m/s² give about 1.9 g, which does not fire.
		double gForce = Math.sqrt(x * x + y * y + z * z);
		long now = System.currentTimeMillis();
		if (gForce > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
			lastShakeTime = now;
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** 摇一摇回调 */
	public interface OnShakeListener {
		void onShake();
	}
}
