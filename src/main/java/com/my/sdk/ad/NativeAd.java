/*
 * A contract for a native ad that exposes readiness, a cache flag and a load listener.
 */
package com.my.sdk.ad;

import com.my.sdk.ad.listener.NativeAdListener;

/**
 * 原生(信息流)广告
 */
public interface NativeAd {

    boolean isReady();

    boolean isCache();

    void setListener(NativeAdListener listener);
}
