/*
 * Stand-in for the GroMore SDK (not the real SDK): an interstitial / full-screen video ad, with no
 * ad network behind it. loadAd posts to the main thread: onInterstitialFullAdLoad then
 * onInterstitialFullCached, or onInterstitialFullLoadFail(AdError) when the load-fail switch is on
 * (setLoadFail for tests, system property "gromore.interstitialFull.fail=true" for runs; it covers
 * both the interstitial and the full-screen video). Ready after a load until shown. showAd posts
 * onInterstitialFullShow then onInterstitialFullClosed. eCPM: GMAdEcpmInfo.current().
 */
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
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

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotInterstitialFull adSlot, final GMInterstitialFullAdLoadCallback callback) {
        final boolean fail = loadFail != null ? loadFail : Boolean.getBoolean("gromore.interstitialFull.fail");
        handler.post(new Runnable() {
            @Override
            public void run() {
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
}
