/*
 * Stand-in (host side, not app code): Robolectric's BluetoothAdapter shadow extended so that an
 * LE scan is answered by every stand-in device in range, with its name and address.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

@Implements(BluetoothAdapter.class)
public class LampAdapterShadow extends ShadowBluetoothAdapter {

	@Override
	@Implementation
	protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
		boolean started = super.startLeScan(callback);
		// The devices' advertisements arrive a moment later, while the scan runs.
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			List<Lamp> lamps;
			synchronized (Lamp.inRange) {
				lamps = new ArrayList<Lamp>(Lamp.inRange);
			}
			for (Lamp lamp : lamps) {
				if (getLeScanCallbacks().contains(callback)) {
					// Each device answers only once, with RSSI -60 and an empty scan record, where
					// Android keeps repeating advertisements and passes their bytes.
					callback.onLeScan(lamp.device, -60, new byte[0]);
				}
			}
		}, 100);
		return started;
	}
}
