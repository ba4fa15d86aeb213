/*
 * Stand-in for the GroMore SDK (not the real SDK): one loaded native ad (always ready).
 */
package com.bytedance.msdk.api.v2.ad.nativeAd;

public class GMNativeAd {

    public boolean isReady() {
        return true;
    }
}
