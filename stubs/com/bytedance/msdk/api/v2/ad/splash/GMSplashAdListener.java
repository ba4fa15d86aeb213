/*
 * Stand-in for the GroMore SDK (not the real SDK): show callbacks of a splash ad. The stand-in
 * fires onAdShow then onAdDismiss (or onAdShowFail); it never skips.
 */
package com.bytedance.msdk.api.v2.ad.splash;

import com.bytedance.msdk.api.AdError;

public interface GMSplashAdListener {

    void onAdShow();

    void onAdShowFail(AdError adError);

    void onAdSkip();

    void onAdDismiss();
}
