/*
 * Writes log lines under one tag, CCPush; info, warn and error always log, but debug lines are
 * dropped unless setDebug(true) was called.
 */
package com.cocos.push.service.util;

import android.util.Log;

public final class PushLogger {
    private static final String TAG = "CCPush";
    /**
     * Volatile, so a switch made on one thread is seen by loggers on other threads.
     */
    private static volatile boolean debug = false;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void debug(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
