/*
 * Keeps one shared Bluetooth LE coordinator that scans for lamps, connects and disconnects them,
 * and relays GATT results to registered observers. Caller requests are turned into messages for a
 * background HandlerThread, where scanning, connecting and lamp-list updates run. GATT callbacks
 * come back through mGattCallback and are posted to a handler on the main looper, which calls the
 * BLESubject notify methods. After a successful service discovery, each address gets a
 * BLEReadWriteModel that notifyRead and notifyWrite go through; read and write callbacks then
 * report completion to it. Discovery also queues the notification descriptors, which are written
 * one by one before observers hear about the discovered services.
 */
package com.quadalor.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.quadalor.Utils.LogUtils;
import com.quadalor.Utils.Utils;
import com.quadalor.activity.CustomApplication;
import com.quadalor.data.Constants;
import com.quadalor.data.LampInfo;
import com.quadalor.data.SyncArrayList;
import com.quadalor.interfaces.BLESubject;
import com.quadalor.service.BluetoothLeService;
import com.lorvoro.loveme.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Observer subject for all BLE events; obtain it through getInstance rather than constructing it.
 */
public class BLEModel extends BLESubject {
	private final String TAG = BLEModel.class.getSimpleName();
	/**
	 * Created lazily under sGlobalLock, so concurrent first calls still share one instance.
	 */
	private static BLEModel sInstance;
	private static Object sGlobalLock = new Object();
	/**
	 * Held while building and sending background messages, so posts from different threads do not
	 * interleave.
	 */
	private final Object mLock = new Object();
	/**
	 * Thread whose looper drives BackgroundHandler; it is started in the constructor and nothing
	 * here stops it.
	 */
	private final HandlerThread mBackgroundThread;
	private final BackgroundHandler mBackgroundHandler;
	/**
	 * Bound to the main looper, so observer callbacks and Toasts always run on the UI thread.
	 */
	private final UIHandler mUIhandler;
	
	private final boolean isAutoLinkDevice = false;
	
	private final Context mApplicationContext;
	private final CustomApplication application;
	/**
	 * Set on each STATE_CONNECTED callback; getLastConnectDevice clears it once that device is no
	 * longer connected.
	 */
	private BluetoothDevice lastConnectDevice;
	
	// Stops scanning after 3.8 seconds.
	private static final long SCAN_PERIOD = 3800;
	/**
	 * Tag for the pending stop-scan runnable, so a new scan start can cancel just that runnable
	 * without touching other queued work.
	 */
	private final Object scanStopToken = new Object();
	
	/**
	 * Message codes shared by both handlers. MSG_connect_ble and MSG_disconnect_ble mean "do it"
	 * on the background handler and "it happened" on the UI handler.
	 */
	private static final int MSG_START_SCAN = 1;
	private static final int MSG_STOP_SCAN = 2;
	public static final int MSG_connect_ble = 3;
	public static final int MSG_disconnect_ble = 4;
	private static final int MSG_READ_INFO = 5;
	private static final int MSG_WRITE_INFO = 6;
	public static final int MSG_BleServiceConnection = 7;
	public static final int MSG_BleServiceDisconnected = 8;
	public static final int MSG_BleScanEnd = 9;
	private static final int MSG_BLE_SERVICE_DISCOVERED = 10;
	public static final int MSG_findBleDevice = 11;
	public final static int MSG_HINT_INFO = 12;
	private static final int MSG_Characteristic_Changed = 13;
	
	/**
	 * Address to device, filled only by mLeScanCallback; getConnectionState(String) resolves
	 * addresses through it.
	 */
	private final Map<String, BluetoothDevice> bleDeviceMap = Collections.synchronizedMap(new HashMap<String, BluetoothDevice>());
	/**
	 * Snapshot of the service's connected devices, rebuilt on every connection-state change and
	 * used for the connection cap.
	 */
	private final SyncArrayList<BluetoothDevice> mConnectedDevices = new SyncArrayList<BluetoothDevice>();
	/**
	 * controlDevice refuses a new connection once the snapshot holds this many devices.
	 */
	private final static int MAX_CONNECT_NUM = 6;
	
	/**
	 * One carrier for every message payload. Found-device messages fill address and name, read and
	 * change notices fill readValue, and write notices fill writeValue.
	 */
	public class TransferData {
		String mDeviceAddress;
		String name;  // Only used for find device.
		String uuidPrefix;
		byte[] readValue;
		byte[] writeValue;
	}
	
	/**
	 * Runs caller requests off the main thread, in the order they were posted.
	 */
	final class BackgroundHandler extends Handler {
		public BackgroundHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_SCAN:
				scanLeDevice(true);
				break;
			case MSG_STOP_SCAN:
				scanLeDevice(false);
				break;
			case MSG_connect_ble:
				controlDevice(true, (String) msg.obj);
				break;
			case MSG_disconnect_ble:
				controlDevice(false, (String) msg.obj);
				break;
			case MSG_findBleDevice:
				// The address and advertised name captured by the scan callback are handed to
				// DataModel here, on the background thread.
				TransferData data = (TransferData) msg.obj;
				DataModel.getInstance(mApplicationContext).addLampDevice(data.mDeviceAddress, data.name);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Turns posted events into observer notifications and hint Toasts on the main thread.
	 */
	private class UIHandler extends Handler {

		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_connect_ble:
				// Resetting the lamp's collect-color version to 0 happens before observers hear of
				// the connection.
				LampInfo lampInfo = DataModel.getInstance().getLampInfo((String) msg.obj);
				if (lampInfo != null) {
					// Make update collect color data.
					lampInfo.setCollectColorVersion(0L);
				}
				notifyObserversOfBleGattConnected((String) msg.obj);
				break;
			case MSG_disconnect_ble:
				notifyObserversOfBleGattDisconnected((String) msg.obj);
				break;
			case MSG_READ_INFO:
				TransferData data = (TransferData) msg.obj;
				notifyObserversOfBleReadSuccess(data.mDeviceAddress, data.uuidPrefix, data.readValue);
				break;
			case MSG_WRITE_INFO:
				data = (TransferData) msg.obj;
				notifyObserversOfBleWriteSuccess(data.mDeviceAddress, data.uuidPrefix, data.writeValue);
				break;
			case MSG_BleServiceConnection:
				notifyObserversOfBleServiceConnection();
				break;
			case MSG_BleServiceDisconnected:
				notifyObserversOfBleServiceDisconnected();
				break;
			case MSG_BleScanEnd:
				notifyObserversOfBleScanEnd();
				break;
			case MSG_BLE_SERVICE_DISCOVERED:
				notifyObserversOfBleServiceDiscovered((String)msg.obj, null);
				break;
			case MSG_HINT_INFO:
				Toast.makeText(mApplicationContext, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MSG_Characteristic_Changed:
				data = (TransferData) msg.obj;
				notifyObserversOfBleCharacteristicChanged(data.mDeviceAddress, data.uuidPrefix, data.readValue);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Starts the background thread before creating its handler, because getLooper needs a running
	 * HandlerThread.
	 */
	private BLEModel() {
		LogUtils.i(TAG, "init BLEModel");
		mApplicationContext = CustomApplication.getApplication().getApplicationContext();
		application = (CustomApplication) CustomApplication.getApplication();
		mUIhandler = new UIHandler(Looper.getMainLooper());
        mBackgroundThread = new HandlerThread(TAG + ":Background");
        mBackgroundThread.start();
        mBackgroundHandler = new BackgroundHandler(mBackgroundThread.getLooper());
	}

	/**
	 * The first call builds the handlers and starts the background thread; later calls return the
	 * same object.
	 */
	public static BLEModel getInstance() {
		synchronized (sGlobalLock) {
			if (sInstance == null) {
				sInstance = new BLEModel();
			}
			return sInstance;
		}
	}

	public void notifyStartScan() {
		synchronized (mLock) {
			// Drops any start that is still queued, so several quick calls collapse into one
			// pending scan start.
			mBackgroundHandler.removeMessages(MSG_START_SCAN);
			Message msg = mBackgroundHandler.obtainMessage();
			msg.what = MSG_START_SCAN;
			mBackgroundHandler.sendMessage(msg);
		}
	}

	/**
	 * Posted by the scan timeout runnable; removing earlier copies keeps at most one queued stop.
	 */
	private void notifyStopScan() {
		synchronized (mLock) {
			mBackgroundHandler.removeMessages(MSG_STOP_SCAN);
			Message msg = mBackgroundHandler.obtainMessage();
			msg.what = MSG_STOP_SCAN;
			mBackgroundHandler.sendMessage(msg);
		}
	}
	
	/**
	 * A null address is ignored here and never queued.
	 */
	public synchronized void notifyConnectBLE(String mDeviceAddress) {
		if (mDeviceAddress != null) {
			synchronized (mLock) {
				Message msg = mBackgroundHandler.obtainMessage();
				msg.what = MSG_connect_ble;
				msg.obj = mDeviceAddress;
				mBackgroundHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Unlike connect, a null address is still queued; controlDevice then returns without acting.
	 */
	public void notifyDisconnectBLE(String mDeviceAddress) {
		synchronized (mLock) {
			Message msg = mBackgroundHandler.obtainMessage();
			msg.what = MSG_disconnect_ble;
			msg.obj = mDeviceAddress;
			mBackgroundHandler.sendMessage(msg);
		}
	}
	
	/**
	 * One read/write model per address, created on the first successful service discovery and
	 * looked up under its own lock.
	 */
	private final HashMap<String, BLEReadWriteModel> readWriteMap = new HashMap<String, BLEReadWriteModel>();

	/** Notification descriptors of each address still to be written, one at a time. */
	private final HashMap<String, LinkedList<BluetoothGattDescriptor>> descriptorWrites = new HashMap<String, LinkedList<BluetoothGattDescriptor>>();
	
	/**
	 * The model is looked up under the map lock, but the call itself runs outside that lock. Reads
	 * for an address with no model yet are logged and dropped.
	 */
	public synchronized void notifyRead(String address, String uuidPrefix) {
		BLEReadWriteModel readWriteModel = null;
		synchronized (readWriteMap) {
			readWriteModel = readWriteMap.get(address);
		}
		if (readWriteModel == null) {
			LogUtils.i(TAG, "read address=" + address + ",but readWriteModel is null");
			return;
		}
		readWriteModel.notifyRead(address, uuidPrefix);
	}

	/**
	 * Same lookup as notifyRead. Writes issued before the first successful service discovery are
	 * dropped.
	 */
	public synchronized void notifyWrite(String address, String uuidPrefix, byte[] writeValue) {
		BLEReadWriteModel readWriteModel = null;
		synchronized (readWriteMap) {
			readWriteModel = readWriteMap.get(address);
		}
		if (readWriteModel == null) {
			LogUtils.i(TAG, "write address=" + address + ",but readWriteModel is null");
			return;
		}
		readWriteModel.notifyWrite(address, uuidPrefix, writeValue);
	}
	
	// Records a found device on the background thread.
	public void notifyFindBleDevice(String address, String name) {
		// Each call builds a new TransferData, so queued messages never share a payload.
		synchronized (mLock) {
			TransferData data = new TransferData();
			data.mDeviceAddress = address;
			data.name = name;
			Message msg = mBackgroundHandler.obtainMessage();
			msg.what = MSG_findBleDevice;
			msg.obj = data;
			mBackgroundHandler.sendMessage(msg);
		}
	}
	
  	/**
  	 * Runs on the background thread. true starts a timed scan and false stops it; observers get
  	 * MSG_BleScanEnd on every stop path.
  	 */
  	private void scanLeDevice(boolean enable) {
  		BluetoothLeService mBle = application.getBleService();
  		// With no service the scan cannot run, but observers still get a scan-end notice.
  		if (mBle == null) {
  			notifyUIhandler(MSG_BleScanEnd, null);
  			return;
  		}
	    if (enable) {
	    	if (mBle != null) {
	    		LogUtils.i(TAG, "startScan");
		    	// The lamp list is rebuilt on each scan start: it is cleared, devices that are
		    	// already connected are re-added, and scan results are added as they arrive.
		    	DataModel.getInstance(mApplicationContext).clearGLampList();
		    	/*
		    	 *  when scan start ,add all connected devices to list,and then check again when receive new devices.
		    	 */
		    	List<BluetoothDevice> list = mBle.getConnectedDevices();
		    	// Each device is added inside its own try, so an exception on one entry does not
		    	// stop the rest from being added.
		    	if (list != null) {
		    		for (int i = 0; i < list.size(); i++) {
		    			try {
		    				BluetoothDevice device = list.get(i);
		    				if (device != null) {
		    					DataModel.getInstance(mApplicationContext).addLampDevice(device.getAddress(), device.getName());
		    				}
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
		    		}
		    	}
		    	// The scan starts only after the list has been reseeded.
		    	mBle.scanLeDevice(true);
	    		// Stops scanning after a pre-defined scan period, counted from the latest start.
		        mBackgroundHandler.removeCallbacksAndMessages(scanStopToken);
		        mBackgroundHandler.postAtTime(new Runnable() {
		            @Override
		            public void run() {
		            	notifyStopScan();
		            }
		        }, scanStopToken, SystemClock.uptimeMillis() + SCAN_PERIOD);
	    	}
	    } else {
	    	if (mBle != null) {
	    		LogUtils.i(TAG, "stopScan");
	    		mBle.scanLeDevice(false);
	    	}
	    	// MSG_BleScanEnd is sent even if the stop came from a caller rather than the timer.
	    	notifyUIhandler(MSG_BleScanEnd, null);
	    }
  	}
  	
  	/**
  	 * Runs on the background thread. Connect requests are skipped when the device is already
  	 * connected or connecting, or when the cap is reached; disconnect is passed straight to the
  	 * service.
  	 */
  	private void controlDevice(boolean isConnect, String mDeviceAddress) {
  		BluetoothLeService mBle = application.getBleService();
  		if (mBle == null || mDeviceAddress == null) {
			return;
		}
	    if (isConnect) {
	    	int connectionState = getConnectionState(mDeviceAddress);
	    	// A device that is still connecting gets no second connect call, and no log line.
	    	if (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING) {
	    		if (connectionState == BluetoothProfile.STATE_CONNECTED) {
	    			LogUtils.i(TAG, "requestConnect already connection");
	    		}
    			return;
    		}
	    	// The number of connections can not exceed MAX_CONNECT_NUM.
	    	if (getConnectLamps().size() >= MAX_CONNECT_NUM) {
	    		// Example: with six devices in the snapshot, a seventh request only shows the hint
	    		// and does not connect.
	    		notifyUIhandler(MSG_HINT_INFO, mApplicationContext.getString(R.string.reach_max_connect_num));
	    		return;
	    	}
	    	LogUtils.i(TAG, "requestConnect");
	    	// The result arrives later through mGattCallback.onConnectionStateChange.
	    	mBle.connect(mDeviceAddress);
	    } else {
	    	LogUtils.i(TAG, "request disconnect");
	    	mBle.disconnect(mDeviceAddress);
	    }
  	}

  	/**
  	 * Rebuilds mConnectedDevices from the service while holding the list's lock.
  	 */
  	private void updateConnectLamps() {
  		LogUtils.i(TAG, "----------updateConnectLamps begin---------");
  		synchronized (mConnectedDevices) {
			// The list is cleared first, so it is left empty when the service or its device list
			// is null.
			mConnectedDevices.clear();
			BluetoothLeService mBle = application.getBleService();
			if (mBle == null) {
				LogUtils.i(TAG, "getCurConnectLamp: " + " mBle == null");
			} else {
				List<BluetoothDevice> list = mBle.getConnectedDevices();
				if (list == null) {
					return;
				}
				// Declared outside the loop, so an entry whose get throws is checked against the
				// previous value.
				BluetoothDevice device = null;
				for (int i = 0; i < list.size(); i++) {
					try {
						device = list.get(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (device != null) {
						mConnectedDevices.add(device);
						LogUtils.i(TAG, "connectDevice:" + device.getAddress());
					}
				}
			}
  		}
		LogUtils.i(TAG, "----------updateConnectLamps end---------");
	}
  	/**
  	 * Returns the shared list itself, not a copy; callers see later rebuilds and should lock it
  	 * while iterating.
  	 */
  	public synchronized SyncArrayList<BluetoothDevice> getConnectLamps() {
  		return mConnectedDevices;
	}
  	
	/**
	 * Returns the most recently connected device only while it is still reported connected;
	 * otherwise the field is cleared and null is returned.
	 */
	public BluetoothDevice getLastConnectDevice() {
		if (BluetoothGatt.STATE_CONNECTED == getConnectionState(lastConnectDevice)) {
			return lastConnectDevice;
		} else {
			lastConnectDevice = null;
			return lastConnectDevice;
		}
	}
  	
  	/**
  	 * Addresses not seen by mLeScanCallback map to a null device before the service is asked.
  	 */
  	public synchronized int getConnectionState(String mDeviceAddress) {
  		BluetoothDevice bleDevice = bleDeviceMap.get(mDeviceAddress); 
  		return getConnectionState(bleDevice);
  	}
  	
  	private synchronized int getConnectionState(BluetoothDevice bleDevice) {
  		BluetoothLeService mBle = application.getBleService();
  		if (mBle == null) {
  			LogUtils.i(TAG, "getConnectionState error mBle == null");
  			// With no service, every device is reported disconnected, so callers treat it as
  			// needing a connection.
  			return BluetoothGatt.STATE_DISCONNECTED;
  		}
  		return mBle.getConnectionState(bleDevice);
  	}
  	
  	/**
  	 * Filters scan results by a fixed name prefix; devices without a name are dropped.
  	 */
  	public final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (device == null || device.getName() == null || !device.getName().startsWith("LoveMe")) {
				return;
			}
			LogUtils.i(TAG, "BleReceiver DEVICE_FOUND,address=" + device.getAddress());
			// Repeated advertisements overwrite the same address key, and each one also posts a
			// found-device message.
			bleDeviceMap.put(device.getAddress(), device);
			notifyFindBleDevice(device.getAddress(), device.getName());
		}
	};

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    public final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Refreshes the connected-device snapshot first, so the cap check and getConnectLamps
        // match the new state before any branch runs.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        	// gatt connectState change,so let us update connectLamps info.
        	updateConnectLamps();
            // The connected notice is posted to the UI before service discovery is requested, so
            // observers hear of a connection before its services are ready.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
            	lastConnectDevice = gatt.getDevice();
            	String mDeviceAddress = gatt.getDevice().getAddress();
            	LogUtils.i(TAG, "BleReceiver CONNECTED,address=" + mDeviceAddress);
            	// Attempts to discover services after successful connection.
            	BLEModel.getInstance().notifyUIhandler(MSG_connect_ble, mDeviceAddress);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            	// On disconnect the service is asked to close this address's connection before
            	// observers are told.
            	String mDeviceAddress = gatt.getDevice().getAddress();
            	BluetoothLeService mBle = application.getBleService();
            	if (mBle != null) {
            		mBle.close(mDeviceAddress);
            	}
            	LogUtils.i(TAG, "BleReceiver DISCONNECTED,address=" + mDeviceAddress);
            	BLEModel.getInstance().notifyUIhandler(MSG_disconnect_ble, mDeviceAddress);
            }
        }
        
        // A successful discovery creates the address's read/write model if it is missing, parses
        // the characteristics and schedules the discovered notice. A failed discovery is only
        // logged.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // send message by mUIhandler for notify all objects
            	final String mDeviceAddress = gatt.getDevice().getAddress();
            	LogUtils.i(TAG, "BleReceiver SERVICE_DISCOVERED,address=" + mDeviceAddress);
            	synchronized (readWriteMap) {
            		// An existing model is kept, so reconnecting reuses the same read/write model.
            		if (!readWriteMap.containsKey(mDeviceAddress)) {
            			readWriteMap.put(mDeviceAddress, new BLEReadWriteModel());
            		}
            	}
            	parseCharacteristic(mDeviceAddress, gatt);
            	// Observers are told 350 ms later. This happens only after characteristics have
            	// been parsed and their notification descriptors queued.
            	notifyUIhandler(MSG_BLE_SERVICE_DISCOVERED, mDeviceAddress, 350L);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        // Only successful reads are cached, forwarded or reported to notifyReadFinish.
        @Override
        // Result of a characteristic read operation
        public void onCharacteristicRead(BluetoothGatt gatt,
        		BluetoothGattCharacteristic characteristic,
        		int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
            	TransferData data = new TransferData();
            	data.mDeviceAddress = gatt.getDevice().getAddress();
            	data.uuidPrefix = Utils.toUpperCase(Utils.getUuidPrefix(characteristic.getUuid().toString()));
            	data.readValue = characteristic.getValue();
            	
            	LogUtils.i(TAG, "read success address=" + data.mDeviceAddress + ",uuidPrefix=" + data.uuidPrefix + ",value=" + Utils.byteArrayToString(data.readValue));
            	// Reads from FFAB and FFAC are neither cached nor forwarded, but they still report
            	// completion below.
            	if (!"F000FFAB-0451-4000-B000-000000000000".equalsIgnoreCase(data.uuidPrefix)
            			&& !"F000FFAC-0451-4000-B000-000000000000".equalsIgnoreCase(data.uuidPrefix)) {
            		DataModel.getInstance(mApplicationContext).saveDeviceInfo(data.mDeviceAddress, data.uuidPrefix, data.readValue);
            		// send message by mUIhandler for callback caller,when read success.
                	notifyUIhandler(MSG_READ_INFO, data);
            	}
            	// Completion is reported last, after the value has been cached and the UI notice
            	// has been queued.
            	BLEReadWriteModel readWriteModel = null;
            	synchronized (readWriteMap) {
            		readWriteModel = readWriteMap.get(data.mDeviceAddress);
            	}
            	if (readWriteModel != null) {
            		readWriteModel.notifyReadFinish();
            	}
            }
        }
        
        // Completion is reported to the read/write model whatever the status, so a failed write
        // still lets the model carry on.
        @Override
        // Result of a characteristic write operation
        public void onCharacteristicWrite(BluetoothGatt gatt,
        		BluetoothGattCharacteristic characteristic, int status) {
        	String address = gatt.getDevice().getAddress();
        	String uuidPrefix = Utils.toUpperCase(Utils.getUuidPrefix(characteristic.getUuid().toString()));
        	LogUtils.i(TAG, "write address=" + address + ",uuidPrefix=" + uuidPrefix + ",status=" + status);
        	
        	// A failed write is neither forwarded nor recorded. Writes to FFA4, FFA5 and FFA6
        	// update no cache, and only FFA6 is recorded in alreadySyncTimeLamp. All other writes
        	// are forwarded first and then mirrored into the local device cache.
        	if (status != BluetoothGatt.GATT_SUCCESS) {
        		LogUtils.i(TAG, "write failed address=" + address + ",uuidPrefix=" + uuidPrefix);
        	} else if ("F000FFA4-0451-4000-B000-000000000000".equals(uuidPrefix) 
        			|| "F000FFA5-0451-4000-B000-000000000000".equals(uuidPrefix)
        			|| "F000FFA6-0451-4000-B000-000000000000".equals(uuidPrefix)) {
        		// These writes are not passed on to the UI.
        		if ("F000FFA6-0451-4000-B000-000000000000".equals(uuidPrefix)) {
        			DataModel.getInstance().alreadySyncTimeLamp.put(address, address);
        		}
        	} else {
        		TransferData transferData = new TransferData();
            	transferData.mDeviceAddress = address;
            	transferData.uuidPrefix = uuidPrefix;
            	transferData.writeValue = characteristic.getValue();
            	
            	// send message by mUIhandler for callback caller,when write success.
            	notifyUIhandler(MSG_WRITE_INFO, transferData);
            	// Each cache update posts its own MSG_READ_INFO after the MSG_WRITE_INFO above.
            	// Both go to the same looper, so observers see the write first.
            	if ("F000FFA3-0451-4000-B000-000000000000".equalsIgnoreCase(uuidPrefix)) {
            		updateLightAttributeAfterWrite(transferData);
            	} else if ("F000FFAA-0451-4000-B000-000000000000".equalsIgnoreCase(uuidPrefix)) {
            		updateAfterColorCollection(transferData);
            	} else if ("F000FFAD-0451-4000-B000-000000000000".equalsIgnoreCase(uuidPrefix)) {
            		updateAfterSetMode(transferData);
            	} else if ("F000FFA7-0451-4000-B000-000000000000".equalsIgnoreCase(uuidPrefix)) {
            		updateAfterSetTiming(transferData);
            	}
        	}
        	
        	// Runs for failed, silent and forwarded writes alike.
        	BLEReadWriteModel readWriteModel = null;
        	synchronized (readWriteMap) {
        		readWriteModel = readWriteMap.get(address);
        	}
        	if (readWriteModel != null) {
        		readWriteModel.notifyWriteFinish();
        	}
        	super.onCharacteristicWrite(gatt, characteristic, status);
        }
        
        // The status is ignored, so the next queued descriptor is written even after a failure.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        	writeNextDescriptor(gatt);
        }

        // Forwards notification values to observers. Its payload carries the whole upper-cased
        // UUID string, not passed through getUuidPrefix.
        @Override
        // Characteristic notification
        public void onCharacteristicChanged(BluetoothGatt gatt,
        		BluetoothGattCharacteristic characteristic) {
        	String uuidPrefix = Utils.toUpperCase(characteristic.getUuid().toString());
        	String mDeviceAddress = gatt.getDevice().getAddress();
        	byte[] readValue = characteristic.getValue();
        	LogUtils.i(TAG, "Characteristic Changed address=" + mDeviceAddress + ",uuidPrefix=" + uuidPrefix + ",value=" + Utils.byteArrayToString(readValue));
        	// Notifications with no value are dropped before any message is posted.
        	if (readValue == null) {
        		super.onCharacteristicChanged(gatt, characteristic);
        		return;
        	}
        	TransferData transferData = new TransferData();
        	transferData.uuidPrefix = uuidPrefix;
        	transferData.mDeviceAddress = gatt.getDevice().getAddress();
        	transferData.readValue = characteristic.getValue();
        	// send message by mUIhandler for callback caller,when changed success.
        	notifyUIhandler(MSG_Characteristic_Changed, transferData);
        	super.onCharacteristicChanged(gatt, characteristic);
        }
    };
    
    /**
     * Mirrors a two-byte FFA3 write into the cached FFA3 state. If the cache is missing or shorter
     * than two bytes, a zeroed array is saved first.
     */
    private void updateLightAttributeAfterWrite(TransferData data) {
    	byte[] writeValue = data.writeValue;
    	if (writeValue == null || writeValue.length < 2) {
    		return;
    	}
    	byte[] lampCurrentState = DataModel.getInstance().
    			getDeviceInfo(data.mDeviceAddress, "F000FFA3-0451-4000-B000-000000000000");
    	if (lampCurrentState == null || lampCurrentState.length < 2) {
    		lampCurrentState = new byte[2];
    		DataModel.getInstance().saveDeviceInfo(data.mDeviceAddress, "F000FFA3-0451-4000-B000-000000000000", lampCurrentState);
    	}
    	// Example: cache {a, b} and a write whose first byte matches "S" with second byte x gives
    	// {x, b}; a match on "M" gives {a, x}; any other first byte leaves it unchanged, but the
    	// notice is still sent.
    	if (Constants.isEquals(writeValue[0], "S")) {
    		lampCurrentState[0] = writeValue[1];
    	} else if (Constants.isEquals(writeValue[0], "M")) {
    		lampCurrentState[1] = writeValue[1];
    	}
    	// The write's own payload is reused; readValue now holds the cached state and writeValue
    	// is left as it was.
    	data.readValue = lampCurrentState;
    	notifyUIhandler(MSG_READ_INFO, data);
    }
    
    private void updateAfterColorCollection(TransferData data) {
    }
    
    /**
     * Mirrors the first byte of an FFAD write into a one-byte cached mode; later bytes are
     * ignored.
     */
    private void updateAfterSetMode(TransferData data) {
    	byte[] writeValue = data.writeValue;
    	if (writeValue == null || writeValue.length < 1) {
    		return;
    	}
    	byte[] lampModeState = DataModel.getInstance().
    			getDeviceInfo(data.mDeviceAddress, "F000FFAD-0451-4000-B000-000000000000");
    	if (lampModeState == null || lampModeState.length < 1) {
    		lampModeState = new byte[1];
    		DataModel.getInstance().saveDeviceInfo(data.mDeviceAddress, "F000FFAD-0451-4000-B000-000000000000", lampModeState);
    	}
    	lampModeState[0] = writeValue[0];
    	data.readValue = lampModeState;
    	notifyUIhandler(MSG_READ_INFO, data);
    }
    
    /**
     * The first byte selects the slot: 0 copies bytes 1 to 8 into timing[0..7], and 1 copies them
     * into timing[8..15], where the lamp's FFA8 read holds them. Any other selector leaves the
     * cache unchanged. The cache is kept under FFA8, not under the FFA7 characteristic that was
     * written, and no read notice is sent from here. For example, write {1, a, b, c, d} sets
     * timing[8..11] to a, b, c, d.
     */
    private void updateAfterSetTiming(TransferData data) {
    	byte[] writeValue = data.writeValue;
    	LogUtils.i(TAG, "time write sucess address=" + data.mDeviceAddress + ",value=" + Utils.byteArrayToString(writeValue));
    	// Writes shorter than five bytes leave the FFA8 cache untouched.
    	if (writeValue == null || writeValue.length < 5) {
    		return;
    	}
    	byte[] timing = DataModel.getInstance().
    			getDeviceInfo(data.mDeviceAddress, "F000FFA8-0451-4000-B000-000000000000");
    	if (timing == null || timing.length < 16) {
    		timing = new byte[16];
    		DataModel.getInstance().saveDeviceInfo(data.mDeviceAddress, "F000FFA8-0451-4000-B000-000000000000", timing);
    	}
    	if (writeValue[0] == 0 || writeValue[0] == 1) {
    		// Example: a ten-byte write {0, a..i} copies min(8, 9) = 8 bytes, a to h, into
    		// timing[0..7]; i is dropped.
    		System.arraycopy(writeValue, 1, timing, writeValue[0] * 8, Math.min(8, writeValue.length - 1));
    	}
    }
    
	// parse Characteristic in this device.
	private void parseCharacteristic(String mDeviceAddress, BluetoothGatt gatt) {
        // Does nothing until gatt.getServices returns at least one service.
        List<BluetoothGattService> gattServices = gatt.getServices();
        if (gattServices == null || gattServices.size() == 0) {
            return;
        }
        // Without a LampInfo for the address, no characteristics are recorded and no notifications
        // are enabled.
        LampInfo lampInfo = DataModel.getInstance(mApplicationContext).getLampInfo(mDeviceAddress);
        if (lampInfo != null) {
	        LinkedList<BluetoothGattDescriptor> descriptors = new LinkedList<BluetoothGattDescriptor>();
	        // characteristicList is rebuilt from scratch on every discovery.
	        lampInfo.characteristicList.clear();
	        //parse all service for this device.
	        for (BluetoothGattService gattService : gattServices) {
	        	String uuid = Utils.toUpperCase(gattService.getUuid().toString());
	        	// Only services whose upper-cased UUID starts with the FFA0 UUID string are
	        	// parsed; every characteristic in them is recorded, whether or not it can notify.
	        	if (uuid != null && uuid.startsWith("F000FFA0-0451-4000-B000-000000000000")) {
			        List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
			        //parse all characteristic for this device.
			        for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
			        	int charaProp = gattCharacteristic.getProperties();
						// Every notifiable characteristic gets local notification enabled and its
						// client configuration descriptor queued to be written with
						// ENABLE_NOTIFICATION_VALUE.
						if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {//register change characteristic
							LogUtils.i(TAG, "register Character uuid is " + gattCharacteristic.getUuid());
							gatt.setCharacteristicNotification(gattCharacteristic, true);
							BluetoothGattDescriptor descriptor = gattCharacteristic
									.getDescriptor(UUID
											.fromString(Constants.CLIENT_CHARACTERISTIC_CONFIG));
							descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			
							descriptors.add(descriptor);
						}
			            lampInfo.characteristicList.add(gattCharacteristic);
			        }
	        	}
	        }
	        // Replaces any queue left from an earlier discovery for this address.
	        synchronized (descriptorWrites) {
	        	descriptorWrites.put(mDeviceAddress, descriptors);
	        }
	        // Writes only the first descriptor; onDescriptorWrite writes each later one.
	        writeNextDescriptor(gatt);
        }
	}

	/**
	 * A GATT connection takes one request at a time, so each descriptor is written only after the
	 * previous one's onDescriptorWrite.
	 */
	private void writeNextDescriptor(BluetoothGatt gatt) {
		// The next descriptor is taken under the map lock, but the GATT write is issued after the
		// lock is released.
		BluetoothGattDescriptor next = null;
		synchronized (descriptorWrites) {
			LinkedList<BluetoothGattDescriptor> descriptors = descriptorWrites.get(gatt.getDevice().getAddress());
			if (descriptors != null) {
				// poll removes the head, so each descriptor is written once; an empty or missing
				// queue ends the chain.
				next = descriptors.poll();
			}
		}
		if (next != null) {
			gatt.writeDescriptor(next);
		}
	}
	// send message by mUIhandler for notify all objects
	public synchronized void notifyUIhandler(int what, Object obj, long delayMillis) {
		// A delay of zero or less sends at once; the 350 ms discovery notice is queued behind any
		// messages that are already waiting.
		Message msg = mUIhandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		if (delayMillis > 0) {
			mUIhandler.sendMessageDelayed(msg, delayMillis);
		} else {
			mUIhandler.sendMessage(msg);
		}
	}
	/**
	 * Sends immediately by passing a delay of 0 to the three-argument form.
	 */
	public synchronized void notifyUIhandler(int what, Object obj) {
		notifyUIhandler(what, obj, 0);
	}
	
	public void onDestroy() {
	}
}
