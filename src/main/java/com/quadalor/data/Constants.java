/*
 * Shared constants and small byte helpers for the lamp protocol. It holds the notification
 * descriptor uuid, the default and bar colours, tests on single status bytes and the packed time
 * of day used for clock sync.
 */
package com.quadalor.data;

import java.util.Calendar;

public class Constants {

    /**
     * The standard Client Characteristic Configuration descriptor (0x2902) that turns on
     * notifications.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * The favourites a first run gets.
     */
    public static final int[] defaultRecordColors = {
            0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF00FF00,
            0xFF00FFFF, 0xFF0000FF, 0xFF8000FF, 0xFFFF00FF};

    /**
     * One colour per visualizer bar.
     */
    public static final int[] sevenColors = {
            0xFFFF0000, 0xFFFF7F00, 0xFFFFFF00, 0xFF00FF00,
            0xFF00FFFF, 0xFF0000FF, 0xFF8B00FF};

    /**
     * Byte 0 of the FFA3 state: 'O' on, 'C' off.
     */
    public static boolean isTurnOn(byte value) {
        return isEquals(value, "O");
    }

    /**
     * Byte 1 of the FFA3 state: 'C' colour mode, 'W' white mode.
     */
    public static boolean isModelC(byte value) {
        return isEquals(value, "C");
    }

    /**
     * Compares with the string's first byte, e.g. 'S' with "S".
     */
    public static boolean isEquals(byte value, String str) {
        // Only the first byte of str takes part, so "On" and "O" compare the same, and an empty
        // str has no byte 0 and throws.
        return value == str.getBytes()[0];
    }

    /**
     * The phone's clock for the lamp's time sync (FFA6): {minute, hour, second}, minute before hour
     * as in the timer packets.
     */
    public static byte[] getCurTimeByte() {
        // A fresh Calendar on each call holds the current time in the default time zone.
        Calendar calendar = Calendar.getInstance();
        byte[] value = new byte[3];
        // Each field fits in a byte, so the casts keep the value, e.g. 14:05:09 gives {5, 14, 9}.
        value[0] = (byte) calendar.get(Calendar.MINUTE);
        value[1] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        value[2] = (byte) calendar.get(Calendar.SECOND);
        return value;
    }
}
