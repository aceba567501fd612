package com.quadalor.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Callbacks fanned out by BLESubject. Device-level events carry only the address string. Read,
 * write and change events also pass the characteristic uuidPrefix and the raw bytes from that
 * operation.
 */
public interface BLEObserver {
    /**
     * 连接蓝牙服务
     */
     void onBleServiceConnection();

    /**
     * 断开蓝牙服务
     */
      void onBleServiceDisconnected();

    /**
     * 蓝牙scan结束
     */
      void onBleScanEnd();

    /**
     * scan到蓝牙设备后进行回调
     *
     * @param device
     */
      void onBleDeviceFound(BluetoothDevice device);


    /**
     * 连接设备成功
     *
     * @param deviceAddress
     */
     void onBleGattConnected(String deviceAddress);


    /**
     * 断开设备成功
     *
     * @param deviceAddress
     */
     void onBleGattDisconnected(String deviceAddress);

    /**
     * 找出设备所有的服务
     *
     * @param deviceAddress
     * @param services
     */
    void onBleServiceDiscovered(String deviceAddress, List<BluetoothGattService> services);


    /**
     * 读成功回调
     *
     * @param deviceAddress
     * @param uuidPrefix
     * @param value
     */
    void onBleReadSuccess(String deviceAddress, String uuidPrefix, byte[] value);


    /**
     * 写成功回调
     *
     * @param deviceAddress
     * @param uuidPrefix
     * @param value
     */
     void onBleWriteSuccess(String deviceAddress, String uuidPrefix, byte[] value);


    /**
     * 变化数据回调
     *
     * @param deviceAddress
     * @param uuidPrefix
     * @param value
     */
     void onBleCharacteristicChanged(String deviceAddress, String uuidPrefix, byte[] value);
}
