/*
 * Static helpers for files, streams, installed and running packages, unit conversion, the soft
 * keyboard, and commands to BLE lamps. The lamp methods take the connected devices from BLEModel,
 * look up each one's cached LampInfo in DataModel by address, and pass byte payloads to
 * BLEModel.notifyWrite or notifyRead with a characteristic UUID string. The color helpers turn HSV
 * or RGB input into a ColorInfoData and then into the three-byte RGB payload that collectColor and
 * callers send. The byte helpers convert between unsigned bytes, little-endian int arrays and
 * readable text.
 */
package com.quadalor.Utils;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quadalor.data.ColorInfoData;
import com.quadalor.data.Constants;
import com.quadalor.data.LampInfo;
import com.quadalor.data.SyncArrayList;
import com.quadalor.model.BLEModel;
import com.quadalor.model.DataModel;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers. All synchronized methods here share the Utils.class lock, so a long BLE write
 * loop also holds up the other synchronized helpers on other threads.
 */
public class Utils {

    /**
     * Log tag; setLampCollectColor uses it when it reports a lamp whose colors were rewritten.
     */
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Returns the path of the app's private files directory, or null when the context or
     * getFilesDir gives null.
     */
    public static String getApplicationFilesPath(Context context) {

        String path = null;
        if (context != null) {
            File file = context.getFilesDir();
            if (file != null) {
                path = file.getPath();
            }
        }

        return path;
    }


    /**
     * Needs the READ_PHONE_STATE permission, and getDeviceId gives null on devices without
     * telephony.
     */
    public static String getSystemIMEI(Context context) {
        //个人设备识别号
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        //得到了IMEI值
        String imeiStr = telephonyManager.getDeviceId();
        return imeiStr;
    }

    /**
     * Close output stream quietly
     *
     * @param stream
     */
    public static void closeQuietly(OutputStream stream) {
        // Exceptions thrown by close, including IOException, are dropped, so this can be called
        // from a finally block without another try.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Close input stream quietly
     *
     * @param stream
     */
    public static void closeQuietly(InputStream stream) {
        // Same quiet close as the OutputStream overload, for input streams.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * get package name of currently running application
     *
     * @return
     */
    public synchronized static String getCurRunningAppPackage(Context context) {
        // getRunningTasks(1) returns at most the most recent task; recent Android versions limit
        // this list to the caller's own tasks.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = null;
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        // Null is returned when the list is null or empty or the task has no top activity.
        if (rti != null && rti.size() != 0 && rti.get(0).topActivity != null) {
            packageName = rti.get(0).topActivity.getPackageName();
        }
        return packageName;
    }

    /**
     * set disable or enable status of component
     *
     * @param componentName
     * @param newState
     * @return
     */
    public synchronized static boolean setComponentEnabledState(Context context,
                                                                ComponentName componentName, int newState) {
        // Returns false when the setting call throws; the failure is printed.
        boolean result = true;

        PackageManager pkgMngr = context.getPackageManager();// 包管理器
        // The change is applied with DONT_KILL_APP, so the owning app process keeps running after
        // the component state changes.
        try {
            // 启用组件，这里需要的是组件名，之所以要建立组件名，是应为一个应用APK中有多个组件，
            // 它们可以放在一起，你可以用不同的组件名把它们启动起来
            // 启用组件能够按组件名，按包名
            pkgMngr.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Returns null when the context is null, when no package has this uid, or when the lookup
     * throws; the result is an array because packages that share a user id share one uid.
     */
    public synchronized static String[] getPackagesForUid(Context context, int uid) {
        String[] packages = null;
        try {
            if (context != null) {
                packages = context.getPackageManager().getPackagesForUid(uid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packages;
    }

    /**
     * 返回APP是否是系统应用
     *
     * @param info
     * @return true则是系统应用，false则不是系统应用
     */
    public static boolean isSystemApp(ApplicationInfo info) {
        boolean result = false;

        // Bitwise test of FLAG_SYSTEM; a null info counts as not a system app.
        if ((info != null) && ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
            result = true;
        }

        return result;
    }

    /**
     * 是否是系统更新应用
     *
     * @param info
     * @return true是系统更新应用，flase不是系统更新应用
     */
    public static boolean isSystemUpdateApp(ApplicationInfo info) {
        boolean result = false;

        // FLAG_UPDATED_SYSTEM_APP marks a preinstalled app whose update was installed on top of
        // it.
        if ((info != null) && ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
            result = true;
        }

        return result;
    }

    /**
     * 是否是第三方应用
     *
     * @param info
     * @return true标识为第三方应用，flase标识不是第三方应用
     */
    public static boolean isUserApp(ApplicationInfo info) {
        boolean result = false;

        // An app counts as a user app only when it has neither FLAG_SYSTEM nor
        // FLAG_UPDATED_SYSTEM_APP; a null info gives false.
        if ((info != null) && (!isSystemApp(info)) && (!isSystemUpdateApp(info))) {
            result = true;
        }

        return result;
    }

    /**
     * 获取指定包名的应用信息
     *
     * @param context
     * @param packageName
     * @return
     */
    public synchronized static ApplicationInfo getApplicationInfo(Context context,
                                                                  String packageName) {
        ApplicationInfo applicationInfo = null;

        // A null context or an empty package name skips the lookup; an uninstalled name raises
        // NameNotFoundException, which is printed, and null is returned.
        if ((context != null) && (!StringUtils.isEmpty(packageName))) {
            try {
                applicationInfo = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return applicationInfo;
    }

    /**
     * Multiplying by 100 frees the last two decimal digits for a random value from 0 to 99; for
     * example curTime 5000 and random 37 give 500037.
     */
    public synchronized static long createId() {
        long curTime = System.currentTimeMillis();
        int random = (int) (Math.random() * 100);
        long id = curTime * 100 + random;
        return id;
    }

    /**
     * get running apps
     *
     * @param context
     * @return
     */
    public synchronized static ArrayList<String> getRunningPkgs(Context context) {

        // Collects the package names of running processes that belong to user apps, each name at
        // most once, in the order getRunningAppProcesses lists them.
        ArrayList<String> pkgList = new ArrayList<String>();
        if (context != null) {
            PackageManager pm = context.getPackageManager();

            ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> processes = mAm.getRunningAppProcesses();

            // A null process list counts as zero processes, so the result is an empty list.
            int count = processes != null ? processes.size() : 0;
            for (int i = 0; i < count; i++) {
                ActivityManager.RunningAppProcessInfo appProcess = processes.get(i);
                // A process name need not equal its package name, so ensureLabel maps the process
                // to an ApplicationInfo through its uid as well.
                ApplicationInfo ai = ensureLabel(pm, appProcess);
                if (ai != null) {
                    if (isUserApp(ai)) {
                        addItem(pkgList, ai.packageName);
                    }
                }
            }
        }

        return pkgList;
    }

    /**
     * Linear search keeps the list free of duplicates; a null name is never added.
     */
    private static void addItem(ArrayList<String> pkgList, String needAddPkgName) {
        if (needAddPkgName != null) {
            for (String pkgName : pkgList) {
                if (needAddPkgName.equals(pkgName)) {
                    return;
                }
            }

            pkgList.add(needAddPkgName);
        }
    }


    /**
     * Tries, in order: the process name as a package whose uid matches the process uid; the only
     * package under that uid; the first package under the uid whose shared user label resolves to
     * text; and finally the first package under the uid. Returns null when the uid has no packages
     * or the final lookup fails.
     */
    private static ApplicationInfo ensureLabel(PackageManager pm,
                                               ActivityManager.RunningAppProcessInfo appProcess) {
        String pkgName = appProcess.processName;

        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            // The uid check rejects a package that has the process's name but runs under a
            // different uid, and falls through to the uid-based lookups.
            if (ai.uid == appProcess.uid) {
                return ai;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        String[] pkgs = pm.getPackagesForUid(appProcess.uid);
        if (pkgs == null || pkgs.length == 0) {
            return null;
        }
        if (pkgs.length == 1) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(pkgs[0], PackageManager.GET_UNINSTALLED_PACKAGES);
                return ai;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        for (String name : pkgs) {
            try {
                PackageInfo pi = pm.getPackageInfo(name, 0);
                // A sharedUserLabel of 0 means the package declares no label for its shared user
                // id, so it is passed over.
                if (pi.sharedUserLabel != 0) {
                    CharSequence nm = pm.getText(name, pi.sharedUserLabel, pi.applicationInfo);
                    if (nm != null) {
                        ApplicationInfo ai = pi.applicationInfo;
                        return ai;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        // Fallback when no package has a readable shared label: the first package of the uid, or
        // null if that lookup fails too.
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(pkgs[0], PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {

        }

        return ai;
    }


    public synchronized static long millisecondToSecond(long millisecond) {
        // Integer division drops the remainder: 1999 ms becomes 1 s.
        return millisecond / 1000;
    }

    //return millisecond
    public synchronized static long secondToMillisecond(long second) {
        // Example: 3 s becomes 3000 ms.
        return second * 1000;
    }

    //return kilobyte
    public synchronized static long byteToKbyte(long byteValue) {
        // Divides by 1024 and drops the remainder, so 1023 bytes gives 0 and 2048 gives 2.
        return byteValue / 1024;
    }

    /**
     * 关闭键盘
     *
     * @param context
     * @param edit
     */
    public static void hideSoftInput(Context context, EditText edit) {
        if (context != null && edit != null) {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the edit, so the edit must be attached to a window for
            // the keyboard to close.
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    /**
     * 打开键盘
     *
     * @param context
     * @param edit
     */
    public static void showSoftInput(Context context, EditText edit) {
        if (context != null && edit != null) {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edit, 0);
        }
    }

    /**
     * Cuts the input to the 36-character length of a canonical UUID string; null or shorter input
     * comes back unchanged, and any extra trailing text is dropped.
     */
    public static String getUuidPrefix(String uuid) {
        String uuidPrefix = uuid;
        if (uuid != null && uuid.length()
                > "F000FFA0-0451-4000-B000-000000000000".length()) {
            uuidPrefix = uuid.substring(0,
                    "F000FFA0-0451-4000-B000-000000000000".length());
        }

        return uuidPrefix;
    }

    /*
    设置RGB一次
    */
    public synchronized static void setLampColor(byte[] colorByte) {
        // Writes the color to FFA4 only for connected lamps that have a LampInfo and a cached FFA3
        // value whose first byte Constants.isTurnOn accepts; any other lamp gets no write.
        SyncArrayList<BluetoothDevice> connectLamps = BLEModel.getInstance().getConnectLamps();

        for (int i = 0; i < connectLamps.size(); i++) {
            BluetoothDevice tmp = connectLamps.get(i);
            if (tmp != null) {
                LampInfo lampInfo = DataModel.getInstance().getLampInfo(tmp.getAddress());
                if (lampInfo != null) {
                    byte[] value = lampInfo
                            .getDeviceInfo("F000FFA3-0451-4000-B000-000000000000");
                    if (value != null) {
                        if (Constants.isTurnOn(value[0])) {
                            BLEModel.getInstance().notifyWrite(
                                    lampInfo.getAddress(),
                                    "F000FFA4-0451-4000-B000-000000000000",
                                    colorByte);
                        }
                    }
                }
            }
        }
    }

    /*
    直接保存RGB字节
    */
    public synchronized static void saveLampColor(byte[] colorByte) {
        // Same lamp filter as setLampColor; only the target characteristic, FFA5, differs.
        SyncArrayList<BluetoothDevice> connectLamps = BLEModel.getInstance().getConnectLamps();

        for (int i = 0; i < connectLamps.size(); i++) {
            BluetoothDevice tmp = connectLamps.get(i);
            if (tmp != null) {
                LampInfo lampInfo = DataModel.getInstance().getLampInfo(tmp.getAddress());
                if (lampInfo != null) {
                    byte[] value = lampInfo
                            .getDeviceInfo("F000FFA3-0451-4000-B000-000000000000");
                    if (value != null) {
                        if (Constants.isTurnOn(value[0])) {
                            BLEModel.getInstance().notifyWrite(
                                    lampInfo.getAddress(),
                                    "F000FFA5-0451-4000-B000-000000000000",
                                    colorByte);
                        }
                    }
                }
            }
        }
    }

    /*
    直接保存RGB字节由于DAC1
    */
    public synchronized static void saveLampColorByDAC(byte[] colorByte) {
        // Same lamp filter as setLampColor, writing to FFA2 instead.
        SyncArrayList<BluetoothDevice> connectLamps = BLEModel.getInstance().getConnectLamps();

        for (int i = 0; i < connectLamps.size(); i++) {
            BluetoothDevice tmp = connectLamps.get(i);
            if (tmp != null) {
                LampInfo lampInfo = DataModel.getInstance().getLampInfo(tmp.getAddress());
                if (lampInfo != null) {
                    byte[] value = lampInfo
                            .getDeviceInfo("F000FFA3-0451-4000-B000-000000000000");
                    if (value != null) {
                        if (Constants.isTurnOn(value[0])) {
                            BLEModel.getInstance().notifyWrite(
                                    lampInfo.getAddress(),
                                    "F000FFA2-0451-4000-B000-000000000000",
                                    colorByte);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes one two-byte command to FFA3 of every connected lamp: 'S' then 'O' to turn on, or 'S'
     * then 'C' to turn off. The lamp's cached state is not checked.
     */
    public synchronized static void turnOnOrOffLamp(boolean turnOnLamp) {
        SyncArrayList<BluetoothDevice> connectLamps = BLEModel.getInstance().getConnectLamps();
        if (connectLamps != null) {
            if (connectLamps.size() != 0) {
                byte[] value = null;

                byte[] switchCMD = null;
                byte[] openOrCloseCMD = null;
                if (turnOnLamp) {
                    switchCMD = "S".getBytes();
                    openOrCloseCMD = "O".getBytes();
                } else {
                    switchCMD = "S".getBytes();
                    openOrCloseCMD = "C".getBytes();
                }

                // Only the first byte of each one-letter string is used; ASCII letters encode to a
                // single byte.
                value = new byte[2];
                value[0] = switchCMD[0];
                value[1] = openOrCloseCMD[0];
                for (int i = 0; i < connectLamps.size(); i++) {
                    BluetoothDevice tmp = connectLamps.get(i);
                    if (tmp != null) {
                        BLEModel.getInstance().notifyWrite(tmp.getAddress(), "F000FFA3-0451-4000-B000-000000000000", value);
                    }
                }
            }
        }
    }

    /**
     * 设置为那种省电模式
     *
     * @param attributeMode
     */
    public synchronized static void setAttributeModeIfNeed(byte[] attributeMode) {
        // Goes over DataModel's lamp list, not only connected lamps, and writes 'M' plus
        // attributeMode[0] to FFA3 only when the cached FFA3 value is missing, shorter than two
        // bytes, or has a different second byte. For example, cached second byte 2 with mode {2}
        // sends nothing, and mode {3} sends the command. An empty attributeMode throws
        // ArrayIndexOutOfBoundsException.
        SyncArrayList<LampInfo> lampList = DataModel.getInstance().getLampList();
        if (lampList != null) {
            if (lampList.size() != 0) {
                byte[] value = null;

                byte[] modeCMD = "M".getBytes();
                value = new byte[2];
                value[0] = modeCMD[0];
                value[1] = attributeMode[0];
                for (int i = 0; i < lampList.size(); i++) {
                    LampInfo tmp = lampList.get(i);
                    if (tmp != null) {
                        byte[] curEnergy = tmp.getDeviceInfo("F000FFA3-0451-4000-B000-000000000000");

                        if (curEnergy == null || curEnergy.length < 2
                                || curEnergy[1] != value[1]) {
                            BLEModel.getInstance().notifyWrite(tmp.getAddress(), "F000FFA3-0451-4000-B000-000000000000", value);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置为那种省电模式
     *
     * @param attributeMode
     */
    public synchronized static void setAttributeMode(byte[] attributeMode) {
        // Sends the same 'M' command as setAttributeModeIfNeed, but to every connected lamp
        // without comparing it to the cached value.
        SyncArrayList<BluetoothDevice> connectLamps = BLEModel.getInstance().getConnectLamps();
        if (connectLamps != null) {
            if (connectLamps.size() != 0) {
                byte[] value = null;

                byte[] modeCMD = "M".getBytes();
                value = new byte[2];
                value[0] = modeCMD[0];
                value[1] = attributeMode[0];
                for (int i = 0; i < connectLamps.size(); i++) {
                    BluetoothDevice tmp = connectLamps.get(i);
                    if (tmp != null) {
                        BLEModel.getInstance().notifyWrite(tmp.getAddress(), "F000FFA3-0451-4000-B000-000000000000", value);
                    }
                }
            }
        }
    }

    /**
     * For each connected lamp whose stored collect-color version differs from DataModel's, writes
     * the clear command 'C',1 to FFAD, sends the colors through collectColor, then stores the
     * current version. Later calls skip that lamp until DataModel's version changes.
     */
    public synchronized static void setLampCollectColor() {

        SyncArrayList<BluetoothDevice> connectLamps = BLEModel.getInstance().getConnectLamps();
        if (connectLamps != null) {
            if (connectLamps.size() != 0) {
                for (int i = 0; i < connectLamps.size(); i++) {
                    BluetoothDevice tmp = connectLamps.get(i);
                    if (tmp != null) {
                        LampInfo lampInfo = DataModel.getInstance().getLampInfo(tmp.getAddress());
                        if (lampInfo != null) {
                            if (lampInfo.getCollectColorVersion() != DataModel.getInstance().getCollectColorVersion()) {
                                // clear the lamp's collected colors before writing the new ones
                                byte[] clearCMD = "C".getBytes();
                                byte[] value = new byte[2];
                                value[0] = clearCMD[0];
                                value[1] = 1;
                                BLEModel.getInstance().notifyWrite(tmp.getAddress(), "F000FFAD-0451-4000-B000-000000000000", value);
                                collectColor(tmp.getAddress());
                                lampInfo.setCollectColorVersion(DataModel.getInstance().getCollectColorVersion());
                                LogUtils.i(TAG, "collectColor address = " + tmp.getAddress()
                                        + ",ColorVersion=" + lampInfo.getCollectColorVersion());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends one three-byte RGB payload per color from DataModel's list to the FFAA characteristic
     * of the given address.
     */
    private synchronized static void collectColor(String address) {
        SyncArrayList<ColorInfoData> colorList = DataModel.getInstance().getColorList();
        for (int i = 0; i < colorList.size(); i++) {
            ColorInfoData tmp = colorList.get(i);
            if (tmp != null) {
                BLEModel.getInstance().notifyWrite(address, "F000FFAA-0451-4000-B000-000000000000", getColorByte(tmp));
                // The check runs after the write, so at most eight colors go out, at list indices 0
                // through 7. Null entries send nothing but still advance the index.
                if (i >= 7) {
                    return;
                }
            }
        }
    }

    /**
     * 查询出来是哪8个颜色，要第2条和第一个都查询完成才算查询完成
     */
    public synchronized static void queryCollectColor() {
        // Issues two reads to the last connected lamp, FFAC first and then FFAB; nothing here
        // waits for the results or combines them.
        LampInfo curSelectLampInfo = DataModel.getInstance().getLastConnectLamp();
        if (curSelectLampInfo != null) {
            BLEModel.getInstance().notifyRead(curSelectLampInfo.getAddress(), "F000FFAC-0451-4000-B000-000000000000");
            BLEModel.getInstance().notifyRead(curSelectLampInfo.getAddress(), "F000FFAB-0451-4000-B000-000000000000");
        }
    }

    public synchronized static void setLightMode(byte[] writeValue) {
        SyncArrayList<BluetoothDevice> connectLamps = BLEModel.getInstance().getConnectLamps();

        if (connectLamps != null) {
            if (connectLamps.size() != 0) {
                for (int i = 0; i < connectLamps.size(); i++) {
                    BluetoothDevice tmp = connectLamps.get(i);
                    if (tmp != null) {
                        // writeValue goes unchanged to FFAD, the same characteristic that receives
                        // the clear command in setLampCollectColor.
                        BLEModel.getInstance().notifyWrite(tmp.getAddress(), "F000FFAD-0451-4000-B000-000000000000", writeValue);
                    }
                }
            }
        }
    }

    /**
     * Prints each byte as unsigned, so {-1, 16} becomes "[255,16]"; an empty array gives "[]" and
     * null gives an empty string.
     */
    public static String byteArrayToString(byte[] datas) {
        String result = "";
        if (datas != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("[");
            for (int i = 0; i < datas.length; i++) {
                buffer.append(Utils.byteToInt(datas[i]));
                if (i < datas.length - 1) {
                    buffer.append(",");
                }
            }
            buffer.append("]");
            result = buffer.toString();
        }

        return result;
    }

    public static String toUpperCase(String uuid) {
        return uuid == null ? null : uuid.toUpperCase();
    }

    /**
     * With null hsv the ColorInfoData keeps its defaults; otherwise w is set to 0 and color holds
     * the opaque ARGB int from HSVToColor.
     */
    public synchronized static ColorInfoData getColorInfoData(float[] hsv) {
        ColorInfoData colorInfoData = new ColorInfoData();

        if (hsv != null) {
            colorInfoData.setW(0);
            colorInfoData.setColor(Color.HSVToColor(hsv));
        }

        return colorInfoData;
    }

    public synchronized static byte[] getColorByte(int r, int g, int b, int value) {
        // The starting values are overwritten by RGBToHSV, which fills all three slots.
        float[] hsv = new float[]{0f, 0f, 1f};

        Color.RGBToHSV(r, g, b, hsv);

        // value is a percentage that replaces the brightness: 50 gives V 0.5, so pure red at value
        // 50 comes out at about half intensity.
        hsv[2] = (float) (value * 1.0 / 100);
        ColorInfoData colorInfoData = getColorInfoData(hsv);

        return getColorByte(colorInfoData);
    }

    public synchronized static byte[] getColorByte(float[] hsv) {
        ColorInfoData colorInfoData = getColorInfoData(hsv);

        return getColorByte(colorInfoData);
    }

    /**
     * 获取ColorInfoData中颜色的字节数据，array[0] 代表r 的byte值 array[1] 代表g 的byte值 array[2]
     * 代表b 的byte值
     *
     * @param colorInfoData
     * @return
     */
    public synchronized static byte[] getColorByte(ColorInfoData colorInfoData) {
        // Always returns three bytes, and a null input gives {0,0,0}. Channels from 0 to 255 are
        // narrowed to byte, so 200 is stored as -56 with the same bits, and byteToInt turns it
        // back. The w field is not used.
        byte[] valueItem = new byte[3];

        if (colorInfoData != null) {
            int red = Color.red(colorInfoData.getColor());
            int green = Color.green(colorInfoData.getColor());
            int blue = Color.blue(colorInfoData.getColor());

            valueItem[0] = (byte) red;
            valueItem[1] = (byte) green;
            valueItem[2] = (byte) blue;
        }

        return valueItem;
    }

    public static int byteToInt(byte b) {
        // Masking with 0xFF turns a signed byte into 0..255: (byte) -56 becomes 200.
        return b & 0xFF;
    }

    /**
     * Little-endian: index 0 holds the lowest byte, so 0x12345678 becomes {0x78, 0x56, 0x34,
     * 0x12}.
     */
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) ((value >> 24) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[0] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * Reverses intToBytes: {0x78, 0x56, 0x34, 0x12} gives 0x12345678. A null or empty array gives
     * 0, and a shorter array fills the high bytes with zero. Java masks int shift distances to
     * five bits, so a fifth byte would shift by 0 and OR into the lowest byte.
     */
    public synchronized static int bytesToInt(byte[] src) {
        int value = 0;

        if (src != null) {
            for (int i = 0; i < src.length; i++) {
                if (i == 0) {
                    value = src[i] & 0xFF;
                } else {
                    value |= ((src[i] & 0xFF) << (i * 8));
                }
            }
        }

        return value;
    }
}
