/*
 * Stand-in for the GroMore SDK (not the real SDK): initialize marks the mediation config as loaded
 * (configLoadSuccess is true from then on); there is no OAID, getZbh gives "".
 */
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.util.Log;

public class GMMediationAdSdk {

    private static final String TAG = "GMMediationAdSdk";
    private static boolean configLoaded = false;

    public static String getZbh(Context context) {
        return "";
    }

    public static void initialize(Context context, GMAdConfig config) {
        Log.d(TAG, "initialize (stand-in): config loaded");
        configLoaded = true;
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }
}
