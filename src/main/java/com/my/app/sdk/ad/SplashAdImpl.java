/*
 * Wraps one GroMore splash ad behind the SplashAd interface. The constructor starts loading at
 * once or, if the mediation config is not ready, on the config callback; loadAd builds the
 * GMSplashAd, attaches the show-side listener, then loads with the given size and timeout. Load
 * outcomes (success, failure, timeout) and show outcomes (show, show failure, skip, dismiss)
 * become analytics events after user agreement, and all of them except onAdShow are forwarded to
 * the SplashAdListener. show places the loaded ad in a caller's container.
 */
package com.my.app.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.my.app.sdk.EventTrackSdk;
import com.my.app.utils.AppLogUtils;
import com.my.common.utils.StringUtils;
import com.my.sdk.ad.SplashAd;
import com.my.sdk.ad.listener.SplashAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 开屏广告, 创建即加载, 加载成功后 show(container) 展示在容器中.
 */
public class SplashAdImpl implements SplashAd {
    private static final String TAG = "SplashAdImpl";
    private static final String AD_TYPE = "splash";

    private Context context;
    private String adUnitId;
    private int width;
    private int height;
    /**
     * Passed to GMAdSlotSplash.setTimeOut; a timeout arrives through onAdLoadTimeout, which calls
     * listener.onTimeout rather than onLoadFail.
     */
    private int timeout;
    private SplashAdListener listener;
    private GMSplashAd gmSplashAd;

    public SplashAdImpl(Context context, String adUnitId, int width, int height, int timeout, SplashAdListener listener) {
        AppLogUtils.log(TAG, "SplashAdImpl");
        this.context = context;
        this.adUnitId = adUnitId;
        this.width = width;
        this.height = height;
        this.timeout = timeout;
        this.listener = listener;
        // Field initializers run before the constructor body, so gmSettingConfigCallback is
        // non-null when registered.
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadAd();
        } else {
            GMMediationAdSdk.registerConfigCallback(gmSettingConfigCallback);
        }
    }

    private GMSettingConfigCallback gmSettingConfigCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            AppLogUtils.log(TAG, "配置加载成功");
            loadAd();
        }
    };

    /**
     * Shared by every event below; apart from the error fields added on failures, only the
     * category differs between them.
     */
    private Map<String, Object> getBaseEvent(String category) {
        Map<String, Object> event = new HashMap<>();
        event.put("category", category);
        event.put("ad_type", AD_TYPE);
        if (!StringUtils.isNull(adUnitId)) {
            event.put("group_ad_unit_id", adUnitId);
        }
        return event;
    }

    private void loadAd() {
        AppLogUtils.log(TAG, "loadAd");
        if (EventTrackSdk.getInstance().isEnabled()) {
            Map<String, Object> event = getBaseEvent("ad_load");
            EventTrackSdk.getInstance().track(event);
        }

        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException before loading starts. Each call replaces gmSplashAd, so isReady and
        // show refer to the latest load.
        gmSplashAd = new GMSplashAd((Activity) context, adUnitId);
        // Handles what follows show(container): onAdShow is only tracked, while show failure, skip
        // and dismiss are tracked and then forwarded as onShowFail, onSkip and onClose.
        gmSplashAd.setAdSplashListener(new GMSplashAdListener() {
            @Override
            public void onAdShow() {
                AppLogUtils.log(TAG, "onAdShow");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> event = getBaseEvent("ad_show");
                    EventTrackSdk.getInstance().track(event);
                }
            }

            @Override
            public void onAdShowFail(AdError adError) {
                AppLogUtils.log(TAG, "onAdShowFail");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> event = getBaseEvent("ad_show_fail");
                    // Failure events carry the SDK's error message and code next to the common
                    // fields.
                    event.put("ad_error_message", adError.message);
                    event.put("ad_error_code", adError.code);
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null) {
                    listener.onShowFail();
                }
            }

            @Override
            public void onAdSkip() {
                AppLogUtils.log(TAG, "onAdSkip");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> event = getBaseEvent("ad_skip");
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null) {
                    listener.onSkip();
                }
            }

            @Override
            public void onAdDismiss() {
                AppLogUtils.log(TAG, "onAdDismiss");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> event = getBaseEvent("ad_close");
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // Width and height from the constructor are passed unchanged as the image size.
        GMAdSlotSplash adSlot = new GMAdSlotSplash.Builder()
                .setImageAdSize(width, height) //开屏尺寸
                .setTimeOut(timeout) //加载超时时间
                .build();
        // Load results arrive here, apart from the show listener; a timeout has its own event
        // category, ad_load_timeout, and its own callback.
        gmSplashAd.loadAd(adSlot, new GMSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadFail(AdError adError) {
                AppLogUtils.log(TAG, String.format("onSplashAdLoadFail : code : %d  message : %s", adError.code, adError.message));
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> event = getBaseEvent("ad_load_fail");
                    event.put("ad_error_message", adError.message);
                    event.put("ad_error_code", adError.code);
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null) {
                    listener.onLoadFail();
                }
            }

            @Override
            public void onSplashAdLoadSuccess() {
                AppLogUtils.log(TAG, "onSplashAdLoadSuccess");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> event = getBaseEvent("ad_load_succ");
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null) {
                    listener.onLoadSucc();
                }
            }

            @Override
            public void onAdLoadTimeout() {
                AppLogUtils.log(TAG, "onAdLoadTimeout");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> event = getBaseEvent("ad_load_timeout");
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null) {
                    listener.onTimeout();
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // True only once a load has created the ad and the SDK reports it ready; while waiting for
        // configLoad, gmSplashAd is still null.
        return gmSplashAd != null && gmSplashAd.isReady();
    }

    @Override
    public void show(ViewGroup container) {
        // Does nothing when no load has started yet, for example while waiting for configLoad; it
        // does not check isReady first.
        if (gmSplashAd != null) {
            gmSplashAd.showAd(container);
        }
    }
}
