/*
 * Stand-in for the GroMore SDK (not the real SDK): the native ad loader, with no ad network behind
 * it. loadAd posts onAdLoaded with a list of one GMNativeAd to the main thread, or
 * onAdLoadedFail(AdError) when the load-fail switch is on (setLoadFail for tests, system property
 * "gromore.native.fail=true" for runs).
 * Every load also fails until GMMediationAdSdk.initialize has loaded the mediation config.
 */
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.ArrayList;
import java.util.List;

public class GMUnifiedNativeAd {

    private static Boolean loadFail;

    /**
     * true: every load fails; null goes back to the system property.
     */
    public static void setLoadFail(Boolean fail) {
        loadFail = fail;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public GMUnifiedNativeAd(Context context, String adUnitId) {
    }

    public void loadAd(GMAdSlotNative adSlot, final GMNativeAdLoadCallback callback) {
        final boolean fail = !GMMediationAdSdk.configLoadSuccess()
                || (loadFail != null ? loadFail : Boolean.getBoolean("gromore.native.fail"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    callback.onAdLoadedFail(new AdError(20001, "no ad (GroMore stand-in)"));
                    return;
                }
                List<GMNativeAd> ads = new ArrayList<>();
                ads.add(new GMNativeAd());
                callback.onAdLoaded(ads);
            }
        });
    }
}
