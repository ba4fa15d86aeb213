/*
 * A lazily created singleton that collects device details: Android ID, brand, model, wlan0 MAC,
 * IMEI and operator name. It also runs two environment checks, one on Build fields and one on the
 * current stack trace. getMac and getImei catch failures and return an empty string.
 * getOperatorName returns an empty string when the telephony service is missing.
 */
package com.my.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.my.common.data.CommonData;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息
 */
public class SystemUtils {

    private static volatile SystemUtils instance;

    public static SystemUtils getInstance() {
        if (instance == null) {
            synchronized (SystemUtils.class) {
                if (instance == null) {
                    instance = new SystemUtils();
                }
            }
        }
        return instance;
    }

    private Context getContext() {
        return CommonData.getInstance().getContext();
    }

    public String getAndroidId() {
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    /**
     * wlan0 的 MAC, 取不到时为空串
     */
    public String getMac() {
        try {
            // Scans every network interface for one named wlan0, ignoring case. Only the first
            // match is used.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) continue;
                byte[] address = networkInterface.getHardwareAddress();
                // A wlan0 with no hardware address returns empty at once instead of searching
                // further.
                if (address == null) return "";
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    if (sb.length() > 0) sb.append(':');
                    // Each byte becomes two uppercase hex digits joined by colons. For example,
                    // bytes 0x02 and 0xAB give 02:AB.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no interface is named wlan0 or the enumeration throws.
        return "";
    }

    /**
     * 没有权限或系统不允许时为空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as a missing permission, maps to an empty string, and so does a
            // null device ID.
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public String getOperatorName() {
        TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    public boolean isEmulator() {
        // True when any one Build value contains or starts with one of the listed emulator marker
        // strings.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    /**
     * 抛出异常, 调用栈中有 Xposed 的类即说明存在 Xposed
     */
    public boolean isXposedExistByThrow() {
        try {
            // Throwing locally captures the current call stack. Any frame whose class name
            // contains the given package prefix makes the method return true.
            throw new Exception("check");
        } catch (Exception e) {
            for (StackTraceElement element : e.getStackTrace()) {
                if (element.getClassName().contains("de.robv.android.xposed")) {
                    return true;
                }
            }
        }
        return false;
    }
}
