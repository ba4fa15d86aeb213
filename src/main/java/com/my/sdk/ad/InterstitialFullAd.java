/*
 * A contract for an interstitial full-screen ad. Callers set a listener and extra parameters, read
 * its eCPM as a string, check isReady, and show it in a context.
 */
package com.my.sdk.ad;

import android.content.Context;

import com.my.sdk.ad.listener.InterstitialFullAdListener;

import java.util.Map;

/**
 * 插全屏广告
 */
public interface InterstitialFullAd {

    void setListener(InterstitialFullAdListener listener);

    void setExtendedParameter(Map<String, Object> extendedParameter);

    String getEcpm();

    boolean isReady();

    void show(Context context);
}
