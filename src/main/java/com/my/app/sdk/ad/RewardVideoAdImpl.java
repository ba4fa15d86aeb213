/*
 * Wraps one mediation-SDK rewarded video ad behind the app's RewardVideoAd interface, loading it,
 * showing it and reporting its lifecycle. The constructor runs loadAd at once if the SDK config is
 * already loaded, or otherwise registers a config callback that runs it later. loadAd releases the
 * previous ad, builds a slot that carries the user id and a JSON custom-data string, and attaches
 * a first-play listener, a play-again listener and a load callback before it starts loading. Each
 * SDK callback logs, sends a tracking event built by getBaseEvent when tracking is enabled, and
 * usually forwards to the app listener. The ecpm, platform and child unit fields are shared state
 * that load and show callbacks refresh and that getBaseEvent and getEcpm read.
 */
package com.my.app.sdk.ad;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.hjq.toast.ToastUtils;
import com.my.app.MainApplication;
import com.my.app.sdk.Api;
import com.my.app.sdk.EventTrackSdk;
import com.my.app.ui.dialog.RewardToast;
import com.my.app.utils.AppLogUtils;
import com.my.app.utils.AppThreadPoolUtils;
import com.my.common.data.CommonData;
import com.my.common.utils.StringUtils;
import com.my.common.utils.SystemUtils;
import com.my.sdk.ad.RewardVideoAd;
import com.my.sdk.ad.listener.RewardVideoAdListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RewardVideoAdImpl implements RewardVideoAd {
    private static final String TAG = "RewardVideoAdImpl";

    /**
     * Sent as ad_type in every tracking event this class builds.
     */
    private static final String AD_TYPE = "reward_video";
    /**
     * Reward name and amount are passed into the slot on each load; the amount is 1.
     */
    private static final String REWARD_NAME = "金币";
    private static final int REWARD_VALUE = 1;

    private Context context;

    private String adUnitId;
    /**
     * False from the start of each loadAd until a reward-verify callback sets it; isReward exposes
     * it.
     */
    private boolean reward;

    /**
     * Read each time loadAd builds a slot, so a change applies from the next load; being static,
     * the value is shared by all instances.
     */
    private static boolean muted = false;
    private static float volume = .5f;
    private GMRewardAd gmRewardAd;

    private RewardVideoAdListener listener;

    /**
     * Filled from the best ecpm info after load or cache and from the shown ad's info on show;
     * loadAd clears preEcpm and the platform name but not the child unit id.
     */
    private String preEcpm, adNetworkPlatformName, adNetworkRitId;
    /**
     * Merged into every event, then emptied when the ad closes, so parameters set for one showing
     * do not carry over to the next.
     */
    private Map<String, Object> extendedParameter = new HashMap<>();

    public RewardVideoAdImpl(Context context, String adUnitId, RewardVideoAdListener listener) {
        AppLogUtils.log(TAG, "RewardVideoAdImpl");
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;

        // The config callback field is set by its initializer before this constructor body runs,
        // so it is never null when it is registered here.
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadAd();
        } else {
            GMMediationAdSdk.registerConfigCallback(gmSettingConfigCallback);
        }
    }

    @Override
    public void setExtendedParameter(Map<String, Object> parameters) {
        // Replaces the parameters rather than adding to them; passing null leaves the map empty.
        extendedParameter.clear();
        if (parameters != null) {
            extendedParameter.putAll(parameters);
        }
    }

    @Override
    public void setListener(RewardVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Optional keys are added only when StringUtils.isNull rejects them. The extended parameters
     * go in last, so a key of the same name overrides a base value, for example a category entry
     * replaces the category argument.
     */
    private Map<String, Object> getBaseEvent(String category) {
        Map<String, Object> event = new HashMap<>();
        event.put("category", category);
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
        event.putAll(extendedParameter);
        return event;
    }

    public void loadAd() {
        // Resets the per-load state so that isReward and getEcpm describe only the ad being
        // loaded.
        reward = false;
        preEcpm = null;
        adNetworkPlatformName = null;
        AppLogUtils.log(TAG, "loadAd");

        if(EventTrackSdk.getInstance().isEnabled()){
            Map<String, Object> event = getBaseEvent("ad_load");
            EventTrackSdk.getInstance().track(event);
        }

        // Read once and used in both the custom-data JSON and setUserID, so the two always agree.
        final String userId = CommonData.getInstance().getUserId();

        // The context must be an Activity, since it is cast here and again in show(); any other
        // Context throws ClassCastException. The previous SDK ad object is released first.
        destroy();
        gmRewardAd = new GMRewardAd((Activity) context, adUnitId);

        // Stays null if building the JSON throws, in which case the custom-data map below is left
        // empty.
        String customData = null;
        try {
            JSONObject customDataJson = new JSONObject();
            customDataJson.put("android_id", SystemUtils.getInstance().getAndroidId());
            customDataJson.put("user_id", userId);
            customData = customDataJson.toString();
        } catch (Exception e) {
            e.printStackTrace();

        }

        // The same JSON string is stored under four network keys.
        Map<String, String> customDataMap = new HashMap<>();
        if (customData != null) {
            customDataMap.put("pangle", customData);
            customDataMap.put("gdt", customData);
            customDataMap.put("ks", customData);
            customDataMap.put("gromoreExtra", customData);
        }
        GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                .setRewardName(REWARD_NAME)//奖励的名称
                .setRewardAmount(REWARD_VALUE)  //奖励的数量
                .setCustomData(customDataMap)
                .setUserID(userId)//用户id
                .setOrientation(1)//期望视频的播放方向
                .setMuted(muted)//视频是否开始时静音
                .setVolume(volume)//设置广告的声音
                .setUseSurfaceView(true)//使用SurfaceView播放视频
                .setExtraObject("ex1", "v1")
                .setBidNotify(true)
                .build();

        // Listener for the first play of the ad; it drives the app listener and the level-based
        // prompts.
        gmRewardAd.setRewardAdListener(new GMRewardedAdListener() {

            @Override
            public void onRewardedAdShow() {
                AppLogUtils.log(TAG, "onRewardedAdShow");
                // The shown ad's ecpm replaces the best-bid values from loading, so ad_show and
                // later events describe the ad actually shown. If the info is null, the load-time
                // values are kept.
                GMAdEcpmInfo adEcpmInfo = gmRewardAd.getShowEcpm();
                if (adEcpmInfo != null) {
                    adNetworkRitId = adEcpmInfo.getAdNetworkRitId();
                    preEcpm = adEcpmInfo.getPreEcpm();
                    adNetworkPlatformName = adEcpmInfo.getAdNetworkPlatformName();
                }

                if (listener != null) {
                    listener.onShow();
                }
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> event = getBaseEvent("ad_show");
                    EventTrackSdk.getInstance().track(event);
                }
                // 根据当前关卡数显示提示
                final int level = CommonData.getInstance().getLevel();
                int rewardMoney = 0;
                AppLogUtils.log(TAG, "");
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

                AppLogUtils.log(TAG, "level:" + level);
                // Only levels 25 to 70 get a reward toast. For example, level 30 gives 70 minus
                // 30, which is 40, and level 69 gives 1. At level 70 the difference is 0, which
                // fails the greater-than-zero test, so the amount is 5.
                if (level >= 25 && level <= 70) {
                    rewardMoney = 70 - level > 0 ? 70 - level : 5;
                    final int finalR = rewardMoney;
                    // 延迟后在主线程弹出奖励提示
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1500);
                                AppThreadPoolUtils.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RewardToast.showRewardToast(finalR);
                                    }
                                });
                            } catch (InterruptedException e) {

                            }

                        }
                    }).start();
                }

                // Reports the show with the shown ad's preEcpm, which is null if no ecpm info was
                // available at either load or show.
                Api.getInstance().adTrack("ad_show", "", "reward", preEcpm);
            }

            @Override
            public void onRewardedAdShowFail(AdError error) {
                AppLogUtils.log(TAG, "onRewardedAdShowFail");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> event = getBaseEvent("ad_show_fail");
                    EventTrackSdk.getInstance().track(event);
                }
            }

            @Override
            public void onRewardClick() {
                AppLogUtils.log(TAG, "onRewardClick");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> event = getBaseEvent("ad_click");
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onRewardedAdClosed() {
                AppLogUtils.log(TAG, "onRewardedAdClosed");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> event = getBaseEvent("ad_close");
                    EventTrackSdk.getInstance().track(event);
                }
                // The ad_close event above is built before this clear, so it still includes the
                // extended parameters.
                extendedParameter.clear();
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onVideoComplete() {
                AppLogUtils.log(TAG, "onVideoComplete");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> event = getBaseEvent("ad_video_complete");
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError() {
                AppLogUtils.log(TAG, "onVideoError");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> event = getBaseEvent("ad_video_error");
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null) {
                    listener.onVideoError();
                }
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                AppLogUtils.log(TAG, "onRewardVerify");
                if (EventTrackSdk.getInstance().isEnabled()) {
                    Map<String, Object> event = getBaseEvent("ad_reward");
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null) {
                    listener.onReward();
                }
                reward = true;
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
        });
        // Listener for a play-again showing. Unlike the first-play listener, its show callback
        // does not call onShow, show prompts or call adTrack, and its click and complete callbacks
        // only track.
        gmRewardAd.setRewardPlayAgainListener(new GMRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                AppLogUtils.log(TAG, "onRewardedAdShow");

                GMAdEcpmInfo adEcpmInfo = gmRewardAd.getShowEcpm();
                if (adEcpmInfo != null) {
                    adNetworkRitId = adEcpmInfo.getAdNetworkRitId();
                    preEcpm = adEcpmInfo.getPreEcpm();
                    adNetworkPlatformName = adEcpmInfo.getAdNetworkPlatformName();
                }

                if(EventTrackSdk.getInstance().isEnabled()){
                    Map<String, Object> event = getBaseEvent("ad_show");
                    EventTrackSdk.getInstance().track(event);
                }
            }

            @Override
            public void onRewardedAdShowFail(AdError error) {
                AppLogUtils.log(TAG, "onRewardedAdShowFail");
                if(EventTrackSdk.getInstance().isEnabled()){
                    Map<String, Object> event = getBaseEvent("ad_show_fail");
                    // Error details are added to the base event before it is tracked.
                    event.put("ad_error_message", error.message);
                    event.put("ad_error_code", error.code);
                    EventTrackSdk.getInstance().track(event);
                }

                if (listener != null) {
                    listener.onShowFail();
                }
            }

            @Override
            public void onRewardClick() {
                AppLogUtils.log(TAG, "onRewardClick");

                if(EventTrackSdk.getInstance().isEnabled()){
                    Map<String, Object> event = getBaseEvent("ad_click");
                    EventTrackSdk.getInstance().track(event);
                }


            }

            @Override
            public void onRewardedAdClosed() {
                AppLogUtils.log(TAG, "onRewardedAdClosed");
                if(EventTrackSdk.getInstance().isEnabled()){
                    Map<String, Object> event = getBaseEvent("ad_close");
                    EventTrackSdk.getInstance().track(event);
                }
                extendedParameter.clear();
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onVideoComplete() {
                AppLogUtils.log(TAG, "onVideoComplete");
                if(EventTrackSdk.getInstance().isEnabled()){
                    Map<String, Object> event = getBaseEvent("ad_video_complete");
                    EventTrackSdk.getInstance().track(event);
                }
            }

            @Override
            public void onVideoError() {
                AppLogUtils.log(TAG, "onVideoError");
                if(EventTrackSdk.getInstance().isEnabled()){
                    Map<String, Object> event = getBaseEvent("ad_video_error");
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null) {
                    listener.onVideoError();
                }
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                AppLogUtils.log(TAG, "onRewardVerify");
                if(EventTrackSdk.getInstance().isEnabled()){
                    Map<String, Object> event = getBaseEvent("ad_reward");
                    EventTrackSdk.getInstance().track(event);
                }
                reward = true;
                if (listener != null) {
                    listener.onReward();
                }
            }

            @Override
            public void onSkippedVideo() {
                AppLogUtils.log(TAG, "onSkippedVideo");
                if(EventTrackSdk.getInstance().isEnabled()){
                    Map<String, Object> event = getBaseEvent("ad_skip");
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null) {
                    listener.onSkip();
                }
            }
        });

        // Starts loading with the slot built above; the callbacks below refresh the ecpm fields
        // and notify the listener.
        gmRewardAd.loadAd(adSlot, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoAdLoad() {
                AppLogUtils.log(TAG,"onRewardVideoAdLoad");
                // 获取预出价
                GMAdEcpmInfo adEcpmInfo = gmRewardAd.getBestEcpm();
                if (adEcpmInfo != null) {
                    adNetworkPlatformName = adEcpmInfo.getAdNetworkPlatformName();
                    adNetworkRitId = adEcpmInfo.getAdNetworkRitId();
                    preEcpm = adEcpmInfo.getPreEcpm();
                }
                if(EventTrackSdk.getInstance().isEnabled()){
                    Map<String, Object> event = getBaseEvent("ad_load_succ");
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null) {
                    listener.onLoadSucc();
                }
            }

            @Override
            public void onRewardVideoCached() {
                AppLogUtils.log(TAG, "onRewardVideoCached");
                // 获取预出价
                GMAdEcpmInfo adEcpmInfo = gmRewardAd.getBestEcpm();
                if (adEcpmInfo != null) {
                    adNetworkPlatformName = adEcpmInfo.getAdNetworkPlatformName();
                    adNetworkRitId = adEcpmInfo.getAdNetworkRitId();
                    preEcpm = adEcpmInfo.getPreEcpm();
                }
                if(EventTrackSdk.getInstance().isEnabled()){
                    Map<String, Object> event = getBaseEvent("ad_cache");
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null)
                    listener.onCache();
            }

            @Override
            public void onRewardVideoLoadFail(AdError error) {
                // The error code and message are logged and, when tracking is enabled, attached to
                // the ad_load_fail event.
                AppLogUtils.log(TAG,String.format("onRewardVideoLoadFail : code:%d  message:%s", error.code, error.message));
                if(EventTrackSdk.getInstance().isEnabled()){
                    Map<String, Object> event = getBaseEvent("ad_load_fail");
                    event.put("ad_error_code", error.code);
                    event.put("ad_error_message", error.message);
                    EventTrackSdk.getInstance().track(event);
                }
                if (listener != null) {
                    listener.onLoadFail();
                }
            }
        });
    }

    private GMSettingConfigCallback gmSettingConfigCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            AppLogUtils.log(TAG, "配置加载成功");
            // Runs the load that the constructor deferred because the config was not yet loaded.
            loadAd();
        }
    };

    @Override
    public String getEcpm() {
        // Returns "0" whenever StringUtils.isNull rejects preEcpm, so callers always get a string;
        // otherwise the value is the best bid or the shown ad's bid.
        if (StringUtils.isNull(preEcpm)) {
            return "0";
        } else {
            return preEcpm;
        }
    }

    /**
     * Releases the SDK ad object, so no callback or reload comes from it any more.
     */
    public void destroy() {
        // gmRewardAd is unset until the first loadAd, for example while the constructor is still
        // waiting for the config.
        if (gmRewardAd != null) {
            gmRewardAd.destroy();
        }
    }

    @Override
    public boolean isReady() {
        // False before the first load creates the ad, and otherwise whatever the SDK reports for
        // the current ad.
        return gmRewardAd != null && gmRewardAd.isReady();
    }

    @Override
    public void show(final Context context) {
        // The application-wide flag is set before the ad is shown.
        MainApplication.rewarded_video = true;

        // gmRewardAd is assigned only in loadAd, so calling this before any load throws
        // NullPointerException; callers check isReady first.
        gmRewardAd.showRewardAd((Activity) context);
    }

    @Override
    public boolean isReward() {
        return reward;
    }
}
