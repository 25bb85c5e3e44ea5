/*
 * Writes errors to the Android log, under the fixed tag ivrclient or the caller's own.
 */
package org.yfzx.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ivrclient";

    public static void e(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
