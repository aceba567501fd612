/*
 * Keeps a list of BLE observers and passes each Bluetooth event on to them. Subclasses call the
 * protected notify methods. Each one calls the matching callback on every attached observer, in
 * attach order and on the caller's own thread. The list is a plain ArrayList. Attaching or
 * detaching while a notify loop is iterating, including from inside a callback, can make its
 * iterator throw ConcurrentModificationException.
 */
package com.quadalor.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

public class BLESubject {
    /**
     * Observers in attach order; every notify method walks this list from first to last.
     */
    private List<BLEObserver> observers = new ArrayList<>();

    /**
     * Duplicates are checked by reference, so attaching the same observer twice still leaves a
     * single entry.
     */
    public void attach(BLEObserver observer) {
        for (BLEObserver mObserver : observers) {
            if (mObserver != null && mObserver == observer) {
                return;
            }
        }
        observers.add(observer);
    }

    /**
     * Removes the first entry equal to the observer; an observer that was never attached leaves
     * the list unchanged.
     */
    public void detach(BLEObserver observer) {
        observers.remove(observer);
    }


    /**
     * Callbacks run synchronously, so a slow observer delays both the observers after it and the
     * caller.
     */
    protected void notifyObserversOfBleServiceConnection() {
        for (BLEObserver observer : observers) {
            observer.onBleServiceConnection();
        }
    }
    protected void notifyObserversOfBleServiceDisconnected() {
        for (BLEObserver observer : observers) {
            observer.onBleServiceDisconnected();
        }
    }

    protected  void notifyObserversOfBleScanEnd(){
        for(BLEObserver observer : observers){
            observer.onBleScanEnd();
        }
    }

    protected void notifyObserversOfBleDeviceFound(BluetoothDevice device) {
        for (BLEObserver observer : observers) {
            observer.onBleDeviceFound(device);
        }
    }

    protected void notifyObserversOfBleGattConnected(String deviceAddress) {
        for (BLEObserver observer : observers) {
            observer.onBleGattConnected(deviceAddress);
        }
    }

    protected void notifyObserversOfBleGattDisconnected(String deviceAddress) {
        for (BLEObserver observer : observers) {
            observer.onBleGattDisconnected(deviceAddress);
        }
    }

    protected void notifyObserversOfBleServiceDiscovered(String deviceAddress, List<BluetoothGattService> services) {
        for (BLEObserver observer : observers) {
            observer.onBleServiceDiscovered(deviceAddress, services);
        }
    }

    protected void notifyObserversOfBleReadSuccess(String deviceAddress, String uuidPrefix, byte[] readValue) {
        for (BLEObserver observer : observers) {
            observer.onBleReadSuccess(deviceAddress, uuidPrefix, readValue);
        }
    }

    protected void notifyObserversOfBleWriteSuccess(String deviceAddress, String uuidPrefix, byte[] writeValue) {
        for (BLEObserver observer : observers) {
            observer.onBleWriteSuccess(deviceAddress, uuidPrefix, writeValue);
        }
    }

    protected void notifyObserversOfBleCharacteristicChanged(String deviceAddress, String uuidPrefix, byte[] value) {
        for (BLEObserver observer : observers) {
            observer.onBleCharacteristicChanged(deviceAddress, uuidPrefix, value);
        }
    }
}
