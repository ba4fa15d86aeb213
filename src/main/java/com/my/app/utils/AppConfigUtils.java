/*
 * Supplies a fixed channel identifier: getChannelId always returns the same constant.
 */
package com.my.app.utils;

public class AppConfigUtils {

    /**
     * 渠道
     */
    public static String getChannelId() {
        return "OPPO";
    }
}
