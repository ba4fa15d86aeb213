/*
 * Gives the interstitial-full ad type its own singleton of the inherited cache logic; the private
 * constructor sets the inherited adType so that logic works on INTERSTITIALFULL.
 */
package com.my.app.sdk.ad.cache;

import com.my.sdk.ad.AdType;

/**
 * 插屏全屏缓存: 与 FullInterstitialFullAdCache 相同, 广告类型为 INTERSTITIALFULL, 单独一个实例.
 */
public class InterstitialFullAdCache extends FullInterstitialFullAdCache {

    private static volatile InterstitialFullAdCache instance = null;

    public static synchronized InterstitialFullAdCache getInstance() {
        if (instance == null) {
            instance = new InterstitialFullAdCache();
        }
        return instance;
    }

    private InterstitialFullAdCache() {
        adType = AdType.INTERSTITIALFULL;
    }
}
