/*
 * Reports whether an su binary exists at any of five fixed paths. It returns true at the first one
 * found and checks no other locations.
 */
package com.my.common.utils;

import java.io.File;

public class RootUtils {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sbin/su"};

    /**
     * 是否存在 su
     */
    public static boolean isSuEnable() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
