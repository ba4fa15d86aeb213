package com.my.app.sdk;

import com.my.common.data.CommonData;
import com.my.common.utils.ThreadPoolUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TrackClient {

    private static volatile TrackClient instance;

    public static TrackClient getInstance() {
        if (instance == null) {
            synchronized (TrackClient.class) {
                instance = new TrackClient();
            }
        }
        return instance;
    }

    /**
     * The map is converted on a worker thread, so this returns at once. Changes the caller makes
     * to event afterwards may show up in what is sent. Null values are dropped. An event without
     * "category" is never sent, and category also goes out as a parameter. The try only catches
     * failures to schedule the task.
     */
    public void track(Map<String, Object> event) {
        try {
            ThreadPoolUtils.getInstance().runSubThread(new Runnable() {
                @Override
                public void run() {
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
