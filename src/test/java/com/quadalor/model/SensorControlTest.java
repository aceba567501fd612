/*
 * Robolectric test of shake control. With the shake switch saved before the app starts and one
 * lamp connected, a reading at rest must send nothing. A reading of 3 g must send exactly one FFA5
 * colour write with one channel at 255.
 */
package com.quadalor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadalor.Utils.SharedPref;
import com.quadalor.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.Accelerometer;
import standin.Host;
import standin.Lamp;
import standin.Restart;

@RunWith(RobolectricTestRunner.class)
public class SensorControlTest {

	@Test
	public void withShakeSwitchSavedOnAShakeSendsAColourToConnectedLamps() {
		Lamp lamp = Lamp.add("C4:BE:84:50:00:01", "LoveMe-A");
		// The sensor must exist before the app starts, or the app finds no accelerometer to listen
		// to.
		Accelerometer.install();
		// Saved by an earlier run; the app reads it when it starts.
		SharedPref.saveShakeSwitch(RuntimeEnvironment.getApplication(), true);
		MainActivity main = Restart.app();
		Host.run(4000);
		Host.tapLamp(main, 0, 2000);

		lamp.clearWrites();
		Accelerometer.move(1f, 500);
		// 1 g is the phone at rest and must not count as a shake.
		assertTrue(lamp.writes().isEmpty());
		Accelerometer.move(3f, 500);
		List<String> writes = lamp.writes();
		assertEquals(1, writes.size());
		// The write is checked only by pattern: three decimal bytes, one of them 255. The colour
		// itself is not fixed by the test.
		assertTrue(writes.get(0), writes.get(0).matches("FFA5 \\[\\d+,\\d+,\\d+\\]") && writes.get(0).contains("255"));
	}
}
