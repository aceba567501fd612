/*
 * Stand-in (host side, not app code): the stand-in lamp's GATT link as the phone's Bluetooth stack
 * runs it, answering reads, writes and disconnects on its own (binder) thread after the call has
 * returned, as Android does, instead of inside the app's call while the app holds its locks.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.HandlerThread;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BluetoothGatt.class)
public class BinderGattShadow extends LampGattShadow {
	private Handler binder;

	private synchronized Handler binder() {
		if (binder == null) {
			HandlerThread thread = new HandlerThread("binder");
			thread.start();
			binder = new Handler(thread.getLooper());
		}
		return binder;
	}

	@Override
	@Implementation
	protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
		return binder().post(() -> super.readCharacteristic(c));
	}

	@Override
	@Implementation
	protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
		return binder().post(() -> super.writeCharacteristic(c));
	}

	@Override
	@Implementation
	protected void disconnect() {
		binder().post(super::disconnect);
	}
}
