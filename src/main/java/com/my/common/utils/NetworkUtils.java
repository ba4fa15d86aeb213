/*
 * A singleton that reports the active network's type name, reading ConnectivityManager through the
 * context held by CommonData.
 */
package com.my.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.my.common.data.CommonData;

public class NetworkUtils {

    private static volatile NetworkUtils instance;

    public static NetworkUtils getInstance() {
        if (instance == null) {
            synchronized (NetworkUtils.class) {
                if (instance == null) {
                    instance = new NetworkUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 网络类型: WIFI, MOBILE, NONE 或其他类型名
     */
    public String getNetWorkType() {
        ConnectivityManager manager = (ConnectivityManager) CommonData.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network that is not connected all give NONE.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // getTypeName returns names such as WIFI or MOBILE for a connected network.
        return info.getTypeName();
    }
}
