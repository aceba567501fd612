package com.quadalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.support.v4.view.ViewPager;

import com.lorvoro.loveme.R;
import com.quadalor.model.BLEModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensMainWindowWithFiveTabsBoundServiceAndScan() {
		MainActivity main = Host.start();

		assertEquals(5, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(main.findViewById(R.id.barDeviceImg).isSelected());
		assertNotNull(((CustomApplication) main.getApplication()).getBleService());
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()
				.contains(BLEModel.getInstance().mLeScanCallback));
	}
}
