/*
 * Holds one process-wide exception callback in a static instance. newInstance stores the caller's
 * IOnCaughtException when nothing is stored yet. After that, later newInstance calls return the
 * stored instance and ignore their argument. getInstance returns the stored instance if there is
 * one. Otherwise it builds a fallback each time, which logs through android.util.Log or prints
 * stack traces and is never stored.
 */
package com.valmenex.terminal.caughtexception;

import android.util.Log;

public class CaughtExceptionSingleton {

    private static CaughtExceptionSingleton sInstance;
    /**
     * Set true by the fallback constructor and false by the callback constructor; newInstance
     * checks it together with sInstance before replacing the stored instance.
     */
    private static boolean isDefaultInstance = false;
    private IOnCaughtException mOnCaughtException;


    private CaughtExceptionSingleton(IOnCaughtException  onCaughtException) {
        mOnCaughtException = onCaughtException;
        isDefaultInstance = false;
    }

    /**
     * Fallback callback: string and action/label reports go to the error log, and throwables only
     * have their stack traces printed.
     */
    private CaughtExceptionSingleton() {
        mOnCaughtException = new IOnCaughtException() {
            @Override
            public void onCaughtException(String tag) {
                Log.e(CaughtExceptionSingleton.class.getSimpleName(), tag);
            }

            @Override
            public void onCaughtException(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onCaughtException(Throwable e, String extraInfo) {
                e.printStackTrace();
            }

            @Override
            public void onCaughtIssue(String action, String label) {
                Log.e("CaughtExceptionSingleTon", String.format("Action = %s; Label = %s;", action, label));
            }
        };
        isDefaultInstance = true;
    }

    /**
     * Once a caller-supplied callback is stored, it is returned here unchanged, so a second call
     * with a different callback gets the first one back.
     */
    public static CaughtExceptionSingleton newInstance(IOnCaughtException obj) {
        if (sInstance == null || isDefaultInstance) {
            sInstance = new CaughtExceptionSingleton(obj);
        }
        return sInstance;
    }

    public static CaughtExceptionSingleton getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        // The fallback is not assigned to sInstance, so every call made before newInstance returns
        // a new object.
        return new CaughtExceptionSingleton();
    }

    public IOnCaughtException getCallback() {
        return mOnCaughtException;
    }
}
