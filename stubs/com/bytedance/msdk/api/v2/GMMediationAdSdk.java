/*
 * Stand-in for the GroMore SDK (not the real SDK): initialize marks the mediation config as loaded
 * (configLoadSuccess is true from then on) and calls each registered config callback once; ads
 * loaded before that fail. There is no OAID, getZbh gives "".
 */
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GMMediationAdSdk {

    private static final String TAG = "GMMediationAdSdk";
    private static boolean configLoaded = false;
    private static final List<GMSettingConfigCallback> callbacks = new ArrayList<>();

    public static String getZbh(Context context) {
        return "";
    }

    public static void initialize(Context context, GMAdConfig config) {
        Log.d(TAG, "initialize (stand-in): config loaded");
        List<GMSettingConfigCallback> waiting;
        synchronized (callbacks) {
            configLoaded = true;
            waiting = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (GMSettingConfigCallback callback : waiting) {
            callback.configLoad();
        }
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }
}
