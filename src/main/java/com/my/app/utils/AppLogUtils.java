/*
 * Writes debug logs only when the build flag LOG_OUT is true. String.valueOf turns a null message
 * into the text "null".
 */
package com.my.app.utils;

import android.util.Log;

import com.my.app.BuildConfig;

public class AppLogUtils {

    public static void log(String tag, String msg) {
        if (BuildConfig.LOG_OUT) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
