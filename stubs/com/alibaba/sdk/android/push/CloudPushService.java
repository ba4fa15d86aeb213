/*
 * Stand-in for the push SDK's service (no push server here): register gives this install a device
 * token of its own, kept in the app's preferences, and getDeviceId returns it once registered.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {

    private SharedPreferences preferences;

    public void register(Context context, CommonCallback callback) {
        preferences = context.getSharedPreferences("push_stub", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_id", deviceId).apply();
        }
        callback.onSuccess("success");
    }

    public String getDeviceId() {
        return preferences == null ? null : preferences.getString("device_id", null);
    }
}
