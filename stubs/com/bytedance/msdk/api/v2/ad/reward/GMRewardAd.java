/*
 * Stand-in for the GroMore SDK (not the real SDK): a rewarded video, with no ad network behind it.
 * loadAd posts to the main thread: onRewardVideoAdLoad then onRewardVideoCached, or
 * onRewardVideoLoadFail(AdError) when the load-fail switch is on (setLoadFail for tests, system
 * property "gromore.reward.fail=true" for runs). Ready after a load until shown. showRewardAd posts
 * onRewardedAdShow, onRewardVerify, onVideoComplete, onRewardedAdClosed. There is no replay, so the
 * play-again listener is never called. eCPM: GMAdEcpmInfo.current().
 * destroy releases the ad: no callback follows it. Every load also fails until
 * GMMediationAdSdk.initialize has loaded the mediation config.
 */
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

public class GMRewardAd {

    private static Boolean loadFail;

    /**
     * true: every load fails; null goes back to the system property.
     */
    public static void setLoadFail(Boolean fail) {
        loadFail = fail;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GMRewardedAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public GMRewardAd(Activity activity, String adUnitId) {
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRewardPlayAgainListener(GMRewardedAdListener listener) {
    }

    public void loadAd(GMAdSlotRewardVideo adSlot, final GMRewardedAdLoadCallback callback) {
        final boolean fail = !GMMediationAdSdk.configLoadSuccess()
                || (loadFail != null ? loadFail : Boolean.getBoolean("gromore.reward.fail"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (fail) {
                    callback.onRewardVideoLoadFail(new AdError(20001, "no ad (GroMore stand-in)"));
                    return;
                }
                ready = true;
                callback.onRewardVideoAdLoad();
                callback.onRewardVideoCached();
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

    public void showRewardAd(Activity activity) {
        final boolean shown = ready;
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!shown) {
                    listener.onRewardedAdShowFail(new AdError(20002, "ad not ready (GroMore stand-in)"));
                    return;
                }
                listener.onRewardedAdShow();
                listener.onRewardVerify(new RewardItem());
                listener.onVideoComplete();
                listener.onRewardedAdClosed();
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
