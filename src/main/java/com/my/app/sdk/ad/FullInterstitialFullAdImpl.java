/*
 * Wraps the mediation SDK's full-screen interstitial ad behind the app's InterstitialFullAd
 * interface. Construction starts a load, either at once or when the SDK's config callback fires.
 * loadAd then builds a fresh ad object and slot and attaches a display listener and a load
 * callback. Each SDK callback logs, sends a tracking event built by getBaseEvent when
 * EventTrackSdk is enabled, and usually forwards to the app listener. The ecpm and network fields
 * are shared state: loadAd clears them, load and cache callbacks fill them, show callbacks
 * overwrite them, and every later event copies them. The context handed to the constructor and to
 * show must be an Activity, because both are cast.
 */
package com.my.app.sdk.ad;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.hjq.toast.ToastUtils;
import com.my.app.MainApplication;
import com.my.app.sdk.Api;
import com.my.app.sdk.EventTrackSdk;
import com.my.app.utils.AppLogUtils;
import com.my.common.data.CommonData;
import com.my.common.utils.StringUtils;
import com.my.sdk.ad.InterstitialFullAd;
import com.my.sdk.ad.listener.InterstitialFullAdListener;

import java.util.HashMap;
import java.util.Map;

public class FullInterstitialFullAdImpl implements InterstitialFullAd {
    private static final String TAG = "InterstitialFullAdImpl";
    /**
     * Written into every event as the ad_type value, next to the category that names the event.
     */
    private static final String AD_TYPE = "interstitial_full";
    private Context context;
    private String adUnitId;
    /**
     * May be null; each callback checks it before use and reads the field when it fires, so a
     * later setListener also redirects callbacks from an ad that is already loading.
     */
    private InterstitialFullAdListener listener;

    @Override
    public void setListener(InterstitialFullAdListener listener) {
        this.listener = listener;
    }

    /**
     * The context is stored and later cast to Activity in loadAd, so an application context makes
     * that cast throw ClassCastException.
     */
    public FullInterstitialFullAdImpl(Context context, String adUnitId, InterstitialFullAdListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
        // With the config loaded the load starts inside the constructor, so the ad_load event is
        // sent before setExtendedParameter can be called on the new object.
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadAd();
        } else {
            // The callback field is assigned by its initializer before this body runs, so it is
            // non-null here. The SDK calls it, and so loadAd, once the config has loaded.
            GMMediationAdSdk.registerConfigCallback(gmSettingConfigCallback);
        }
    }


    /**
     * 广告配置加载
     */
    private GMSettingConfigCallback gmSettingConfigCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            AppLogUtils.log(TAG, "配置加载成功");
            // Runs the same loadAd path as the constructor's direct call, so events and listener
            // calls are the same whichever route started the load.
            loadAd();
        }
    };
    /**
     * Merged last into every event map, so a key here overrides a base key of the same name:
     * passing {"ad_type": "x"} makes every later event report x.
     */
    private Map<String, Object> extendedParameter = new HashMap<>();

    @Override
    public void setExtendedParameter(Map<String, Object> extendedParameter) {
        // Clearing first makes each call replace the previous set rather than add to it; a null
        // argument leaves no extra parameters at all.
        this.extendedParameter.clear();
        if (extendedParameter != null) {
            this.extendedParameter.putAll(extendedParameter);
        }
    }


    private String preEcpm;

    @Override
    public String getEcpm() {
        // Returns "0" until a load or show callback supplies a value, and again after each new
        // loadAd resets the field.
        if (StringUtils.isNull(preEcpm)) {
            return "0";
        } else {
            return preEcpm;
        }
    }

    private String adNetworkRitId;
    private String adNetworkPlatformName;

    /**
     * Builds a fresh map per call, so callers can add error keys without touching other events.
     * Optional keys appear only when StringUtils.isNull rejects them. Before any load succeeds,
     * that leaves category, ad_type, group_ad_unit_id and the extended parameters.
     */
    private Map<String, Object> getBaseEvent(String category) {
        Map<String, Object> map = new HashMap<>();
        map.put("category", category);
        map.put("ad_type", AD_TYPE);
        if (!StringUtils.isNull(adUnitId)) {
            map.put("group_ad_unit_id", adUnitId);
        }
        if (!StringUtils.isNull(adNetworkRitId)) {
            map.put("child_ad_unit_id", adNetworkRitId);
        }
        if (!StringUtils.isNull(preEcpm)) {
            map.put("pre_ecpm", preEcpm);
        }
        if (!StringUtils.isNull(adNetworkPlatformName)) {
            map.put("ad_platform", adNetworkPlatformName);
        }
        map.putAll(extendedParameter);
        return map;
    }

    private void loadAd() {
        AppLogUtils.log(TAG, "loadAd");
        // The ad_load event is built before the reset below, so on a reload it still carries the
        // previous ad's ecpm and network values.
        if (EventTrackSdk.getInstance().isEnabled()) {
            Map<String, Object> map = getBaseEvent("ad_load");
            EventTrackSdk.getInstance().track(map);
        }
        // Clears the earlier ad's values so they are not attached to this load's events; if the
        // load fails they stay null.
        preEcpm = null;
        adNetworkRitId = null;
        adNetworkPlatformName = null;
        String deviceId = CommonData.getInstance().getAndroidId();

        // Each load replaces the ad object, so isReady and show always refer to the most recent
        // request.
        gmInterstitialFullAd = new GMInterstitialFullAd((Activity) context, adUnitId);
        GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(UIUtils.getScreenWidth(context), UIUtils.getScreenHeight(context)) //传入屏幕尺寸
                .setVolume(1.f)
                .setUserID(deviceId)//用户id
                .setCustomData(new HashMap<>())//自定义参数
                .setRewardName(REWARD_NAME) //奖励的名称
                .setRewardAmount(REWARD_AMOUNT)  //奖励的数量
                .setOrientation(1)//请求的广告方向
                .setBidNotify(true)
                .build();

        // The listener closes over this instance's fields, so show-time values written here are
        // the ones later click and close events report.
        gmInterstitialFullAd.setAdInterstitialFullListener(new GMInterstitialFullAdListener() {

            @Override
            public void onInterstitialFullShow() {
                AppLogUtils.log(TAG, "onInterstitialFullShow");
                // The shown ad's ecpm replaces the best ecpm stored at load time, so ad_show and
                // later events name the network that actually displayed.
                GMAdEcpmInfo adEcpmInfo = gmInterstitialFullAd.getShowEcpm();
                if (adEcpmInfo != null) {
                    preEcpm = adEcpmInfo.getPreEcpm();
                    adNetworkRitId = adEcpmInfo.getAdNetworkRitId();
                    adNetworkPlatformName = adEcpmInfo.getAdNetworkPlatformName();
                }
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> map = getBaseEvent("ad_show");
                    EventTrackSdk.getInstance().track(map);
                }

                if (listener != null) listener.onShow();

                // 广告展示提示语
                int level = CommonData.getInstance().getLevel();
                // Toast text depends on level. Below 5 it counts down to 5 (level 3 gives 2).
                // Levels 6 to 19 count down to 20 (level 12 gives 8). Levels 5 and 20 get their
                // own messages, and anything above 20 gets a fixed one.
                if (level < 5) {
                    int nextCount = 5 - level;
                    ToastUtils.show("再闯" + nextCount + "关，即可提现新人红包");
                } else if (level == 5) {
                    ToastUtils.show("看完本次视频，即可提现新人红包");
                } else if (level < 20) {
                    int nextCount = 20 - level;
                    ToastUtils.show("再闯" + nextCount + "关，即可解锁大额红包奖励");
                } else if (level == 20) {
                    ToastUtils.show("看完本次视频，解锁大额红包提现项");
                } else {
                    ToastUtils.show("看完视频，获得翻倍红包奖励");
                }

                // Reports the show to the app's Api with the show-time preEcpm, which is null if
                // neither the show nor the load supplied one.
                Api.getInstance().adTrack("ad_show", "", "full", preEcpm);


            }

            @Override
            public void onInterstitialFullShowFail(AdError adError) {
                AppLogUtils.log(TAG, "onInterstitialFullShowFail");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> map = getBaseEvent("ad_show_fail");
                    // The error message and code go into this event's own map only, beside the
                    // base fields.
                    map.put("ad_error_message", adError.message);
                    map.put("ad_error_code", adError.code);
                    EventTrackSdk.getInstance().track(map);
                }
                // A failed show does not clear the ecpm fields, so events after it still carry the
                // values from the load.
                if (listener != null) listener.onShowFail();
            }

            @Override
            public void onInterstitialFullClick() {
                AppLogUtils.log(TAG, "onInterstitialFullClick");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> map = getBaseEvent("ad_click");
                    EventTrackSdk.getInstance().track(map);
                }
                if (listener != null) listener.onClick();
            }

            @Override
            public void onInterstitialFullClosed() {
                AppLogUtils.log(TAG, "onInterstitialFullClosed");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> map = getBaseEvent("ad_close");
                    EventTrackSdk.getInstance().track(map);
                }
                if (listener != null) listener.onClose();

            }

            // Unlike show, click, close and skip, this callback only tracks and never reaches the
            // app listener.
            @Override
            public void onVideoComplete() {
                AppLogUtils.log(TAG, "onVideoComplete");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> map = getBaseEvent("ad_video_complete");
                    EventTrackSdk.getInstance().track(map);
                }

            }

            @Override
            public void onVideoError() {
                AppLogUtils.log(TAG, "onVideoError");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> map = getBaseEvent("ad_video_error");
                    EventTrackSdk.getInstance().track(map);
                }
            }

            @Override
            public void onSkippedVideo() {
                AppLogUtils.log(TAG, "onSkippedVideo");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> map = getBaseEvent("ad_skip");
                    EventTrackSdk.getInstance().track(map);
                }
                // A skip reaches the app through onSkip, separately from the close callback that
                // follows it.
                if (listener != null) listener.onSkip();
            }

            @Override
            public void onAdOpened() {
                // Tracking only; no listener method exists for this callback here.
                AppLogUtils.log(TAG, "onAdOpened");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> map = getBaseEvent("ad_opened");
                    EventTrackSdk.getInstance().track(map);
                }
            }

            @Override
            public void onAdLeftApplication() {
                AppLogUtils.log(TAG, "onAdLeftApplication");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> map = getBaseEvent("ad_left_application");
                    EventTrackSdk.getInstance().track(map);
                }
            }

            // A reward is only tracked; nothing here credits REWARD_NAME or REWARD_AMOUNT to the
            // user.
            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                AppLogUtils.log(TAG, "onRewardVerify");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> map = getBaseEvent("ad_reward");
                    EventTrackSdk.getInstance().track(map);
                }
            }
        });

        // The slot is handed over only after the display listener is attached to the same new ad
        // object.
        gmInterstitialFullAd.loadAd(adSlot, new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullLoadFail(AdError adError) {
                AppLogUtils.log(TAG, String.format(
                        "onInterstitialFullLoadFail : code : %d  message : %s",
                        adError.code, adError.message));
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> map = getBaseEvent("ad_load_fail");
                    map.put("ad_error_message", adError.message);
                    map.put("ad_error_code", adError.code);
                    EventTrackSdk.getInstance().track(map);
                }
                // On failure the ecpm fields keep the null set by loadAd, so getEcpm returns "0".
                if (listener != null) listener.onLoadFail();
            }

            @Override
            public void onInterstitialFullAdLoad() {
                AppLogUtils.log(TAG, "onInterstitialFullAdLoad");
                // Stores the best ecpm known when loading finishes; getBaseEvent below then adds
                // these values to the ad_load_succ event.
                GMAdEcpmInfo adEcpmInfo = gmInterstitialFullAd.getBestEcpm();
                if (adEcpmInfo != null) {
                    preEcpm = adEcpmInfo.getPreEcpm();
                    adNetworkRitId = adEcpmInfo.getAdNetworkRitId();
                    adNetworkPlatformName = adEcpmInfo.getAdNetworkPlatformName();
                }
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> map = getBaseEvent("ad_load_succ");
                    EventTrackSdk.getInstance().track(map);
                }
                if (listener != null) listener.onLoadSucc();
            }


            @Override
            public void onInterstitialFullCached() {
                AppLogUtils.log(TAG, "onInterstitialFullCached");
                // Re-reads the best ecpm after caching, so ad_cache and later events use whatever
                // the SDK reports at that point.
                GMAdEcpmInfo adEcpmInfo = gmInterstitialFullAd.getBestEcpm();
                if (adEcpmInfo != null) {
                    preEcpm = adEcpmInfo.getPreEcpm();
                    adNetworkRitId = adEcpmInfo.getAdNetworkRitId();
                    adNetworkPlatformName = adEcpmInfo.getAdNetworkPlatformName();
                }
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> map = getBaseEvent("ad_cache");
                    EventTrackSdk.getInstance().track(map);
                }
                if (listener != null) listener.onCache();
            }
        });
    }

    /**
     * Null until loadAd first runs, which may be later than construction when the config has not
     * loaded yet.
     */
    private GMInterstitialFullAd gmInterstitialFullAd;

    @Override
    public boolean isReady() {
        // The null check covers the time before the config callback has started a load.
        return gmInterstitialFullAd != null && gmInterstitialFullAd.isReady();
    }



    /**
     * Passed to the ad slot as the reward amount, with REWARD_NAME as its name.
     */
    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_NAME = "金币";

    @Override
    public void show(Context context) {
        // Sets the application-wide flag before showing; nothing here sets it back to false.
        MainApplication.full_video = true;

        // Uses the context passed here, not the constructor's, cast to Activity; check isReady
        // first, since the ad object is null until loadAd has run.
        gmInterstitialFullAd.showAd((Activity) context);
    }


}
