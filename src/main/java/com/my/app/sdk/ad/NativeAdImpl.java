/*
 * Wraps one GroMore unified native ad behind the NativeAd interface. Loading starts from the
 * constructor, or from the config callback when the mediation config is not loaded yet. Each load
 * clears the stored ad and cache flag, keeps the first ad of a successful result and reports to
 * the current listener. Load, success and failure are also sent as analytics events with the ad
 * type and unit id, but only after the user agreement has been accepted.
 */
package com.my.app.sdk.ad;

import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.my.app.sdk.EventTrackSdk;
import com.my.app.utils.AppLogUtils;
import com.my.common.utils.StringUtils;
import com.my.sdk.ad.NativeAd;
import com.my.sdk.ad.listener.NativeAdListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 原生(信息流)广告, 创建即加载, 加载成功后 isReady / isCache 为 true.
 */
public class NativeAdImpl implements NativeAd {
    private static final String TAG = "NativeAdImpl";
    private static final String AD_TYPE = "native";

    private Context context;
    private String adUnitId;
    private int width;
    private int height;
    private NativeAdListener listener;
    private boolean cache;
    private GMNativeAd gmNativeAd;

    /**
     * The listener given here can be replaced with setListener before the asynchronous load
     * finishes; callbacks go to whichever listener is current at that moment.
     */
    public NativeAdImpl(Context context, String adUnitId, int width, int height, NativeAdListener listener) {
        AppLogUtils.log(TAG, "NativeAdImpl");
        this.context = context;
        this.adUnitId = adUnitId;
        this.width = width;
        this.height = height;
        this.listener = listener;
        // Field initializers run before this constructor body, so gmSettingConfigCallback is
        // already set when it is registered here.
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

    @Override
    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Common fields for every event; group_ad_unit_id is left out when StringUtils.isNull reports
     * the unit id as null.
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
        // Cleared before loading so isReady and isCache report false while a load is in flight,
        // including a reload after an earlier success.
        cache = false;
        gmNativeAd = null;

        GMUnifiedNativeAd gmUnifiedNativeAd = new GMUnifiedNativeAd(context, adUnitId);
        GMAdSlotNative adSlot = new GMAdSlotNative.Builder()
                .setImageAdSize(width, height) //广告尺寸
                .build();
        gmUnifiedNativeAd.loadAd(adSlot, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<GMNativeAd> ads) {
                AppLogUtils.log(TAG, "onAdLoaded");
                // A null or empty result is reported to the listener as a failure, but sends no
                // ad_load_fail event, and the fields stay cleared.
                if (ads == null || ads.isEmpty()) {
                    if (listener != null) {
                        listener.onLoadFail();
                    }
                    return;
                }
                // Only the first ad is kept; any further ads in the list are ignored.
                gmNativeAd = ads.get(0);
                cache = true;
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> event = getBaseEvent("ad_load_succ");
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null) {
                    listener.onLoadSucc();
                }
            }

            @Override
            public void onAdLoadedFail(AdError adError) {
                AppLogUtils.log(TAG, String.format("onAdLoadedFail : code : %d  message : %s", adError.code, adError.message));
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
        });
    }

    @Override
    public boolean isReady() {
        // Needs both a loaded ad and the SDK's own readiness, whereas isCache only reflects the
        // flag set on success.
        return gmNativeAd != null && gmNativeAd.isReady();
    }

    @Override
    public boolean isCache() {
        return cache;
    }
}
