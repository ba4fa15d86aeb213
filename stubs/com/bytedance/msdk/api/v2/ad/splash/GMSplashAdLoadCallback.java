/*
 * Stand-in for the GroMore SDK (not the real SDK): load callbacks of a splash ad (the stand-in
 * loads at once, so onAdLoadTimeout is never called).
 */
package com.bytedance.msdk.api.v2.ad.splash;

import com.bytedance.msdk.api.AdError;

public interface GMSplashAdLoadCallback {

    void onSplashAdLoadFail(AdError adError);

    void onSplashAdLoadSuccess();

    void onAdLoadTimeout();
}
