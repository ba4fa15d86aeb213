/*
 * Forwards analytics events to MobclickAgent off the caller's thread. track copies the map's
 * non-null values as strings and sends them under the value of the "category" key. isEnabled
 * exposes the user-agreement flag, which track itself does not check.
 */
package com.my.app.sdk;

import com.my.common.data.CommonData;
import com.my.app.utils.AppThreadPoolUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EventTrackSdk {

    private static volatile EventTrackSdk instance;

    public static EventTrackSdk getInstance() {
        if (instance == null) {
            synchronized (EventTrackSdk.class) {
                if (instance == null) {
                    instance = new EventTrackSdk();
                }
            }
        }
        return instance;
    }

    /**
     * 用户同意协议后(此时 SDK 已初始化)才上报
     */
    public boolean isEnabled() {
        return CommonData.getInstance().isUserAgreement();
    }

    public void track(Map<String, Object> event) {
        try {
            AppThreadPoolUtils.getInstance().runSubThread(new Runnable() {
                @Override
                public void run() {
                    // Example: {category=login, count=3, note=null} becomes {category=login,
                    // count=3} with string values and is sent as event "login". A map without a
                    // non-null category sends nothing. The caller's map is read on the worker
                    // thread, after track has returned.
                    Set<String> keys = event.keySet();
                    Map<String, String> params = new HashMap<>();
                    for (String key : keys) {
                        Object value = event.get(key);
                        if (value != null) {
                            params.put(key, value.toString());
                        }
                    }
                    Object category = params.get("category");
                    if (category != null) {
                        MobclickAgent.onEvent(CommonData.getInstance().getContext(), category.toString(), params);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
