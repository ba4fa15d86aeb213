/*
 * Shared lookup that turns an ad type into the ad unit id that the ad wrappers and caches load
 * from, logging each request; the ids are string constants in the switch.
 */
package com.my.app.sdk;

import com.my.app.utils.AppLogUtils;
import com.my.sdk.ad.AdType;

/**
 * GroMore 广告位 ID, 每种广告类型一个固定的广告位; scene 只用于日志.
 */
public class AdUnitIdUtils {

    private static final String TAG = "AdUnitIdUtils";
    private static volatile AdUnitIdUtils instance;

    public static AdUnitIdUtils getInstance() {
        if (instance == null) {
            synchronized (AdUnitIdUtils.class) {
                instance = new AdUnitIdUtils();
            }
        }
        return instance;
    }

    /**
     * Five types map to a constant; any other AdType reaches default and yields null, which the
     * caches check with StringUtils.isNull before loading.
     */
    public String getAdUnitId(AdType adType, String scene) {
        AppLogUtils.log(TAG, "广告类型:" + adType + " 场景:" + scene);
        switch (adType) {
            case SPLASH:
                return "YOUR_SPLASH_AD_UNIT_ID";
            case REWARDED_VIDEO:
                return "YOUR_REWARDED_VIDEO_AD_UNIT_ID";
            case NATIVE:
                return "YOUR_NATIVE_AD_UNIT_ID";
            case INTERSTITIALFULL:
                return "YOUR_INTERSTITIAL_FULL_AD_UNIT_ID";
            case FULL_SCREEN_VIDEO:
                return "YOUR_FULL_SCREEN_VIDEO_AD_UNIT_ID";
            default:
                return null;
        }
    }
}
