/*
 * Returns the device manufacturer from Build.MANUFACTURER as the OS name.
 */
package com.my.common.utils;

import android.os.Build;

public class OSUtils {

    /**
     * 系统(厂商)名
     */
    public static String getOS() {
        return Build.MANUFACTURER;
    }
}
