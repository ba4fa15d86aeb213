/*
 * A singleton that detects a second running copy of the app. It binds a local server socket named
 * after the package name. If another process already holds that name, binding fails and the check
 * returns true.
 */
package com.my.common.utils;

import android.net.LocalServerSocket;

import com.my.common.data.CommonData;

/**
 * 多开(虚拟环境)检测
 */
public class VirtualApkCheckUtil {

    private static volatile VirtualApkCheckUtil instance;
    /**
     * Held open for the life of this instance, so the name stays reserved by this process.
     */
    private LocalServerSocket localServerSocket;

    public static VirtualApkCheckUtil getSingleInstance() {
        if (instance == null) {
            synchronized (VirtualApkCheckUtil.class) {
                if (instance == null) {
                    instance = new VirtualApkCheckUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 同名的本地 socket 已被另一个进程占用时, 说明应用被多开
     */
    public boolean checkByCreateLocalServerSocket() {
        // Once this process holds the socket, later calls return false without binding again.
        if (localServerSocket != null) {
            return false;
        }
        try {
            localServerSocket = new LocalServerSocket(CommonData.getInstance().getContext().getPackageName());
            return false;
        } catch (Throwable e) {
            return true;
        }
    }
}
