/*
 * A singleton holding two shared Gson instances. One is compact and the default; the other uses
 * pretty printing for readable multi-line JSON. Gson instances can be shared across threads, so
 * both are reused rather than rebuilt.
 */
package com.my.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

    private static volatile GsonUtils instance;
    private final Gson gson = new Gson();
    private final Gson gsonFormatJson = new GsonBuilder().setPrettyPrinting().create();

    public static GsonUtils getInstance() {
        if (instance == null) {
            synchronized (GsonUtils.class) {
                if (instance == null) {
                    instance = new GsonUtils();
                }
            }
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * 格式化输出
     */
    public Gson getGsonFormatJson() {
        return gsonFormatJson;
    }
}
