/*
 * Gives callers one static entry point for log output, so every message goes through the same
 * call.
 */
package com.quadalor.Utils;

import android.util.Log;

/**
 * Logging goes through android.util.Log at info level.
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
