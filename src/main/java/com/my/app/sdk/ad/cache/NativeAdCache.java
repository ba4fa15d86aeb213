/*
 * Keeps one preloaded native ad sized to the screen. start checks the NATIVE ad and preloading
 * switches in CommonData, looks up the unit id and calls loadAd; a failed load schedules another
 * loadAd on the main thread after the configured interval, repeating until one succeeds. Callers
 * check isCache and then take the ad with getNativeAd.
 */
package com.my.app.sdk.ad.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.adapter.util.UIUtils;
import com.my.app.sdk.AdUnitIdUtils;
import com.my.app.sdk.ad.NativeAdImpl;
import com.my.app.utils.AppLogUtils;
import com.my.common.data.CommonData;
import com.my.common.utils.StringUtils;
import com.my.sdk.ad.AdType;
import com.my.sdk.ad.NativeAd;
import com.my.sdk.ad.listener.NativeAdListener;

/**
 * 原生广告缓存: 预加载一个全屏尺寸的 NativeAdImpl, 加载失败后间隔 getAdPreloadingIntervals 重新加载.
 */
public class NativeAdCache {

    private static final String TAG = "NativeAdCache";

    private static volatile NativeAdCache instance = null;

    private Context context;
    private String adUnitId;
    private NativeAd nativeAd;

    public static synchronized NativeAdCache getInstance() {
        if (instance == null) {
            instance = new NativeAdCache();
        }
        return instance;
    }

    public boolean isCache() {
        return nativeAd != null && nativeAd.isCache();
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * Context and unit id are kept in fields because every retry reuses them; if a switch is off
     * or the unit id is missing, nothing loads and nativeAd keeps any earlier value.
     */
    public void start(Context context) {
        AppLogUtils.log(TAG, "start");
        if (!CommonData.getInstance().getAdEnabled(AdType.NATIVE)
                || !CommonData.getInstance().getAdPreloadingEnabled(AdType.NATIVE)) {
            AppLogUtils.log(TAG, "广告未开启，或者预加载未开启");
            return;
        }
        this.context = context;
        adUnitId = AdUnitIdUtils.getInstance().getAdUnitId(AdType.NATIVE, "缓冲");
        if (StringUtils.isNull(adUnitId)) {
            return;
        }
        loadAd();
    }

    private void loadAd() {
        AppLogUtils.log(TAG, "loadAd");
        // Each attempt replaces nativeAd with a new NativeAdImpl, so isCache reflects only the
        // latest attempt; success only logs.
        nativeAd = new NativeAdImpl(context, adUnitId, UIUtils.getScreenWidth(context), UIUtils.getScreenHeight(context), new NativeAdListener() {
            @Override
            public void onLoadSucc() {
                AppLogUtils.log(TAG, "缓存成功");
            }

            @Override
            public void onLoadFail() {
                AppLogUtils.log(TAG, "缓存失败");
                int time = CommonData.getInstance().getAdPreloadingIntervals(AdType.NATIVE);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                }, Math.max(time, 0));
            }
        });
    }
}
