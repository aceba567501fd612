/*
 * Bound service that owns BLE GATT connections keyed by device address. initialize must succeed
 * before scanning or connecting, since it obtains the BluetoothManager and adapter the other
 * methods use; scan and GATT callbacks go to the BLEModel singleton, not to this class. connect
 * records each new gatt in two maps: mBluetoothGatts holds the connections that read, write,
 * disconnect and close look up, while mJustSaveGatts keeps the latest gatt per address so
 * closeAllDevice, run on unbind, can close them all. Public methods synchronize on the service,
 * and each map access also locks the map itself.
 */
package com.quadalor.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quadalor.Utils.LogUtils;
import com.quadalor.model.BLEModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothLeService extends Service {
	private final static String TAG = BluetoothLeService.class.getSimpleName();

	/**
	 * Active connections; connect replaces entries, close and closeAllDevice remove them.
	 */
	private final Map<String, BluetoothGatt> mBluetoothGatts = new HashMap<String, BluetoothGatt>();

	/**
	 * Entries are only overwritten by a later connect to the same address; nothing here removes
	 * them.
	 */
	private final Map<String, BluetoothGatt> mJustSaveGatts = new HashMap<String, BluetoothGatt>();

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.i(TAG, "onBind");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtils.i(TAG, "onUnbind");
		// Android calls onUnbind once every client has unbound, so all gatts are closed when the
		// last client leaves.
		closeAllDevice();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		LogUtils.i(TAG, "onDestroy");
		// Ends the whole app process, not just this service.
		android.os.Process.killProcess(android.os.Process.myPid());

		super.onDestroy();
	}

	public synchronized boolean adapterEnabled() {
		if (mBluetoothAdapter == null) {
			return false;
		} else {
			return mBluetoothAdapter.isEnabled();
		}
	}

	public synchronized boolean initialize() {

		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				LogUtils.i(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		// The adapter is re-read on every call even when the manager is already cached.
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			LogUtils.i(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	public synchronized void scanLeDevice(final boolean enable) {
		if (enable) {
			// Uses the adapter without a null check, so initialize must have returned true first.
			mBluetoothAdapter.startLeScan(BLEModel.getInstance().mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(BLEModel.getInstance().mLeScanCallback);
		}
	}

	public synchronized boolean connect(String address) {

		boolean result = false;
		if ((mBluetoothAdapter == null) || (address == null)) {
			LogUtils.i(TAG, "BluetoothAdapter not initialized or unspecified address.");
		} else {
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

			if (device == null) {
				LogUtils.i(TAG, "Device not found.  Unable to connect.");
			} else {

				// autoConnect false asks for a direct connection attempt; connection events arrive
				// in BLEModel's gatt callback.
				BluetoothGatt gatt = device.connectGatt(this, false, BLEModel.getInstance().mGattCallback);
				if (gatt == null) {
					LogUtils.i(TAG, "gatt not found.  Unable to connect.");
					// A failed connectGatt also drops any earlier gatt stored for this address
					// from the active map.
					synchronized (mBluetoothGatts) {
						mBluetoothGatts.remove(address);
					}
				} else {
					BluetoothGatt old;
					synchronized (mBluetoothGatts) {
						// A later connect to the same address replaces the stored entry, and the
						// gatt it replaces is closed.
						old = mBluetoothGatts.put(address, gatt);
					}
					if (old != null && old != gatt) {
						old.close();
					}

					synchronized (mJustSaveGatts) {
						mJustSaveGatts.put(address, gatt);
					}

					result = true;
				}
			}
		}
		return result;
	}

	public synchronized void disconnect(String address) {
		BluetoothGatt gatt = null;
		synchronized (mBluetoothGatts) {
			gatt = mBluetoothGatts.get(address);
		}
		if (gatt != null) {
			// Only disconnects; the entry stays in the map until close or closeAllDevice removes
			// it.
			gatt.disconnect();
		}

	}

	public synchronized void close(String address) {
		BluetoothGatt gatt = null;
		synchronized (mBluetoothGatts) {
			gatt = mBluetoothGatts.get(address);
		}
		if (gatt != null) {
			gatt.close();

			synchronized (mBluetoothGatts) {
				mBluetoothGatts.remove(address);
			}
		}

	}

	// Closes every gatt ever connected, then forgets the active connections.
	public synchronized void closeAllDevice() {
		List<String> addressList = new ArrayList<String>();

		synchronized (mJustSaveGatts) {

			// Addresses are copied first so the map lock is not held while each gatt is closed.
			Set<String> allAddresses = mJustSaveGatts.keySet();
			for (String addr : allAddresses) {
				addressList.add(addr);
			}
		}

		for (int i = 0; i < addressList.size(); i++) {
			BluetoothGatt gatt;
			synchronized (mJustSaveGatts) {
				gatt = mJustSaveGatts.get(addressList.get(i));
			}
			if (gatt != null) {
				// A close that throws is printed and the loop goes on with the next address.
				try {
					gatt.close();

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}

		synchronized (mBluetoothGatts) {
			mBluetoothGatts.clear();
		}
	}

	public synchronized void readCharacteristic(String address, BluetoothGattCharacteristic characteristic) {
		BluetoothGatt gatt = null;
		synchronized (mBluetoothGatts) {
			gatt = mBluetoothGatts.get(address);
		}
		if (gatt != null) {
			// With no active gatt, a null characteristic or no adapter the read is skipped
			// silently; the value arrives through BLEModel's gatt callback.
			if (characteristic == null) {
				return;
			}

			if (mBluetoothAdapter == null) {
				LogUtils.i(TAG, "BluetoothAdapter not initialized");
				return;
			}

			gatt.readCharacteristic(characteristic);

		}

	}

	public synchronized void writeCharacteristic(String address, BluetoothGattCharacteristic characteristic) {

		BluetoothGatt gatt = null;
		synchronized (mBluetoothGatts) {
			gatt = mBluetoothGatts.get(address);
		}

		if ((mBluetoothAdapter == null) || (gatt == null)) {
			LogUtils.i(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// The characteristic must already hold the value to send; the outcome is reported to
		// BLEModel's gatt callback.
		gatt.writeCharacteristic(characteristic);

	}

	public synchronized int getConnectionState(BluetoothDevice device) {
		// STATE_DISCONNECTED is the fallback when the device or the manager is missing.
		int ret = BluetoothProfile.STATE_DISCONNECTED;

		if (device == null) {
			LogUtils.i(TAG, "getConnectionState error for device == null ");
			return ret;
		}

		if (mBluetoothManager == null) {
			LogUtils.i(TAG, "getConnectionState error for mBluetoothManager == null ");
			return ret;
		}

		ret = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);

		return ret;
	}

	public synchronized List<BluetoothDevice> getConnectedDevices() {
		// Returns null rather than an empty list when no manager has been obtained.
		List<BluetoothDevice> devices = null;

		if (mBluetoothManager == null) {
			return devices;
		}

		devices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);

		return devices;
	}
}
