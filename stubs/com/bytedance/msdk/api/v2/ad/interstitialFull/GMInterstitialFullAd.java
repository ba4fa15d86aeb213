/*
 * Stand-in for the GroMore SDK (not the real SDK): an interstitial / full-screen video ad, with no
 * ad network behind it. loadAd posts to the main thread: onInterstitialFullAdLoad then
 * onInterstitialFullCached, or onInterstitialFullLoadFail(AdError) when the load-fail switch is on
 * (setLoadFail for tests, system property "gromore.interstitialFull.fail=true" for runs; it covers
 * both the interstitial and the full-screen video). Ready after a load until shown. showAd posts
 * onInterstitialFullShow then onInterstitialFullClosed. eCPM: GMAdEcpmInfo.current().
 * destroy releases the ad: no callback follows it. Every load also fails until
 * GMMediationAdSdk.initialize has loaded the mediation config.
 */
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

public class GMInterstitialFullAd {

    private static Boolean loadFail;

    /**
     * true: every load fails; null goes back to the system property.
     */
    public static void setLoadFail(Boolean fail) {
        loadFail = fail;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GMInterstitialFullAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotInterstitialFull adSlot, final GMInterstitialFullAdLoadCallback callback) {
        final boolean fail = !GMMediationAdSdk.configLoadSuccess()
                || (loadFail != null ? loadFail : Boolean.getBoolean("gromore.interstitialFull.fail"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (fail) {
                    callback.onInterstitialFullLoadFail(new AdError(20001, "no ad (GroMore stand-in)"));
                    return;
                }
                ready = true;
                callback.onInterstitialFullAdLoad();
                callback.onInterstitialFullCached();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public GMAdEcpmInfo getBestEcpm() {
        return GMAdEcpmInfo.current();
    }

    public GMAdEcpmInfo getShowEcpm() {
        return GMAdEcpmInfo.current();
    }

    public void showAd(Activity activity) {
        final boolean shown = ready;
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!shown) {
                    listener.onInterstitialFullShowFail(new AdError(20002, "ad not ready (GroMore stand-in)"));
                    return;
                }
                listener.onInterstitialFullShow();
                listener.onInterstitialFullClosed();
            }
        });
    }

    /**
     * Releases the ad: it is no longer ready, and no callback comes from it any more.
     */
    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
    }
}
