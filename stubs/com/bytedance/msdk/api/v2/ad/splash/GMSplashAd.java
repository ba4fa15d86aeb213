/*
 * Stand-in for the GroMore SDK (not the real SDK): a splash ad, with no ad network behind it.
 * loadAd posts onSplashAdLoadSuccess to the main thread, or onSplashAdLoadFail(AdError) when the
 * load-fail switch is on (setLoadFail for tests, system property "gromore.splash.fail=true" for
 * runs). Ready after a load until shown. showAd posts: a plain grey View added to the container,
 * then onAdShow and onAdDismiss.
 * Every load also fails until GMMediationAdSdk.initialize has loaded the mediation config.
 */
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

public class GMSplashAd {

    private static Boolean loadFail;

    /**
     * true: every load fails; null goes back to the system property.
     */
    public static void setLoadFail(Boolean fail) {
        loadFail = fail;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GMSplashAdListener listener;
    private boolean ready;

    public GMSplashAd(Activity activity, String adUnitId) {
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotSplash adSlot, final GMSplashAdLoadCallback callback) {
        final boolean fail = !GMMediationAdSdk.configLoadSuccess()
                || (loadFail != null ? loadFail : Boolean.getBoolean("gromore.splash.fail"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    callback.onSplashAdLoadFail(new AdError(20001, "no ad (GroMore stand-in)"));
                    return;
                }
                ready = true;
                callback.onSplashAdLoadSuccess();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(final ViewGroup container) {
        final boolean shown = ready;
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!shown) {
                    if (listener != null) {
                        listener.onAdShowFail(new AdError(20002, "ad not ready (GroMore stand-in)"));
                    }
                    return;
                }
                View view = new View(container.getContext());
                view.setBackgroundColor(Color.LTGRAY);
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                if (listener != null) {
                    listener.onAdShow();
                    listener.onAdDismiss();
                }
            }
        });
    }
}
