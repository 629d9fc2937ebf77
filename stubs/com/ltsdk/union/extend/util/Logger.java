// Replacement for the LT SDK's logger.
package com.ltsdk.union.extend.util;

import android.util.Log;

public class Logger {
    public static final String TAG = "ltsdk";
    public static boolean DEBUG = false;

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
