/*
 * Zero-pads clock fields, such as the minutes and seconds in the song times of the music page.
 */
package com.quadalor.Utils;

public class TimeUtils {

    /**
     * Two digits for an hour or minute, e.g. 5 gives "05" and 12 gives "12".
     */
    public static String TimeFormat(int time) {
        // Values below 0 or above 9 pass through unpadded, e.g. -3 gives "-3" and 125 gives "125".
        return time < 10 && time >= 0 ? "0" + time : String.valueOf(time);
    }
}
