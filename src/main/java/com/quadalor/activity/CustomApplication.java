/*
 * Binds BluetoothLeService when the application starts and keeps the bound instance for the rest
 * of the app. When the binding comes up, the service is initialized, a scan is requested through
 * BLEModel, and the UI is told via a BLEModel message. A disconnect clears the reference and sends
 * the matching message. The static application reference lets code without a Context reach this
 * object.
 */
package com.quadalor.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quadalor.model.BLEModel;
import com.quadalor.service.BluetoothLeService;

public class CustomApplication extends Application {
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or
	 * unBindAndStopBleService, so callers of getBleService must handle null.
	 */
	private BluetoothLeService mService=null;
	private static Application application = null;
	@Override
	public void onCreate() {
		super.onCreate();
		// Set here, so getApplication returns null for any caller that runs before onCreate.
		application = this;
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	 // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
        	// The cast requires the IBinder to be the service's LocalBinder, which only holds when
        	// the service runs in this process.
        	mService = ((BluetoothLeService.LocalBinder) service).getService();
            mService.initialize();
            // Start scanning once the service is ready
            initBLE();
            BLEModel.getInstance().notifyUIhandler(BLEModel.MSG_BleServiceConnection, null);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        	mService = null;
        	BLEModel.getInstance().notifyUIhandler(BLEModel.MSG_BleServiceDisconnected, null);
        }
    };
    
    public BluetoothLeService getBleService(){
    	return mService;
    }
    
    public static Application getApplication()
	{
		return application;
	}
    
    private void initBLE(){
		// From onServiceConnected mService is already set, so the scan starts only if the
		// Bluetooth adapter is on.
		if(mService==null || mService.adapterEnabled()){
			BLEModel.getInstance().notifyStartScan();
		}
	}
    
    public void unBindAndStopBleService(){
		// Unbind only while a connection is held, so only once; stopService is sent either way.
		if(mService!=null){
			unbindService(mServiceConnection);
			mService = null;
		}
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		stopService(gattServiceIntent);
	}

}
