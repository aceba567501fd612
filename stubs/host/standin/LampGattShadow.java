/*
 * Stand-in (host side, not app code): Robolectric's BluetoothGatt shadow extended so that the
 * stand-in lamp at the other end answers reads and sees writes and disconnects.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class LampGattShadow extends ShadowBluetoothGatt {
	@RealObject private BluetoothGatt real;

	private Lamp lamp() {
		return Lamp.find(real.getDevice().getAddress());
	}

	@Implementation
	protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
		Lamp lamp = lamp();
		if (lamp == null || !lamp.isConnected()) {
			return false;
		}
		c.setValue(lamp.read(Lamp.id(c)));
		return readIncomingCharacteristic(c);
	}

	@Override
	@Implementation
	protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
		Lamp lamp = lamp();
		if (lamp == null || !lamp.isConnected()) {
			return false;
		}
		lamp.write(Lamp.id(c), c.getValue());
		return super.writeCharacteristic(c);
	}

	@Override
	@Implementation
	protected void disconnect() {
		Lamp lamp = lamp();
		if (lamp != null) {
			lamp.disconnected();
		}
		super.disconnect();
	}
}
