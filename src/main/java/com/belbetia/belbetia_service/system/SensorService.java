/*
 * Android service that listens to the accelerometer and turns strong movements into numbered
 * ShakeEvents. Each onStartCommand looks up the SensorManager and registers a fresh SensorListen,
 * whose ShakeDetector filters readings by g-force and timing before posting. onDestroy unregisters
 * the listener, and shutdown reaches it through stopSelf.
 */
package com.belbetia.belbetia_service.system;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.belbetia.belbetia_service.BaseService;
import com.belbetia.belbetia_service.event.ShakeEvent;

public class SensorService extends BaseService
{
	private SensorManager sensorManager;
	private long lastUpdate;
	private SensorEventListener listen;

	// Constructor
	public SensorService()
	{
		this(SensorService.class.getSimpleName());
	}

	public SensorService(String name)
	{
		log("Constructor");
	}

	//-------------------------------------------------------------------------

	@Override
	public void shutdown()
	{
		log();
		super.shutdown();

		stopSelf();
	}

	//-------------------------------------------------------------------------

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		log("onStartCommand");

		sensorManager = (SensorManager)getApplicationContext().getSystemService(Context.SENSOR_SERVICE);

		setupAccelerometerSensor();
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand again and re-registers the listener.
		return START_STICKY;
	}

	@Override
	public void onCreate()
	{
		log("Started");
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		sensorManager.unregisterListener(listen);

		log("onDestroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		// binding is not supported
		return null;
	}

	//-------------------------------------------------------------------------

	private void setupAccelerometerSensor()
	{
		lastUpdate = System.currentTimeMillis();

		// Dropping the previous listener keeps repeated start commands from stacking
		// registrations. The new listener brings a new ShakeDetector, so the shake count starts
		// again from zero.
		if (listen != null)
		{
			sensorManager.unregisterListener(listen);
		}
		listen = new SensorListen();
		Sensor accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		sensorManager.registerListener(listen, accSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public class SensorListen implements SensorEventListener
	{
		private ShakeDetector shakeDetector = new ShakeDetector();

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}

		@Override
		public void onSensorChanged(SensorEvent event)
		{
			Sensor sensor = event.sensor;
			// Only accelerometer readings reach the detector; other sensor types are ignored.
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				shakeDetector.detectShake(event);
			}
		}

		private class ShakeDetector
		{
			private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
			private static final int SHAKE_SLOP_TIME_MS = 500;
			private static final int SHAKE_COUNT_RESET_TIME_MS = 2000;
			private long shakeTimestamp;
			private int shakeCount;

			// Counts shakes and posts a ShakeEvent with the current count for each detected shake.
			public void detectShake(SensorEvent event)
			{
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				float gX = x / SensorManager.GRAVITY_EARTH;
				float gY = y / SensorManager.GRAVITY_EARTH;
				float gZ = z / SensorManager.GRAVITY_EARTH;

				// gForce will be close to 1 when there is no movement
				float gForce = (float)Math.sqrt(gX * gX + gY * gY + gZ * gZ);

				// Example: readings of (20, 15, 9.81) m/s² give about (2.04, 1.53, 1.0) g and a
				// magnitude of about 2.74, just above the 2.7 threshold.
				if (gForce > SHAKE_THRESHOLD_GRAVITY)
				{
					// shakeTimestamp starts at 0, so the first strong reading passes the slop
					// check and resets the count, giving a count of 1.
					long now = System.currentTimeMillis();

					// ignore shake events too close to each other (SHAKE_SLOP_TIME_MS)
					if (this.shakeTimestamp + SHAKE_SLOP_TIME_MS > now)
					{
						return;
					}

					// reset the shake count after 2 seconds of no shakes
					if (this.shakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now)
					{
						this.shakeCount = 0;
					}

					// The timestamp moves only on counted shakes, so dropped readings do not
					// extend the slop window. Timeline: counted at T, a reading at T+300 is
					// dropped, T+800 counts next, and a reading more than 2000 ms after the last
					// counted one resets the count to 0 before it rises to 1.
					this.shakeTimestamp = now;
					this.shakeCount++;
					log("ShakeDetector::detected %s shake(s)", this.shakeCount);
					// Listeners receive the running count, for example 1, 2, 3 for three shakes
					// spaced between 500 and 2000 ms apart.
					postEvent(new ShakeEvent(this.shakeCount));
				}
			}
		}
	}
}
