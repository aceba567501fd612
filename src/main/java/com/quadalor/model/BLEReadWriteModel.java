/*
 * Serialises Bluetooth LE characteristic reads and writes to lamps on one background
 * HandlerThread. notifyRead and notifyWrite put each request into a message. The handler thread
 * then looks up the lamp's characteristic, checks that the link is connected, waits for the
 * previous operation of the same kind to finish, and calls BluetoothLeService. A read or write
 * counts as in progress until notifyReadFinish or notifyWriteFinish is called, or until 500 ms
 * pass. Both kinds share one thread, so a wait for either holds up every queued request behind it.
 */
package com.quadalor.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quadalor.Utils.LogUtils;
import com.quadalor.Utils.Utils;
import com.quadalor.activity.CustomApplication;
import com.quadalor.data.LampInfo;
import com.quadalor.service.BluetoothLeService;

import java.util.concurrent.atomic.AtomicBoolean;

public class BLEReadWriteModel {

    /**
     * Message codes. Both colour codes take the same write path and exist so that each kind can be
     * coalesced separately.
     */
    private final int MSG_READ_INFO = 5;
    private final int MSG_WRITE_INFO = 6;
    private final int MSG_WRITE_COLOR = 7;
    private final int MSG_SAVE_COLOR = 8;
    private final String TAG = BLEReadWriteModel.class.getSimpleName();
    /**
     * Held while a message is built and sent, so callers on several threads queue one complete
     * message at a time.
     */
    private final Object mLock = new Object();
    private final Context mApplicationContext;
    private final HandlerThread mBackgroundThread;
    private final BackgroundHandler mBackgroundHandler;
    private final CustomApplication application;
    /**
     * Both sync flags are always true, so the gating code always runs.
     */
    private final boolean isUseReadSyncFunc = true;
    /**
     * True from the moment a read is issued until it is finished or timed out. It is also the
     * monitor that read() waits on.
     */
    private final AtomicBoolean isDuringRead = new AtomicBoolean(false);
    /**
     * Start time of the current read in milliseconds, compared against the 500 ms limit.
     */
    private long lastReadTime = 0;
    /**
     * Longest time, in milliseconds, a read waits for the previous one before it goes ahead.
     */
    private final int READ_SYNC_MAX_WAIT_TIME = 500;
    private final boolean isUseWriteSyncFunc = true;
    /**
     * Write counterpart of isDuringRead, used the same way by write() and notifyWriteFinish.
     */
    private final AtomicBoolean isDuringWrite = new AtomicBoolean(false);
    private long lastWriteTime = 0;
    private final int WRITE_SYNC_MAX_WAIT_TIME = 500;

    /**
     * Each instance starts its own background thread at construction. The handler is bound to that
     * thread's looper, so every request runs there in arrival order.
     */
    public BLEReadWriteModel() {
        LogUtils.i(TAG, "init BLEReadWriteModel");
        mApplicationContext = CustomApplication.getApplication().getApplicationContext();
        application = (CustomApplication) CustomApplication.getApplication();

        mBackgroundThread = new HandlerThread(TAG + ":Background");
        mBackgroundThread.start();
        mBackgroundHandler = new BackgroundHandler(mBackgroundThread.getLooper());
    }

    /**
     * Never blocks the caller: the request is only queued and runs later on the background thread.
     */
    public void notifyRead(String address, String uuidPrefix) {
        if (isUseReadSyncFunc) {
            synchronized (isDuringRead) {
                // The timeout is also checked when a new request arrives. If the previous read
                // started over 500 ms ago and never finished, this releases the handler thread
                // waiting on it.
                if (System.currentTimeMillis() - lastReadTime > READ_SYNC_MAX_WAIT_TIME && isDuringRead.get()) {
                    isDuringRead.set(false);
                    isDuringRead.notify();
                }
            }
        }
        synchronized (mLock) {
            TransferData transferData = new TransferData();
            transferData.mDeviceAddress = address;
            transferData.uuidPrefix = uuidPrefix;
            Message msg = mBackgroundHandler.obtainMessage();
            msg.what = MSG_READ_INFO;
            msg.obj = transferData;
            mBackgroundHandler.sendMessage(msg);
        }
    }

    public void notifyWrite(String address, String uuidPrefix, byte[] writeValue) {
        LampInfo lampInfo = DataModel.getInstance().getLampInfo(address);
        // A known lamp whose control flag is false gets no write, with no log. An unknown address
        // is still queued and is then skipped in write() when no LampInfo is found.
        if (lampInfo == null || lampInfo.getCanControlFlag()) {
            if (isUseWriteSyncFunc) {
                synchronized (isDuringWrite) {
                    // Same timeout release as in notifyRead, applied to writes.
                    if (System.currentTimeMillis() - lastWriteTime > WRITE_SYNC_MAX_WAIT_TIME && isDuringWrite.get()) {
                        LogUtils.i(TAG, "write sync time out,so force allow write");
                        isDuringWrite.set(false);
                        isDuringWrite.notify();
                    }
                }
            }
            synchronized (mLock) {
                TransferData transferData = new TransferData();
                transferData.mDeviceAddress = address;
                transferData.uuidPrefix = uuidPrefix;
                transferData.writeValue = writeValue;
                Message msg = mBackgroundHandler.obtainMessage();
                msg.obj = transferData;
                // Writes to these two characteristics are coalesced. Any still-queued write to the
                // same characteristic is removed first, so only its newest value is sent. Other
                // writes are never dropped.
                if ("F000FFA4-0451-4000-B000-000000000000".equalsIgnoreCase(uuidPrefix)
                        || "F000FFA5-0451-4000-B000-000000000000".equalsIgnoreCase(uuidPrefix)) {
                    msg.what = "F000FFA4-0451-4000-B000-000000000000".equalsIgnoreCase(uuidPrefix) ? MSG_WRITE_COLOR : MSG_SAVE_COLOR;
                    // The two colour kinds have separate codes, so a new colour write never
                    // removes a pending save. removeMessages matches on the code alone, so a
                    // queued write of the same kind for another address is removed as well.
                    mBackgroundHandler.removeMessages(msg.what);
                } else {
                    msg.what = MSG_WRITE_INFO;
                }
                mBackgroundHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Called when a read completes. It clears the gate and wakes read() if it is waiting; with no
     * read in progress it does nothing.
     */
    public void notifyReadFinish() {
        if (isUseReadSyncFunc) {
            synchronized (isDuringRead) {
                if (isDuringRead.get()) {
                    isDuringRead.set(false);
                    isDuringRead.notify();
                }
            }
        }
    }

    /**
     * Called when a write completes; it mirrors notifyReadFinish for the write gate.
     */
    public void notifyWriteFinish() {
        if (isUseWriteSyncFunc) {
            synchronized (isDuringWrite) {
                if (isDuringWrite.get()) {
                    isDuringWrite.set(false);
                    isDuringWrite.notify();
                }
            }
        }
    }

    /**
     * Runs on the background thread. A missing service or unknown lamp ends it with no log. A
     * missing characteristic, or a link not in STATE_CONNECTED, is logged and skipped without
     * touching the read gate.
     */
    private void read(String address, String uuidPrefix) {
        BluetoothLeService mBle = application.getBleService();
        if (mBle != null) {
            LampInfo lampInfo = DataModel.getInstance(mApplicationContext).getLampInfo(address);
            if (lampInfo != null) {
                BluetoothGattCharacteristic charac = lampInfo.getCharacteristic(uuidPrefix);
                int connectionState = BLEModel.getInstance().getConnectionState(address);
                if (charac != null && connectionState == BluetoothProfile.STATE_CONNECTED) {
                    if (isUseReadSyncFunc) {
                        synchronized (isDuringRead) {
                            // wait() blocks the shared handler thread, so queued writes stall too.
                            // It is released by a finish call, a later request's timeout check or,
                            // at the latest, after 500 ms. An interrupt is logged and the read
                            // proceeds anyway.
                            if (isDuringRead.get()) {
                                try {
                                    isDuringRead.wait(READ_SYNC_MAX_WAIT_TIME);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Marks the new read as in progress and records its start time,
                            // whether the wait ended by a finish call or by the 500 ms timeout.
                            isDuringRead.set(true);
                            lastReadTime = System.currentTimeMillis();
                        }
                    }
                    LogUtils.i(TAG, "run read address=" + address + ",uuidPrefix=" + uuidPrefix);
                    // The gate stays set until notifyReadFinish or a timeout check clears it.
                    mBle.readCharacteristic(address, charac);
                } else {
                    LogUtils.i(TAG, "error read address=" + address + ",uuidPrefix=" + uuidPrefix + ",connectionState=" + connectionState);
                }
            }
        }
    }

    /**
     * Same checks and gating as read(), but a missing characteristic or disconnected link is
     * skipped without a log line.
     */
    private void write(String address, String uuidPrefix, byte[] data) {
        BluetoothLeService mBle = application.getBleService();
        if (mBle != null) {
            LampInfo lampInfo = DataModel.getInstance(mApplicationContext).getLampInfo(address);
            if (lampInfo != null) {
                BluetoothGattCharacteristic charac = lampInfo.getCharacteristic(uuidPrefix);
                int connectionState = BLEModel.getInstance().getConnectionState(address);

                if (charac != null && connectionState == BluetoothProfile.STATE_CONNECTED) {
                    if (isUseWriteSyncFunc) {
                        synchronized (isDuringWrite) {
                            // Blocks the shared background thread for up to 500 ms while the
                            // previous write is unfinished.
                            if (isDuringWrite.get()) {
                                try {
                                    isDuringWrite.wait(WRITE_SYNC_MAX_WAIT_TIME);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            isDuringWrite.set(true);
                            lastWriteTime = System.currentTimeMillis();
                        }
                    }
                    LogUtils.i(TAG, "write address=" + address + ",uuidPrefix=" + uuidPrefix + ",value=" + Utils.byteArrayToString(data));
                    // The value is set on the characteristic object held by LampInfo, and that
                    // object is then passed to the service.
                    charac.setValue(data);
                    mBle.writeCharacteristic(address, charac);
                }
            }
        }
    }

    /**
     * Handles one message at a time on the background thread, in queue order.
     */
    final class BackgroundHandler extends Handler {

        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_READ_INFO:
                    TransferData readData = (TransferData) msg.obj;
                    read(readData.mDeviceAddress, readData.uuidPrefix);
                    break;
                case MSG_WRITE_INFO:
                // The three write codes differ only in how they are coalesced and take the same
                // path here.
                case MSG_WRITE_COLOR:
                case MSG_SAVE_COLOR:
                    TransferData writeData = (TransferData) msg.obj;
                    write(writeData.mDeviceAddress, writeData.uuidPrefix, writeData.writeValue);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Request payload carried in Message.obj from the notify methods to the handler.
     */
    private class TransferData {
        String mDeviceAddress;
        String uuidPrefix;
        byte[] writeValue;
        byte[] readValue;
        String name;
    }
}
