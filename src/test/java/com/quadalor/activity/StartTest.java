/*
 * Robolectric tests of app start-up and of two main windows open side by side, driven through
 * standin.Host.
 */
package com.quadalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lorvoro.loveme.R;
import com.quadalor.model.BLEModel;
import com.quadalor.view.TimingPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensMainWindowWithFiveTabsBoundServiceAndScan() {
		MainActivity main = Host.start();

		// After start the pager holds five pages, the device tab is selected, the application
		// holds a BLE service and BLEModel's scan callback is registered with the adapter.
		assertEquals(5, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(main.findViewById(R.id.barDeviceImg).isSelected());
		assertNotNull(((CustomApplication) main.getApplication()).getBleService());
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()
				.contains(BLEModel.getInstance().mLeScanCallback));
	}

	@Test
	public void twoMainWindowsGetTheirOwnTimingPopupAndClosedUnbindOnceAndStopScanning() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
		Host.run(5000);
		// The timing popup opens on the window it is asked from.
		first.get().findViewById(R.id.timingBtn).performClick();
		second.get().findViewById(R.id.timingBtn).performClick();
		Host.run(500);
		// The shared getInstance must return the popup built on the second window's context, not
		// the first window's.
		assertSame(second.get(), TimingPopupWindow.getInstance(second.get()).getContentView().getContext());
		first.destroy();
		// Android refuses to unbind a connection that is no longer bound.
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
		second.destroy();
		Host.run(100_000);
		// Exactly one connection ends up unbound after both windows close.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		// A zero next-task time means nothing is left on the main looper, so no scan or retry is
		// still scheduled.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
