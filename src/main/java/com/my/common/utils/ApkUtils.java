/*
 * A lazily created singleton that reads this app's package name, version and label through the
 * context held by CommonData. getVersionName and getVersionCode each query package info afresh.
 * When the lookup fails they fall back to an empty string or 0.
 */
package com.my.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.my.common.data.CommonData;

/**
 * 当前应用的包信息
 */
public class ApkUtils {

    private static volatile ApkUtils instance;

    public static ApkUtils getInstance() {
        if (instance == null) {
            synchronized (ApkUtils.class) {
                if (instance == null) {
                    instance = new ApkUtils();
                }
            }
        }
        return instance;
    }

    private Context getContext() {
        return CommonData.getInstance().getContext();
    }

    /**
     * On NameNotFoundException the trace is printed and null is returned, which the version
     * getters map to their defaults.
     */
    private PackageInfo getPackageInfo() {
        try {
            return getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getPackageName() {
        return getContext().getPackageName();
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * loadLabel resolves the application label, falling back to the package name when no label is
     * set.
     */
    public String getAppName() {
        return getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString();
    }
}
