/*
 * Checks that ShakeMonitor, fed accelerometer samples through Robolectric's shadow SensorManager,
 * calls its callback once when a sharp x-axis jump follows resting samples, and not on the resting
 * samples alone; the shakes field counts those callback calls.
 */
package com.baidu.hi.blog.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.baidu.hi.blog.BlogTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Shakes told from the accelerometer's samples. */
@RunWith(BlogTestRunner.class)
public class ShakeMonitorTest {

	private int shakes;
	private Sensor accelerometer;

	@Test
	public void aSharpMoveAfterARestingSampleIsAShake() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is registered with the shadow manager before enable(), and sample()
		// sends events through that same sensor.
		shadowOf(sensors).addSensor(accelerometer);
		new ShakeMonitor(context, () -> shakes++).enable();
		sample(sensors, 1f);
		Thread.sleep(150);
		sample(sensors, 1f);
		assertEquals(0, shakes);
		Thread.sleep(150);
		sample(sensors, 100f);
		assertEquals(1, shakes);
	}

	/**
	 * Gravity stays on z at 9.8 and only x varies, so a sample differs from the one before only in
	 * x, as with 1 then 100.
	 */
	private void sample(SensorManager sensors, float x) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0f, 9.8f}).build());
	}
}
