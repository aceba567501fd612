/*
 * Stand-in (host side, not app code): Robolectric's BluetoothAdapter shadow extended so that an
 * LE scan is answered by every stand-in device in range, with its name and address.
 */
package standin;

import android.bluetooth.BluetoothAdapter;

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
		List<Lamp> lamps;
		synchronized (Lamp.inRange) {
			lamps = new ArrayList<Lamp>(Lamp.inRange);
		}
		for (Lamp lamp : lamps) {
			callback.onLeScan(lamp.device, -60, new byte[0]);
		}
		return started;
	}
}
