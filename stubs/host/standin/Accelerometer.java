/*
 * Stand-in for the phone's accelerometer (Robolectric's phone has no sensors): puts one in the
 * phone before the app looks for it, and moves the phone through Robolectric's sensor shadow.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class Accelerometer {

	/** Puts an accelerometer in the phone, once, and returns it. */
	public static Sensor install() {
		SensorManager manager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
			shadowOf(manager).addSensor(sensor);
		}
		return sensor;
	}

	/** The phone moves with g times gravity (1 is the phone at rest), then the app works for ms. */
	public static void move(float g, long ms) {
		SensorManager manager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(install())
				.setValues(new float[] { g * SensorManager.GRAVITY_EARTH, 0, 0 })
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		Host.run(ms);
	}
}
