/*
 * Keeps one preloaded full-screen interstitial ad from the mediation SDK ready to show, and
 * reloads it after every close and every failed load. The singleton's start checks the remote
 * switches, looks up the ad unit id and creates an InterstitialFullAdImpl, whose constructor loads
 * at once or after the mediation config arrives. The load and show callbacks write shared state on
 * the outer object: the cache flag and the ecpm, network unit id and platform name. getBaseEvent
 * copies those values into every tracked event, and isCache reads the flag. One listener on the
 * outer object receives the forwarded callbacks and is cleared after each close.
 */
package com.my.app.sdk.ad.cache;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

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
import com.my.app.sdk.AdUnitIdUtils;
import com.my.app.sdk.Api;
import com.my.app.sdk.EventTrackSdk;
import com.my.app.utils.AppLogUtils;
import com.my.app.utils.AppThreadPoolUtils;
import com.my.common.data.CommonData;
import com.my.common.utils.StringUtils;
import com.my.sdk.ad.AdType;
import com.my.sdk.ad.InterstitialFullAd;
import com.my.sdk.ad.listener.InterstitialFullAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder for a single cached ad; all loading state lives in the outer fields so both
 * the holder and its inner ad see the same values.
 */
public class FullInterstitialFullAdCache {

    /**
     * Log tag shared by AppLogUtils and myLog; AD_TYPE is the fixed ad_type value in every tracked
     * event.
     */
    private static final String TAG = "InterstitialFullAdCache";
    private static final String AD_TYPE = "interstitial_full";
    /**
     * Reward name and amount passed into the ad slot at every load.
     */
    private static final String REWARD_NAME = "金币";
    private static final int REWARD_AMOUNT = 1;

    /**
     * Volatile, with creation inside the synchronized getInstance, so every caller gets the same
     * single instance.
     */
    private static volatile FullInterstitialFullAdCache instance = null;

    /**
     * Set by start and read at each load for the Activity cast and the screen size, so it keeps
     * the last context passed to start.
     */
    private Context context;
    private InterstitialFullAdListener listener;
    /**
     * True from a successful load until the next loadAd begins, which happens after a close or a
     * new start.
     */
    private boolean cache;
    private String adUnitId;
    /**
     * These three describe the current ad; loadAd clears them, and load, cache and show callbacks
     * fill them from the SDK's ecpm info.
     */
    private String preEcpm;
    private String adNetworkRitId;
    private String adNetworkPlatformName;

    /**
     * Null until the first start gets past its switch and unit id checks.
     */
    private InterstitialFullAd interstitialFullAd;
    /**
     * Selects the remote ad and preloading switches and the unit id lookup in start; reload
     * intervals are read for AdType.INTERSTITIALFULL instead.
     */
    AdType adType = AdType.FULL_SCREEN_VIDEO;

    /**
     * Synchronized, so two threads calling at once cannot create two instances.
     */
    public static synchronized FullInterstitialFullAdCache getInstance() {
        if (instance == null) {
            instance = new FullInterstitialFullAdCache();
        }
        return instance;
    }

    /**
     * Both parts are needed: an ad may exist while still loading (cache false), and cache alone
     * says nothing before start has run.
     */
    public boolean isCache() {
        return interstitialFullAd != null && cache;
    }

    /**
     * Prints a framed block at error level with the current unit, platform and ecpm, followed by
     * the given message; the load callbacks use it to log elapsed time.
     */
    private void myLog(String string) {
        Log.e(TAG, "==================================================");
        Log.e(TAG, "广告类型 : 插全屏");
        Log.e(TAG, "广告位ID : " + adUnitId);
        Log.e(TAG, "广告平台 : " + adNetworkPlatformName);
        Log.e(TAG, "广告平台广告位ID : " + adNetworkRitId);
        Log.e(TAG, "ECPN : " + preEcpm);
        Log.e(TAG, "log : " + string);
        Log.e(TAG, "==================================================");
    }

    /**
     * Writes the same field as the inner setListener; the field is cleared after each close, so
     * callers set it again before each show.
     */
    public void setListener(InterstitialFullAdListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null before the first successful start; callers check isCache or isReady before
     * showing.
     */
    public InterstitialFullAd getInterstitialFullAd() {
        return interstitialFullAd;
    }

    /**
     * Runs only when both the ad switch and the preloading switch for FULL_SCREEN_VIDEO are on.
     * The context must be an Activity, because loadAd and show cast it. Each successful call
     * releases the held ad and replaces it with a new one, which loads at once or, before the
     * mediation config has loaded, once it has.
     */
    public void start(Context context) {
        AppLogUtils.log(TAG, "start");
        AppLogUtils.log(TAG, "广告:" + CommonData.getInstance().getAdEnabled(adType));
        AppLogUtils.log(TAG, "预加载:" + CommonData.getInstance().getAdPreloadingEnabled(adType));
        // When either switch is off, nothing changes: the previous ad, if any, stays in place.
        if (!CommonData.getInstance().getAdEnabled(adType)
                || !CommonData.getInstance().getAdPreloadingEnabled(adType)) {
            AppLogUtils.log(TAG, "广告未开启，或者预加载未开启");
            return;
        }
        this.context = context;
        adUnitId = AdUnitIdUtils.getInstance().getAdUnitId(adType, "缓冲");
        // An empty unit id also returns before the old ad is released, so the current ad keeps
        // working.
        if (StringUtils.isNull(adUnitId)) {
            return;
        }
        // The replaced ad's SDK object is released, so its callbacks and reloads stop.
        if (interstitialFullAd != null && ((InterstitialFullAdImpl) interstitialFullAd).gmInterstitialFullAd != null) {
            ((InterstitialFullAdImpl) interstitialFullAd).gmInterstitialFullAd.destroy();
        }
        // Creating the inner object starts its load right away, so no separate load call is
        // needed.
        interstitialFullAd = new InterstitialFullAdImpl();
    }

    /**
     * Non-static inner class, so it reads and writes the outer holder's unit id, listener, cache
     * flag and ecpm fields.
     */
    public class InterstitialFullAdImpl implements InterstitialFullAd {

        /**
         * Replaced on every load; isReady, show and the callbacks all go through this field.
         */
        private GMInterstitialFullAd gmInterstitialFullAd;
        /**
         * Held in a field so the same callback object is the one registered with the SDK.
         */
        private GMSettingConfigCallback gmSettingConfigCallback;
        /**
         * Created once in the constructor and only cleared or refilled afterward, never set to
         * null.
         */
        private Map<String, Object> extendedParameter;

        /**
         * Builds a fresh map per event; each optional key is added only when its value is not null
         * per StringUtils.isNull, so a just-reset load omits unit, ecpm and platform.
         */
        private Map<String, Object> getBaseEvent(String type) {
            Map<String, Object> event = new HashMap<>();
            event.put("category", type);
            event.put("ad_type", AD_TYPE);
            if (!StringUtils.isNull(adUnitId)) {
                event.put("group_ad_unit_id", adUnitId);
            }
            if (!StringUtils.isNull(adNetworkRitId)) {
                event.put("child_ad_unit_id", adNetworkRitId);
            }
            if (!StringUtils.isNull(preEcpm)) {
                event.put("pre_ecpm", preEcpm);
            }
            if (!StringUtils.isNull(adNetworkPlatformName)) {
                event.put("ad_platform", adNetworkPlatformName);
            }
            // Added last, so an extended entry with the same key, for example "category",
            // overwrites the value set above.
            event.putAll(extendedParameter);
            return event;
        }

        @Override
        public String getEcpm() {
            // Reports "0" when no ecpm is known, for example before the first load finishes or
            // right after a reload begins.
            if (StringUtils.isNull(preEcpm)) {
                return "0";
            }
            return preEcpm;
        }

        /**
         * loadAd runs at once when the config has loaded, else once the SDK calls the registered
         * callback. extendedParameter must be created first, because getBaseEvent copies it and
         * would fail on null.
         */
        public InterstitialFullAdImpl() {
            // On a late config load, configLoad starts the first load through the same loadAd used
            // for reloads.
            gmSettingConfigCallback = new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    AppLogUtils.log(TAG, "配置加载成功");
                    loadAd();
                }
            };
            extendedParameter = new HashMap<>();
            if (GMMediationAdSdk.configLoadSuccess()) {
                loadAd();
            } else {
                GMMediationAdSdk.registerConfigCallback(gmSettingConfigCallback);
            }
        }

        // 加载广告
        private void loadAd() {
            AppLogUtils.log(TAG, "loadAd");

            // Built before the reset below, so this event still carries the values left by the
            // previous load or show.
            if (EventTrackSdk.getInstance().isEnabled()) {
                Map<String, Object> event = getBaseEvent("ad_load");
                EventTrackSdk.getInstance().track(event);
            }

            // 重置为数据
            cache = false;
            // Cleared so that events of a failed load carry no values from the ad before it.
            preEcpm = null;
            adNetworkRitId = null;
            adNetworkPlatformName = null;

            // The device's Android id is sent to the SDK as the user id for this slot.
            String androidId = CommonData.getInstance().getAndroidId();
            // A new SDK ad object is created on every load, and the previous one is released. The
            // callbacks read this field, not a local copy.
            if (gmInterstitialFullAd != null) {
                gmInterstitialFullAd.destroy();
            }
            gmInterstitialFullAd = new GMInterstitialFullAd((Activity) context, FullInterstitialFullAdCache.this.adUnitId);

            // The slot asks for an image size equal to the screen's width and height and turns on
            // bid notification; an empty map is sent as the custom data.
            GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder()
                    .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build()) // 百度广告位参数设置
                    .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build()) // 优量汇广告位参数设置
                    .setImageAdSize(UIUtils.getScreenWidth(context),
                            UIUtils.getScreenHeight(context))
                    .setVolume(1.0f)
                    .setUserID(androidId) //用户id
                    .setCustomData(new HashMap<>()) //设置服务器回调的自定义字段键值对
                    .setRewardName(REWARD_NAME) //奖励的名称
                    .setRewardAmount(REWARD_AMOUNT) //奖励的数量
                    .setOrientation(1).setBidNotify(true)
                    .build();
            // Registered on the new SDK object before loadAd, so no show callback of this ad can
            // arrive without it.
            gmInterstitialFullAd.setAdInterstitialFullListener(new GMInterstitialFullAdListener() {
                @Override
                public void onInterstitialFullShow() {
                    AppLogUtils.log(TAG, "onInterstitialFullShow");
                    // Overwrites the load-time best ecpm with the one actually shown, so later
                    // show, click and close events report the ad that played.
                    GMAdEcpmInfo showEcpm = gmInterstitialFullAd.getShowEcpm();
                    if (showEcpm != null) {
                        preEcpm = showEcpm.getPreEcpm();
                        adNetworkRitId = showEcpm.getAdNetworkRitId();
                        adNetworkPlatformName = showEcpm.getAdNetworkPlatformName();
                    }

                    if (EventTrackSdk.getInstance().isEnabled()) {
                        Map<String, Object> event = getBaseEvent("ad_show");
                        EventTrackSdk.getInstance().track(event);
                    }

                    if (listener != null) {
                        listener.onShow();
                    }

                    // The toast counts toward levels 5 and 20: level 3 shows 5 - 3 = 2 levels
                    // left, level 12 shows 20 - 12 = 8 levels left, and levels above 20 get the
                    // fixed doubled-reward text.
                    int level = CommonData.getInstance().getLevel();
                    if (level < 5) {
                        ToastUtils.show("再闯" + (5 - level) + "关，即可提现新人红包");
                    } else if (level == 5) {
                        ToastUtils.show("看完本次视频，即可提现新人红包");
                    } else if (level < 20) {
                        ToastUtils.show("再闯" + (20 - level) + "关，即可解锁大额红包奖励");
                    } else if (level == 20) {
                        ToastUtils.show("看完本次视频，解锁大额红包提现项");
                    } else {
                        ToastUtils.show("看完视频，获得翻倍红包奖励");
                    }

                    // Reported with the ecpm taken from the show info just above; when the SDK
                    // gave no show info, this is the value from the load.
                    Api.getInstance().adTrack("ad_show", "", "full", preEcpm);
                }

                @Override
                public void onInterstitialFullShowFail(AdError adError) {
                    AppLogUtils.log(TAG, "onInterstitialFullShowFail");

                    // 上报Event
                    if (EventTrackSdk.getInstance().isEnabled()) {
                        Map<String, Object> event = getBaseEvent("ad_show_fail");
                        // The SDK's error message and code are added to the base fields so a
                        // failed show can be told apart from others.
                        event.put("ad_error_message", adError.message);
                        event.put("ad_error_code", adError.code);
                        EventTrackSdk.getInstance().track(event);
                    }

                    if (listener != null) {
                        listener.onShowFail();
                    }
                }

                @Override
                public void onInterstitialFullClick() {
                    AppLogUtils.log(TAG, "onInterstitialFullClick");
                    if (EventTrackSdk.getInstance().isEnabled()) {
                        Map<String, Object> event = getBaseEvent("ad_click");
                        EventTrackSdk.getInstance().track(event);
                    }
                    if (listener != null) {
                        listener.onClick();
                    }
                }

                @Override
                public void onInterstitialFullClosed() {
                    AppLogUtils.log(TAG, "onInterstitialFullClosed");
                    if (EventTrackSdk.getInstance().isEnabled()) {
                        Map<String, Object> event = getBaseEvent("ad_close");
                        EventTrackSdk.getInstance().track(event);
                    }
                    if (listener != null) {
                        listener.onClose();
                        // Cleared after onClose, so one listener serves exactly one show; a
                        // listener set later is not called for this ad's load.
                        listener = null;
                    }

                    // Every close starts a reload. Thread.sleep takes milliseconds, so an interval
                    // of 3000 waits three seconds on a new thread, and zero or less reloads at
                    // once.
                    int time = CommonData.getInstance().getAdPreloadingIntervals(AdType.INTERSTITIALFULL);
                    if (time > 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An interrupt only prints the stack trace; the reload below
                                    // still runs.
                                    Thread.sleep(time);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // loadAd is posted back to the main thread, so the SDK object is
                                // created there rather than on the sleeping thread.
                                AppThreadPoolUtils.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadAd();
                                    }
                                });
                            }
                        }).start();
                    } else {
                        loadAd();
                    }
                }

                @Override
                public void onVideoComplete() {
                    AppLogUtils.log(TAG, "onVideoComplete");
                    if (EventTrackSdk.getInstance().isEnabled()) {
                        Map<String, Object> event = getBaseEvent("ad_video_complete");
                        EventTrackSdk.getInstance().track(event);
                    }
                }

                @Override
                public void onVideoError() {
                    AppLogUtils.log(TAG, "onVideoError");
                    if (EventTrackSdk.getInstance().isEnabled()) {
                        Map<String, Object> event = getBaseEvent("ad_video_error");
                        EventTrackSdk.getInstance().track(event);
                    }
                }

                @Override
                public void onSkippedVideo() {
                    AppLogUtils.log(TAG, "onSkippedVideo");
                    if (EventTrackSdk.getInstance().isEnabled()) {
                        Map<String, Object> event = getBaseEvent("ad_skip");
                        EventTrackSdk.getInstance().track(event);
                    }
                    if (listener != null) {
                        listener.onSkip();
                    }
                }

                @Override
                public void onAdOpened() {
                    AppLogUtils.log(TAG, "onAdOpened");
                    if (EventTrackSdk.getInstance().isEnabled()) {
                        Map<String, Object> event = getBaseEvent("ad_opened");
                        EventTrackSdk.getInstance().track(event);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    AppLogUtils.log(TAG, "onAdLeftApplication");
                    if (EventTrackSdk.getInstance().isEnabled()) {
                        Map<String, Object> event = getBaseEvent("ad_left_application");
                        EventTrackSdk.getInstance().track(event);
                    }
                }

                @Override
                public void onRewardVerify(RewardItem rewardItem) {
                    AppLogUtils.log(TAG, "onRewardVerify");
                    if (EventTrackSdk.getInstance().isEnabled()) {
                        Map<String, Object> event = getBaseEvent("ad_reward");
                        EventTrackSdk.getInstance().track(event);
                    }
                }

            });

            // Taken just before the request; for example, a start at 1000 ms and a callback at
            // 2500 ms log 1500.
            final long loadStartTime = System.currentTimeMillis();
            gmInterstitialFullAd.loadAd(adSlot, new GMInterstitialFullAdLoadCallback() {
                @Override
                public void onInterstitialFullAdLoad() {
                    AppLogUtils.log(TAG, "onInterstitialFullAdLoad");
                    // From here isCache reports true until the next loadAd runs.
                    cache = true;
                    long time = System.currentTimeMillis() - loadStartTime;
                    myLog("加载成功 用时:" + time);

                    // Fills the shared fields from the best bid at load time; a null result leaves
                    // them as loadAd cleared them.
                    GMAdEcpmInfo ecpmInfo = gmInterstitialFullAd.getBestEcpm();
                    if (ecpmInfo != null) {
                        preEcpm = ecpmInfo.getPreEcpm();
                        adNetworkRitId = ecpmInfo.getAdNetworkRitId();
                        adNetworkPlatformName = ecpmInfo.getAdNetworkPlatformName();
                    }

                    if (EventTrackSdk.getInstance().isEnabled()) {
                        Map<String, Object> event = getBaseEvent("ad_load_succ");
                        EventTrackSdk.getInstance().track(event);
                    }

                    if (listener != null) {
                        listener.onLoadSucc();
                    }
                }

                @Override
                public void onInterstitialFullLoadFail(AdError adError) {
                    // A failed load leaves cache false, since loadAd cleared it and only a
                    // successful load sets it.
                    AppLogUtils.log(TAG, String.format("onInterstitialFullLoadFail : code : %d  message : %s", adError.code, adError.message));
                    long time = System.currentTimeMillis() - loadStartTime;
                    myLog("加载失败 用时:" + time);

                    if (EventTrackSdk.getInstance().isEnabled()) {
                        Map<String, Object> event = getBaseEvent("ad_load_fail");
                        event.put("ad_error_message", adError.message);
                        event.put("ad_error_code", adError.code);
                        EventTrackSdk.getInstance().track(event);
                    }

                    if (listener != null) {
                        listener.onLoadFail();
                    }

                    // A failed load retries with the same interval rule as after a close, and it
                    // keeps retrying for as long as loads fail.
                    int interval = CommonData.getInstance().getAdPreloadingIntervals(AdType.INTERSTITIALFULL);
                    if (interval > 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(interval);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                AppThreadPoolUtils.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadAd();
                                    }
                                });
                            }
                        }).start();
                    } else {
                        loadAd();
                    }
                }

                @Override
                public void onInterstitialFullCached() {
                    AppLogUtils.log(TAG, "onInterstitialFullCached");

                    // Refreshes the shared fields in the same way as onInterstitialFullAdLoad, but
                    // leaves the cache flag alone.
                    GMAdEcpmInfo ecpmInfo = gmInterstitialFullAd.getBestEcpm();
                    if (ecpmInfo != null) {
                        preEcpm = ecpmInfo.getPreEcpm();
                        adNetworkRitId = ecpmInfo.getAdNetworkRitId();
                        adNetworkPlatformName = ecpmInfo.getAdNetworkPlatformName();
                    }

                    if (EventTrackSdk.getInstance().isEnabled()) {
                        Map<String, Object> event = getBaseEvent("ad_cache");
                        EventTrackSdk.getInstance().track(event);
                    }

                    if (listener != null) {
                        listener.onCache();
                    }
                }
            });
        }

        @Override
        public boolean isReady() {
            // Readiness comes from the SDK object alone, unlike the outer isCache, which reads the
            // flag set by the callbacks.
            return gmInterstitialFullAd != null && gmInterstitialFullAd.isReady();
        }

        @Override
        public void show(Context context) {
            // Does nothing when no SDK object exists; otherwise it sets the application's
            // full_video flag and hands the Activity to the SDK.
            if (null != gmInterstitialFullAd) {
                MainApplication.full_video = true;
                gmInterstitialFullAd.showAd((Activity) context);
            }
        }

        @Override
        public void setListener(InterstitialFullAdListener listener) {
            // Writes the outer field, so it replaces any listener set through the holder.
            FullInterstitialFullAdCache.this.listener = listener;
        }

        @Override
        public void setExtendedParameter(Map<String, Object> extendedParameter) {
            // Copies the entries instead of keeping the caller's map, so later changes to that map
            // do not reach events; null simply clears them.
            this.extendedParameter.clear();
            if (null != extendedParameter) {
                this.extendedParameter.putAll(extendedParameter);
            }
        }

    }


}
