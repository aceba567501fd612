/*
 * Stand-in for the Umeng update SDK (not the app's own code): it never checks for or reports an
 * update.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }

    /**
     * The flag is ignored here.
     */
    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }
}
