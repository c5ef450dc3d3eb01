/*
 * Stand-in for the core library's logger (io.adbrix.sdk), which can't be had here.
 * Only the members that this library calls.
 */
package io.adbrix.sdk.component;

import android.util.Log;

public class AbxLog {
    private static final String TAG = "AbxLog";

    private AbxLog() {}

    public static void d(String msg, boolean isDebugLog) { Log.d(TAG, msg); }

    public static void i(String msg, boolean isDebugLog) { Log.i(TAG, msg); }

    public static void w(String msg, boolean isDebugLog) { Log.w(TAG, msg); }

    public static void e(String msg, boolean isDebugLog) { Log.e(TAG, msg); }
}
