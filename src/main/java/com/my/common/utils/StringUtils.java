/*
 * Treats null and zero-length strings as empty; strings of only whitespace are not empty.
 */
package com.my.common.utils;

public class StringUtils {

    /**
     * null 或空串
     */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }
}
