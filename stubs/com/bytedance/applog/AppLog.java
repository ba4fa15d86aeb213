/*
 * Stand-in for the Rangers AppLog SDK (the analytics service is not rebuilt here): init keeps the
 * config, and each event is logged (tag "AppLog") with the app id and channel it would go to.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.alink.IALinkListener;

public class AppLog {

    private static final String TAG = "AppLog";
    private static InitConfig config;
    private static IALinkListener aLinkListener;
    private static boolean encryptAndCompress = true;
    private static boolean clipboardEnabled = true;

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void setClipboardEnabled(boolean enable) {
        clipboardEnabled = enable;
    }

    public static void setALinkListener(IALinkListener listener) {
        aLinkListener = listener;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        Log.i(TAG, "init appId=" + initConfig.appId + " channel=" + initConfig.channel);
    }

    public static void onEventV3(String event) {
        if (config == null) {
            Log.w(TAG, "not initialized, event dropped: " + event);
            return;
        }
        Log.i(TAG, "onEventV3 " + event + " appId=" + config.appId + " channel=" + config.channel);
    }
}
