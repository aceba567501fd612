/*
 * Keeps the app-wide state for lamps, favourite colours, the last picked colour and the addresses
 * to reconnect, in one lazily created instance. Creating it starts a background HandlerThread and
 * queues one load that fills the known-lamp map and the colour list from the local databases.
 * Methods that change the lists update memory, write through to LampProvider or ColorProvider,
 * then post a message to a main-looper handler. That handler calls the matching Subject notify
 * method, so observers run on the UI thread. Posting first removes any pending message of the same
 * type, so a burst of changes yields one notification.
 */
package com.quadalor.model;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quadalor.Utils.LogUtils;
import com.quadalor.Utils.SharedPref;
import com.quadalor.Utils.Utils;
import com.quadalor.activity.CustomApplication;
import com.quadalor.data.ColorInfoData;
import com.quadalor.data.Constants;
import com.quadalor.data.LampInfo;
import com.quadalor.data.SyncArrayList;
import com.quadalor.interfaces.Subject;
import com.quadalor.provider.ColorProvider;
import com.quadalor.provider.LampProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class DataModel extends Subject {
    final private String TAG = DataModel.class.getSimpleName();
    private static Object sGlobalLock = new Object();
    private static DataModel sInstance;
    final private Context mApplicationContext;
    final private HandlerThread mBackgroundThread;
    final private BackgroundHandler mBackgroundHandler;
    final private UIHandler mUIhandler;
    private final Object mLock = new Object();

    /**
     * Lamps already stored in the lamp database, keyed by address. It is filled by the background
     * load and consulted by addLampDevice, so a known lamp keeps its stored record; every access
     * locks on the map itself.
     */
    private final HashMap<String, LampInfo> sqLampMap = new HashMap<String, LampInfo>();/*本地数据库已有的lampInfo*/
    /**
     * Lamps added in this session through addLampDevice, searched by address with case-sensitive
     * equals.
     */
    private final SyncArrayList<LampInfo> gLampList = new SyncArrayList<LampInfo>();
    private final SyncArrayList<ColorInfoData> gColorList = new SyncArrayList<ColorInfoData>();/*收藏的颜色值*/
    /**
     * Set to System.currentTimeMillis() on each change this class makes to gColorList, so a reader
     * can compare it with a saved value to tell whether its copy is stale.
     */
    private long collectColorVersion;
    /**
     * Message codes shared by both handlers; each is one more than the previous, giving 1 to 4.
     */
    public static final int MSG_Initialise = 1;
    public static final int MSG_lamp_update = MSG_Initialise + 1;
    public static final int MSG_collect_color_update = MSG_lamp_update + 1;
    public static final int MSG_curSelectLamp_change = MSG_collect_color_update + 1;
    public static final boolean isCollectedColorSaveInDB = true;/*加载颜色信息是否从本地数据库*/

    /**
     * Written by setLastColor and returned by reference from getLastColorHSV, so a caller holding
     * the array sees later updates in it.
     */
    private final float[] lastColorHSV = new float[3];//上一次选取的颜色值（HSV）

    public boolean lastSetPureColor=false;//标记最后一次设置的是否为纯色
    public int brightProgress = 100;
    /*需要自动连接的蓝牙设备*/
    private final SyncArrayList<String> autoLinkDeviceList = new SyncArrayList<String>();/*所有需要自动连接的蓝牙adds*/

    /*存贮当前已经同步时间的设备*/
    public final HashMap<String, String> alreadySyncTimeLamp = new HashMap<String, String>();

    /**
     * Only reached from getInstance under sGlobalLock. The thread must be started before its
     * looper is read, and the background handler must exist before notifyInitialise posts to it.
     */
    private DataModel(Context context) {
        // Remember the application context.
        mApplicationContext = context.getApplicationContext();

        // Remember the UI thread.
        mUIhandler = new UIHandler(Looper.getMainLooper());

        // Create the background thread and handler.
        mBackgroundThread = new HandlerThread(TAG + ":Background");
        mBackgroundThread.start();
        mBackgroundHandler = new BackgroundHandler(mBackgroundThread.getLooper());

        /*通过上一次退出前保存在SharedPreferences的值，来决定是否开启监听摇晃*/
        /*判断是否需要开启摇晃监听*/
        if(SharedPref.getShakeSwitch(mApplicationContext)){
            SensorControl.getInstance().startListen();
        }

        // Loading is only queued here, so a caller that reads the lists right after getInstance
        // may still find them empty until the background load has run.
        notifyInitialise();
    }

    /**
     * The context is used only when the instance is first created; later calls return the existing
     * instance whatever context they pass.
     */
    public static DataModel getInstance(Context context) {
        synchronized (sGlobalLock) {
            if (sInstance == null) {
                sInstance = new DataModel(context);
            }

            return sInstance;
        }
    }

    /**
     * Same as the other getInstance, but takes the context from CustomApplication when it has to
     * create the instance.
     */
    public static DataModel getInstance() {
        synchronized (sGlobalLock) {
            if (sInstance == null) {
                sInstance = new DataModel(CustomApplication.getApplication().getApplicationContext());
            }

            return sInstance;
        }
    }

    /*返回需要自动连接蓝牙设备的adds*/
    public SyncArrayList<String> getAutoLinkDeviceList(){
        return autoLinkDeviceList;
    }

    /*添加需要自动连接的蓝牙设备 add*/
    public boolean addNeedAutoLinkDevice(String address){
        boolean isSuccess = false;

        // The check ignores letter case, so an address differing only in case counts as present
        // and false is returned. A null address is never found, so it is added.
        if(isNeedAutoLinkDevice(address)){//已经在需要自动连接列表中
            isSuccess = false;
        }else{//不在需要自动连接列表中
            DataModel.getInstance().autoLinkDeviceList.add(address);
            isSuccess = true;
        }
        return isSuccess;
    }

    /*清空所有需要蓝牙自动连接的设备 adds*/
    public boolean deleteAllNeedAutoLinkDevice(){
        // Always returns true. Only the in-memory list is emptied; the saved preference stays
        // until saveNeedAutoLinkDeviceToPref runs.
        boolean isSuccess = true;

        autoLinkDeviceList.clear();

        return isSuccess;
    }

    /*
    * 保存需要自动连接的adds到SharedPreferences
    * */
    public void saveNeedAutoLinkDeviceToPref(){
        // The set drops repeated addresses, and null entries are skipped before the set is handed
        // to SharedPref.
        HashSet<String> linkedAdds = new HashSet<String>();

        for(int i=0;i<autoLinkDeviceList.size();i++){
            String tmp = autoLinkDeviceList.get(i);
            if(tmp != null){
                linkedAdds.add(tmp);
            }
        }

        SharedPref.saveAutoLinkDeviceAdds(mApplicationContext, linkedAdds);
    }

    /*返回指定蓝牙设备，是否为需要自动连接*/
    public boolean isNeedAutoLinkDevice(String address){
        boolean isExist = false;

        if(address != null){
            for(int i=0;i<autoLinkDeviceList.size();i++){
                if(address.equalsIgnoreCase(autoLinkDeviceList.get(i))){
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }


    /**
     * Marks the last choice as a pure colour and converts RGB 0-255 into hue 0-360 and saturation
     * and value 0-1, in place. For example, (255,0,0) gives (0,1,1).
     */
    public synchronized void setLastColor(int r,int g,int b){
        lastSetPureColor = true;
        Color.RGBToHSV(r ,g , b ,lastColorHSV);
    }


    public synchronized float[] getLastColorHSV(){
        return lastColorHSV;
    }

    public long getCollectColorVersion(){
        return collectColorVersion;
    }

    /*获取上一次点击连接的那个灯*/
    public synchronized LampInfo getLastConnectLamp() {
        // Prefers the device BLEModel remembers as last connected, else the last entry of its
        // connected list. The result is null when neither exists or when the address is not in
        // gLampList.
        BluetoothDevice device = null;

        device = BLEModel.getInstance().getLastConnectDevice();

        if (device == null) {//上次连接的设备为空，则取当前已连接设备列表的最后一个设备
            SyncArrayList<BluetoothDevice> list = BLEModel.getInstance().getConnectLamps();
            if (list != null && list.size() > 0) {
                device = list.get(list.size() - 1);
            } else {
                LogUtils.i(TAG, "getCurConnectLamp: no ConnectedDevices");
            }
        }

        LampInfo info = null;

        if (device != null) {
            info = getLampInfo(device.getAddress());
        }

        return info;
    }

    /**
     * Runs on the background thread, so the database reads of the initial load stay off the main
     * thread.
     */
    final class BackgroundHandler extends Handler {
        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_Initialise:
                    // Lamps load before colours, then MSG_Initialise is posted to the UI handler,
                    // which ignores it.
                    initLampListFromDB();
                    initColorListFromDB();
                    notifyUIhandler(MSG_Initialise);
                    break;
                default:
                    break;
            }
        }
    }

    private void notifyInitialise() {
        synchronized (mLock) {
            // Removing a pending MSG_Initialise first keeps at most one load queued.
            mBackgroundHandler.removeMessages(MSG_Initialise);
            Message msg = mBackgroundHandler.obtainMessage();
            msg.what = MSG_Initialise;
            mBackgroundHandler.sendMessage(msg);
        }
    }


    /**
     * Rebuilds only the known-lamp map; gLampList is not filled from the database. A later stored
     * lamp with the same address replaces the earlier one in the map.
     */
    private void initLampListFromDB() {
        synchronized (sqLampMap) {
            sqLampMap.clear();
        }

        LampInfo lampInfo;
        ArrayList<LampInfo> dbList = LampProvider.queryItems(mApplicationContext);

        for (int i = 0; i < dbList.size(); i++) {
            lampInfo = dbList.get(i);

            if (lampInfo != null) {
                synchronized (sqLampMap) {
                    sqLampMap.put(lampInfo.getAddress(), lampInfo);
                }
            }
        }
    }

    /*从本地数据库获取用户收藏了的颜色列表，除第一次用户使用软件，加载默认值*/
    private void initColorListFromDB() {
        gColorList.clear();

        // On the first run each default colour goes through addCollectColor, which writes it to
        // the database, keeps the 8 newest and posts a colour update. Each is inserted at index 0,
        // so they end up in reverse order of Constants.defaultRecordColors. The flag saved
        // afterwards sends later runs down this database branch.
        if (SharedPref.getIsAlreadyRunFlag(mApplicationContext)) {
            ArrayList<ColorInfoData> dbList = ColorProvider.queryItems(mApplicationContext);

            for(int i=0;i<dbList.size();i++){
                gColorList.add(dbList.get(i));
            }

            collectColorVersion = System.currentTimeMillis();
        } else {
            ColorInfoData colorInfo;
            for (int i = 0; i < Constants.defaultRecordColors.length; i++) {
                colorInfo = new ColorInfoData();
                colorInfo.setColor(Constants.defaultRecordColors[i]);
                addCollectColor(colorInfo);
            }

            /*true表示已经运行过一次软件*/
            SharedPref.saveIsAlreadyRunFlag(mApplicationContext, true);
        }
    }

    /**
     * Runs on the main looper, so the Subject notify methods, and the observers they reach, are
     * called on the UI thread.
     */
    private class UIHandler extends Handler {
        public UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_Initialise:
                    break;
                case MSG_lamp_update:
                    notifyObserversOfLampInfoUpdate();
                    break;
                case MSG_collect_color_update:
                    notifyObserversOfCollectColorUpdate();
                    break;
                case MSG_curSelectLamp_change:
                    notifyObserversOfSelectLampChange();
                    break;
                default:
                    break;
            }
        }
    }

    public synchronized void notifyUIhandler(int msgType) {
        synchronized (mLock) {
            // Removing pending messages of the same type first merges them: three lamp changes
            // made before the main thread runs lead to one notifyObserversOfLampInfoUpdate.
            mUIhandler.removeMessages(msgType);
            Message msg = mUIhandler.obtainMessage();
            msg.what = msgType;
            mUIhandler.sendMessage(msg);
        }
    }

    public SyncArrayList<LampInfo> getLampList() {
        return gLampList;
    }

    public LampInfo getLastLamp() {
        // Reads index size-1, so the lamp list must not be empty when this is called.
        return gLampList.get(gLampList.size()-1);
    }

    public SyncArrayList<ColorInfoData> getColorList() {
        return gColorList;
    }

    public void clearColorList() {
        // Empties the in-memory list only. The colour database is untouched and no update message
        // is posted.
        gColorList.clear();
        collectColorVersion = System.currentTimeMillis();
    }

    public void updateColorList(byte value[], boolean reRead) {}
    /*添加一个新的收藏*/
    public synchronized boolean addCollectColor(ColorInfoData colorInfo) {
        // Returns false only for null input.
        boolean result = false;

        if (colorInfo != null) {
            // A colour already kept moves to the front: its row is updated, not doubled.
            int old = findColorInfo(colorInfo.getColor());
            if (old > -1) {
                gColorList.remove(old);
            }
            gColorList.add(0, colorInfo);
            ColorProvider.insertOrUpdateData(mApplicationContext, colorInfo);

            int index = 0;
            ColorInfoData tmp = null;
            // Keeps at most 8 favourites, newest first. With 8 stored and a new colour added, the
            // size reaches 9, so index 8 is removed from both list and database. Re-adding a
            // stored colour keeps the size at 8, so nothing is trimmed.
            while (gColorList.size() > 8) {
                index = gColorList.size() - 1;
                tmp = gColorList.get(index);
                if (tmp != null) {
                    ColorProvider.deleteData(mApplicationContext, tmp.getColor());
                }
                gColorList.remove(index);
            }

            result = true;
            collectColorVersion = System.currentTimeMillis();
            notifyUIhandler(MSG_collect_color_update);
        }

        return result;
    }
    /*通过rgb值删除某个收藏*/
    public synchronized boolean deleteCollectColor(int color) {
        boolean result = false;

        // Matches the exact int colour value; when it is absent nothing changes and false is
        // returned.
        int index = findColorInfo(color);
        if (index > -1) {
            gColorList.remove(index);
            ColorProvider.deleteData(mApplicationContext, color);
            collectColorVersion = System.currentTimeMillis();
            notifyUIhandler(MSG_collect_color_update);
            result = true;
        }

        return result;
    }

    /**
     * Linear search from the front that returns the first index whose colour equals the argument,
     * or -1.
     */
    private int findColorInfo(int color) {
        int index = -1;
        ColorInfoData tmp;

        for (int i = 0; i < gColorList.size(); i++) {
            tmp = gColorList.get(i);
            if (tmp != null) {
                if (tmp.getColor() == color) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }
    /*将设备加入gLampList，本地数据库中没有时保存进数据库*/
    public synchronized boolean addLampDevice(String address, String name) {
        boolean result = false;

        // A null address, or one already in gLampList, returns false with no change.
        if (address != null && findDevice(address) <= -1) {
            LampInfo lamp;

            synchronized (sqLampMap) {
                lamp = sqLampMap.get(address);
            }

            // A lamp unknown to the database gets a new record stamped with the current time, is
            // put in the map and is saved. A known lamp reuses its stored record, so the name
            // passed in is ignored.
            if (lamp == null) {
                lamp = new LampInfo();
                lamp.setTime(System.currentTimeMillis());
                lamp.setName(name);
                lamp.setAddress(address);

                synchronized (sqLampMap) {
                    sqLampMap.put(address, lamp);
                }

                LampProvider.insertOrUpdateData(mApplicationContext, lamp);
            }

            Log.i(TAG, "new device Name=" + name + ",Address=" + address);
            gLampList.add(lamp);
            notifyUIhandler(MSG_lamp_update);
            result = true;
        }

        return result;
    }
    /*删除一个连接的设备*/
    public synchronized void deleteLampDevice(BluetoothDevice device) {
        // Works only for a lamp in gLampList; it is then removed from the list, the known-lamp map
        // and the database. Adding it again creates a fresh record with a new time.
        int index = findDevice(device);

        if (index > -1) {
            gLampList.remove(index);
            synchronized (sqLampMap) {
                sqLampMap.remove(device.getAddress());
            }
            LampProvider.deleteData(mApplicationContext, device.getAddress());
            notifyUIhandler(MSG_lamp_update);
        }
    }

    private int findDevice(BluetoothDevice device) {
        int index = -1;

        if (device != null) {
            index = findDevice(device.getAddress());
        }


        return index;
    }

    /**
     * The address match is case-sensitive, unlike isNeedAutoLinkDevice.
     */
    private int findDevice(String address) {
        int index = -1;

        if (address != null) {
            LampInfo tmp;
            for (int i = 0; i < gLampList.size(); i++) {
                tmp = gLampList.get(i);
                if (tmp != null && tmp.getAddress() != null && tmp.getAddress().equals(address)) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    public synchronized LampInfo getLampInfo(String address){
        // Only lamps in gLampList are found; a lamp that is only in the database gives null.
        int index = findDevice(address);

        LampInfo info=null;
        if (index > -1) {
            info = gLampList.get(index);
        }

        return info;
    }

    public synchronized void saveDeviceInfo(String address, String uuidPrefix, byte[] value) {
        int index = findDevice(address);

        // value must not be null, since it is turned into a String for this log line before the
        // index check.
        LogUtils.i(TAG,"saveDeviceInfo index="+index+",address="+address+",uuidPrefix="+uuidPrefix+",valueStr="+
                new String(value)+",value="+ Utils.byteArrayToString(value));

        if (index > -1) {
            // Locks gLampList itself, on top of this instance's monitor, while the record is read
            // and updated.
            synchronized (gLampList) {
                LampInfo lampInfo = gLampList.get(index);
                if (lampInfo != null) {
                    LogUtils.i(TAG,"saveDeviceInfo updateDeviceInfo");

                    lampInfo.updateDeviceInfo(uuidPrefix, value);
                }
            }
        }
    }

    public synchronized byte[] getDeviceInfo(String address, String uuidPrefix) {
        int index = findDevice(address);
        byte[] value = null;


        if (index > -1) {
            synchronized (gLampList) {
                LampInfo lampInfo = gLampList.get(index);
                if (lampInfo != null) {
                    value = lampInfo.getDeviceInfo(uuidPrefix);
                }
            }
        }

        return value;
    }

    public void clearGLampList() {
        // Clears the session list only. The database and the known-lamp map keep their entries, so
        // lamps added again reuse their stored records.
        gLampList.clear();
        /*通知刷新设备列表*/
        notifyUIhandler(MSG_lamp_update);
    }
}
