/*
 * Combines a lamp's stored identity fields with its live BLE state. After service discovery,
 * getCharacteristic finds a characteristic by its normalised uuid string. The value cache is keyed
 * by the same string, so one key reaches both the characteristic and its cached bytes. The cache
 * map is locked on every access because more than one thread reads and writes it.
 */
package com.quadalor.data;

import android.bluetooth.BluetoothGattCharacteristic;

import com.quadalor.Utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One lamp: what the database keeps (name, address, the user's label, when it was added) and, while
 * connected, its characteristics and the last value known for each of them, keyed by uuidPrefix.
 */
public class LampInfo {

    private String name;
    private String address;
    private String label;
    private long time;

    /**
     * Filled by BLEModel after service discovery; the GATT and the read/write threads both use it.
     */
    public final List<BluetoothGattCharacteristic> characteristicList = new CopyOnWriteArrayList<BluetoothGattCharacteristic>();

    /**
     * The arrays are kept as given, not copied: callers update a cached array in place.
     */
    private final HashMap<String, byte[]> deviceInfoMap = new HashMap<String, byte[]>();

    /**
     * Writes to the lamp are dropped while this is false; the connect queue turns it on.
     */
    private boolean canControlFlag = false;

    /**
     * Stored and returned exactly as set; nothing in this class compares it or bumps it.
     */
    private long collectColorVersion;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * The characteristic whose upper-cased uuid (cut to the 36-character form) equals uuidPrefix,
     * or null.
     */
    public BluetoothGattCharacteristic getCharacteristic(String uuidPrefix) {
        // A null prefix returns null at once, without scanning.
        if (uuidPrefix != null) {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so a refill from another thread
            // during the lookup cannot throw.
            for (BluetoothGattCharacteristic characteristic : characteristicList) {
                // Each uuid is upper-cased before the comparison, so callers must pass uuidPrefix
                // upper-cased; a lower-case prefix never matches.
                String uuid = Utils.toUpperCase(Utils.getUuidPrefix(characteristic.getUuid().toString()));
                // If two characteristics normalise to the same string, the first in list order
                // wins.
                if (uuidPrefix.equals(uuid)) {
                    return characteristic;
                }
            }
        }
        return null;
    }

    public byte[] getDeviceInfo(String uuidPrefix) {
        // Locking on the map itself keeps reads and writes from different threads from
        // interleaving inside the HashMap.
        synchronized (deviceInfoMap) {
            // Returns null for a key that was never stored.
            return deviceInfoMap.get(uuidPrefix);
        }
    }

    public void updateDeviceInfo(String uuidPrefix, byte[] value) {
        synchronized (deviceInfoMap) {
            // A second put for the same key replaces the earlier array.
            deviceInfoMap.put(uuidPrefix, value);
        }
    }

    public boolean getCanControlFlag() {
        return canControlFlag;
    }

    public void setCanControlFlag(boolean canControlFlag) {
        this.canControlFlag = canControlFlag;
    }

    public long getCollectColorVersion() {
        return collectColorVersion;
    }

    public void setCollectColorVersion(long collectColorVersion) {
        this.collectColorVersion = collectColorVersion;
    }
}
