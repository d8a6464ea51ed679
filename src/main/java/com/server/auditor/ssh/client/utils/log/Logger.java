/*
 * Thin wrapper over android.util.Log: each method forwards its tag and message, or exception, to
 * the matching Log level only while the static flag mIsEnable is true, so all output is suppressed
 * while it is false.
 */
package com.server.auditor.ssh.client.utils.log;

import android.util.Log;

/*
 * Overwrites Log class functions for control debug mode
 */
public class Logger {

    /**
     * Shared by every call site; it starts false and no method in this class changes it.
     */
    private static boolean mIsEnable = false;

    public static void e(String tag, String msg) {
        if (mIsEnable) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (mIsEnable) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, Exception ex) {
        if (mIsEnable) {
            Log.w(tag, ex);
        }
    }

    public static void i(String tag, String msg) {
        if (mIsEnable) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (mIsEnable) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (mIsEnable) {
            Log.v(tag, msg);
        }
    }

}
