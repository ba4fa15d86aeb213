/*
 * Sets up the GMMediationAdSdk mediation SDK and hands out ad objects for splash, reward video,
 * native, interstitial and full-screen video slots. init builds the configuration through
 * buildV2Config and starts the SDK. Each load method first returns null for a null context, an
 * adId that StringUtils.isNull rejects, or an ad type switched off in CommonData. The reward,
 * native and two interstitial paths then prefer an ad held by a per-type cache singleton, starting
 * a background refill on a miss. Failing that, they reuse the last ad they created while it
 * reports ready.
 */
package com.my.app.sdk;

import android.content.Context;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.my.app.BuildConfig;
import com.my.app.utils.AppLogUtils;
import com.my.app.sdk.ad.FullInterstitialFullAdImpl;
import com.my.app.sdk.ad.NativeAdImpl;
import com.my.app.sdk.ad.RewardVideoAdImpl;
import com.my.app.sdk.ad.SplashAdImpl;
import com.my.app.sdk.ad.cache.FullInterstitialFullAdCache;
import com.my.app.sdk.ad.cache.InterstitialFullAdCache;
import com.my.app.sdk.ad.cache.NativeAdCache;
import com.my.app.sdk.ad.cache.RewardVideoAdCache;
import com.my.common.data.CommonData;
import com.my.common.utils.ApkUtils;
import com.my.common.utils.StringUtils;
import com.my.common.utils.SystemUtils;
import com.my.sdk.ad.AdType;
import com.my.sdk.ad.InterstitialFullAd;
import com.my.sdk.ad.NativeAd;
import com.my.sdk.ad.RewardVideoAd;
import com.my.sdk.ad.SplashAd;
import com.my.sdk.ad.listener.InterstitialFullAdListener;
import com.my.sdk.ad.listener.NativeAdListener;
import com.my.sdk.ad.listener.RewardVideoAdListener;
import com.my.sdk.ad.listener.SplashAdListener;

import java.util.HashMap;
import java.util.Map;

public class GroMoreSdk {

    private static final String TAG = "GroMoreSdk";
    /**
     * Created lazily in getInstance with double-checked locking; volatile makes the constructed
     * object visible to other threads once the reference is published.
     */
    private static volatile GroMoreSdk instance;

    public static GroMoreSdk getInstance() {
        if (instance == null) {
            synchronized (GroMoreSdk.class) {
                if (instance == null) {
                    instance = new GroMoreSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the mediation configuration from fixed values and device data. The segmentation user
     * id comes from SystemUtils and the publisher device id from CommonData, while gender, age and
     * channel are constants. Debug mode follows BuildConfig.LOG_OUT. The method is static, so it
     * can be called without the singleton.
     */
    public static GMAdConfig buildV2Config(Context context) {
        AppLogUtils.log(TAG, "oaid : " + GMMediationAdSdk.getZbh(context));
        String channel = "OPPO";
        GMConfigUserInfoForSegment userInfoForSegment = new GMConfigUserInfoForSegment();
        userInfoForSegment.setUserId(SystemUtils.getInstance().getAndroidId());
        userInfoForSegment.setGender("male");
        userInfoForSegment.setChannel(channel);
        userInfoForSegment.setSubChannel(channel);
        userInfoForSegment.setAge(999);
        // The value group is the channel joined to itself with an underscore, so a channel of A
        // yields A_A.
        userInfoForSegment.setUserValueGroup(String.format("%s_%s", channel, channel));
        // Left empty, so segmentation carries no custom fields.
        Map<String, String> customMediaInfo = new HashMap<String, String>();
        userInfoForSegment.setCustomInfos(customMediaInfo);
        String appName = ApkUtils.getInstance().getAppName();
        boolean isDebug = BuildConfig.LOG_OUT;
        return new GMAdConfig.Builder()
                .setAppId("YOUR_GROMORE_APP_ID")
                .setAppName(appName)
                .setDebug(isDebug)
                .setPublisherDid(CommonData.getInstance().getAndroidId())
                .setOpenAdnTest(false)
                .setConfigUserInfoForSegment(userInfoForSegment)
                .setPangleOption(new GMPangleOption.Builder()
                        .setIsPaid(false) // pangle是否为付费用户 true:已付费 false:未付费
                        .setTitleBarTheme(1) // pangle落地页状态栏颜色主题
                        .setAllowShowNotify(true) // pangle落地页标题栏右上角三个点里面的前两个选项，下载提醒，消息推送。true: 显示 false: 不显示
                        .setAllowShowPageWhenScreenLock(true) // pangle落地页标题栏右上角三个点里面的第三个选项，锁屏展示广告。true: 显示 false: 不显示
                        .setDirectDownloadNetworkType(4, 3) // 仅在指定网络条件下进行点击下载
                        .setIsUseTextureView(true) // 使用TextureView控件播放视频
                        .setNeedClearTaskReset()
                        .setKeywords("")
                        .build())
                .setPrivacyConfig(new GMPrivacyConfig() {

                    // Privacy answers given to the SDK: the user is declared an adult, the MAC
                    // address is an empty string, and reading phone state is allowed.
                    @Override
                    public GMAdConstant.ADULT_STATE getAgeGroup() {
                        return GMAdConstant.ADULT_STATE.AGE_ADULT;
                    }


                    @Override
                    public String getMacAddress() {
                        return "";
                    }


                    @Override
                    public boolean isCanUsePhoneState() {
                        // 设为true将开启读取手机状态权限，需要在manifest中设置<uses-permission android:name="android.permission.READ_PHONE_STATE" />权限
                        return true;
                    }
                })
                .build();
    }

    private boolean init = false;

    /**
     * The SDK is only initialized while init is false; a successful initialize sets it.
     */
    public void init(Context context) {
        AppLogUtils.log(TAG, "init");
        if (!init) {
            GMAdConfig config = buildV2Config(context);
            // When the config is null the flag stays false, so a later init call tries again.
            if (config != null) {
                GMMediationAdSdk.initialize(context, config);
                init = true;
            } else {
                AppLogUtils.log(TAG, "构建配置失败");
            }
        }
    }

    /**
     * Splash is never cached, unlike the other ad types. Each call that passes the three guards
     * creates a new SplashAdImpl with the given size and timeout and hands the listener straight
     * to it.
     */
    public SplashAd loadSplash(Context context, String adId, int width, int height, int timeout, SplashAdListener splashAdListener) {
        if(context==null){
            return null;
        }
        if(StringUtils.isNull(adId)){
            return null;
        }
        if(!CommonData.getInstance().getAdEnabled(AdType.SPLASH)){
            return null;
        }
        return new SplashAdImpl(context, adId, width, height, timeout, splashAdListener);
    }

    /***************************************激励视频********************************************/

    public void start(Context context){
        // Fills the reward video cache on the calling thread, unlike the background refill that
        // loadReward starts on a cache miss.
        RewardVideoAdCache.getInstance().start(context);
    }

    /**
     * Last reward ad built by loadReward on a cache miss; it is reused, with the new listener,
     * while isReady returns true.
     */
    private RewardVideoAd rewardVideoAd;
    /**
     * Lookup order: the guards, then the cache, then the held ad, then a new RewardVideoAdImpl. A
     * cache hit returns at once and does not touch rewardVideoAd. A miss starts a new Thread to
     * fill the cache but still serves this call from the held or new ad, so the cached ad only
     * reaches a later call.
     */
    public RewardVideoAd loadReward(final Context context, String adId, RewardVideoAdListener rewardVideoAdListener) {
        if(context==null){
            return null;
        }
        if(StringUtils.isNull(adId)){
            return null;
        }
        if(!CommonData.getInstance().getAdEnabled(AdType.REWARDED_VIDEO)){
            return null;
        }
        if(RewardVideoAdCache.getInstance().isCache()){
            // The caller's listener goes to the cache object rather than directly to the ad it
            // returns.
            RewardVideoAdCache.getInstance().setListener(rewardVideoAdListener);
            return RewardVideoAdCache.getInstance().getRewardVideoAd();
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RewardVideoAdCache.getInstance().start(context);
                }
            }).start();
        }
        if(rewardVideoAd!=null && rewardVideoAd.isReady()){
            rewardVideoAd.setListener(rewardVideoAdListener);
            return rewardVideoAd;
        }else{
            rewardVideoAd = new RewardVideoAdImpl(context, adId, rewardVideoAdListener);
        }
        return rewardVideoAd;
    }

    /***************************************原生(信息流)********************************************/
    NativeAd nativeAd;
    /**
     * Same order as loadReward, except the held ad is reused only when it is both ready and
     * reports isCache; otherwise a new NativeAdImpl with the given size replaces it. On a hit the
     * listener is set directly on the cached ad. getNativeAd is called twice, once to set the
     * listener and once for the return value.
     */
    public NativeAd loadNative(final Context context, String adId, int width, int height, NativeAdListener nativeAdListener) {
        if(context==null){
            return null;
        }
        if(StringUtils.isNull(adId)){
            return null;
        }
        if(!CommonData.getInstance().getAdEnabled(AdType.NATIVE)){
            return null;
        }
        // A cached native ad is returned with nativeAdListener attached.
        if(NativeAdCache.getInstance().isCache()){
            NativeAdCache.getInstance().getNativeAd().setListener(nativeAdListener);
            return NativeAdCache.getInstance().getNativeAd();
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NativeAdCache.getInstance().start(context);
                }
            }).start();
        }
        if(nativeAd!=null && nativeAd.isReady() && nativeAd.isCache()){
            nativeAd.setListener(nativeAdListener);
        }else{
            nativeAd = new NativeAdImpl(context, adId, width, height, nativeAdListener);
        }
        return nativeAd;
    }

    /**
     * Last ad built by loadInterstitialFull on a cache miss. It is kept apart from fullAd, though
     * both hold FullInterstitialFullAdImpl instances.
     */
    private InterstitialFullAd interstitialFullAd;
    /***************************************插屏全屏********************************************/
    public InterstitialFullAd loadInterstitialFull(final Context context, String adId, InterstitialFullAdListener interstitialFullAdListener) {
        // Gated by AdType.INTERSTITIALFULL and backed by InterstitialFullAdCache; the fallback ad
        // has the same FullInterstitialFullAdImpl type as the one fullVideo builds.
        if(context==null){
            return null;
        }
        if(StringUtils.isNull(adId)){
            return null;
        }
        if(!CommonData.getInstance().getAdEnabled(AdType.INTERSTITIALFULL)){
            return null;
        }
        // Same flow as reward video: a cache hit returns the ad with the caller's listener.
        if(InterstitialFullAdCache.getInstance().isCache()){
            InterstitialFullAdCache.getInstance().setListener(interstitialFullAdListener);
            return InterstitialFullAdCache.getInstance().getInterstitialFullAd();
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InterstitialFullAdCache.getInstance().start(context);
                }
            }).start();
        }
        if(interstitialFullAd!=null && interstitialFullAd.isReady()){
            interstitialFullAd.setListener(interstitialFullAdListener);
            return interstitialFullAd;
        }else{
            interstitialFullAd = new FullInterstitialFullAdImpl(context, adId, interstitialFullAdListener);
        }
        return interstitialFullAd;
    }

    /**
     * Held ad for fullVideo. It shares the INTERSTITIALFULL switch with loadInterstitialFull, so
     * disabling that type turns off both, but it is backed by FullInterstitialFullAdCache instead.
     */
    private InterstitialFullAd fullAd;
    /***************************************全屏视频********************************************/
    public InterstitialFullAd fullVideo(final Context context, String adId, InterstitialFullAdListener interstitialFullAdListener) {
        if(context==null){
            return null;
        }
        if(StringUtils.isNull(adId)){
            return null;
        }
        if(!CommonData.getInstance().getAdEnabled(AdType.INTERSTITIALFULL)){
            return null;
        }
        // Example: a first call misses the cache, starts a refill thread and builds fullAd. Once
        // the cache reports isCache, the next call returns the cached ad and leaves fullAd
        // untouched.
        if(FullInterstitialFullAdCache.getInstance().isCache()){
            FullInterstitialFullAdCache.getInstance().setListener(interstitialFullAdListener);
            return FullInterstitialFullAdCache.getInstance().getInterstitialFullAd();
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FullInterstitialFullAdCache.getInstance().start(context);
                }
            }).start();
        }
        if(fullAd!=null && fullAd.isReady()){
            fullAd.setListener(interstitialFullAdListener);
            return fullAd;
        }else{
            fullAd = new FullInterstitialFullAdImpl(context, adId, interstitialFullAdListener);
        }
        return fullAd;
    }

}
