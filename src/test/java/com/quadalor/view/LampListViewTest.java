package com.quadalor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadalor.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.HostApplication;
import standin.Lamp;
import standin.LampAdapterShadow;
import standin.LampGattShadow;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, shadows = { LampAdapterShadow.class, LampGattShadow.class })
public class LampListViewTest {

	@Test
	public void tapConnectsLampAndDisconnectsTheOther() {
		Lamp a = Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		Lamp b = Lamp.add("C4:BE:84:10:00:02", "LoveMe-B");
		MainActivity main = Host.start();
		Host.run(4000);

		Host.tapLamp(main, 0, 1000);
		Lamp first = a.isConnected() ? a : b;
		assertTrue(first.isConnected());
		Host.tapLamp(main, 1, 1000);
		assertFalse(first.isConnected());
		assertEquals(1, (a.isConnected() ? 1 : 0) + (b.isConnected() ? 1 : 0));
	}
}
