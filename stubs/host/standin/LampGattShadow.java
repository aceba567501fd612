/*
 * Stand-in (host side, not app code): Robolectric's BluetoothGatt shadow extended so that the
 * stand-in lamp at the other end answers reads and sees writes and disconnects. As on Android, the
 * answers come later on the Bluetooth stack's own (binder) thread, not inside the app's call.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.HandlerThread;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class LampGattShadow extends ShadowBluetoothGatt {
	@RealObject private BluetoothGatt real;
	private Handler binder;
	private boolean descriptorPending;

	private synchronized Handler binder() {
		if (binder == null) {
			HandlerThread thread = new HandlerThread("binder");
			thread.start();
			binder = new Handler(thread.getLooper());
		}
		return binder;
	}

	private Lamp lamp() {
		return Lamp.find(real.getDevice().getAddress());
	}

	@Implementation
	protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
		return binder().post(() -> {
			Lamp lamp = lamp();
			if (lamp != null && lamp.isConnected() && !lamp.answerLost()) {
				c.setValue(lamp.read(Lamp.id(c)));
				readIncomingCharacteristic(c);
			}
		});
	}

	@Override
	@Implementation
	protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
		return binder().post(() -> {
			Lamp lamp = lamp();
			if (lamp != null && lamp.isConnected() && lamp.refuses(Lamp.id(c))) {
				getGattCallback().onCharacteristicWrite(real, c, BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
			} else if (lamp != null && lamp.isConnected()) {
				lamp.write(Lamp.id(c), c.getValue());
				super.writeCharacteristic(c);
			}
		});
	}

	/** As on Android, a connection takes one descriptor write at a time and refuses another meanwhile. */
	@Override
	@Implementation
	protected synchronized boolean writeDescriptor(BluetoothGattDescriptor d) {
		// Only descriptor writes wait for one another here. On Android, any pending read or write
		// makes the next one return false, while this stub queues reads and characteristic writes
		// freely.
		if (descriptorPending) {
			return false;
		}
		descriptorPending = true;
		return binder().post(() -> {
			Lamp lamp = lamp();
			if (lamp != null && lamp.isConnected()) {
				lamp.subscribe(Lamp.id(d.getCharacteristic()), d.getValue());
			}
			synchronized (this) {
				descriptorPending = false;
			}
			getGattCallback().onDescriptorWrite(real, d, BluetoothGatt.GATT_SUCCESS);
		});
	}

	@Override
	@Implementation
	protected void disconnect() {
		binder().post(() -> {
			Lamp lamp = lamp();
			if (lamp != null) {
				lamp.disconnected();
			}
			super.disconnect();
		});
	}
}
