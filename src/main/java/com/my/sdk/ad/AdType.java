/*
 * Lists the ad formats: splash, rewarded video, native, interstitial full and full-screen video.
 */
package com.my.sdk.ad;

/**
 * 广告类型
 */
public enum AdType {
    SPLASH,
    REWARDED_VIDEO,
    NATIVE,
    INTERSTITIALFULL,
    FULL_SCREEN_VIDEO
}
