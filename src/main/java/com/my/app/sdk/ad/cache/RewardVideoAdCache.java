/*
 * Keeps one preloaded rewarded video and relays its events to whoever is about to show it. start
 * checks the REWARDED_VIDEO switches and the unit id, then loadAd creates the ad with an internal
 * listener that sets the cache flag and forwards every callback to the listener field. After a
 * close or a failed load, reload asks the same ad object to load again after the configured
 * interval. isCache turns true on a successful load and false again when a new load begins.
 */
package com.my.app.sdk.ad.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.app.sdk.AdUnitIdUtils;
import com.my.app.sdk.ad.RewardVideoAdImpl;
import com.my.app.utils.AppLogUtils;
import com.my.common.data.CommonData;
import com.my.common.utils.StringUtils;
import com.my.sdk.ad.AdType;
import com.my.sdk.ad.RewardVideoAd;
import com.my.sdk.ad.listener.RewardVideoAdListener;

/**
 * 激励视频缓存: 预加载一个 RewardVideoAdImpl, 关闭或加载失败后间隔 getAdPreloadingIntervals 由同一个广告对象重新加载,
 * 所以关闭后、重新加载完成前取到的广告, 加载成功后由其监听展示.
 * 缓存的广告通过内部监听转发给 setListener 设置的监听, 关闭后该监听被丢弃.
 */
public class RewardVideoAdCache {

    private static final String TAG = "RewardVideoAdCache";

    private static volatile RewardVideoAdCache instance = null;

    private Context context;
    private String adUnitId;
    /**
     * Listener of the current user of the cached ad; the overridden setListener writes here, and
     * onClose clears it.
     */
    private RewardVideoAdListener listener;
    /**
     * Set in onLoadSucc and cleared when any load or reload begins; isCache also needs
     * rewardVideoAd to exist.
     */
    private boolean cache;
    private RewardVideoAdImpl rewardVideoAd;

    public static synchronized RewardVideoAdCache getInstance() {
        if (instance == null) {
            instance = new RewardVideoAdCache();
        }
        return instance;
    }

    public boolean isCache() {
        return rewardVideoAd != null && cache;
    }

    public void setListener(RewardVideoAdListener listener) {
        this.listener = listener;
    }

    public RewardVideoAd getRewardVideoAd() {
        return rewardVideoAd;
    }

    public void start(Context context) {
        AppLogUtils.log(TAG, "start");
        if (!CommonData.getInstance().getAdEnabled(AdType.REWARDED_VIDEO)
                || !CommonData.getInstance().getAdPreloadingEnabled(AdType.REWARDED_VIDEO)) {
            AppLogUtils.log(TAG, "广告未开启，或者预加载未开启");
            return;
        }
        this.context = context;
        adUnitId = AdUnitIdUtils.getInstance().getAdUnitId(AdType.REWARDED_VIDEO, "缓冲");
        if (StringUtils.isNull(adUnitId)) {
            return;
        }
        loadAd();
    }

    private void loadAd() {
        AppLogUtils.log(TAG, "loadAd");
        // Marks the cache empty before the old ad is destroyed, so isCache stays false until the
        // new ad reports onLoadSucc.
        cache = false;
        // 释放被替换的广告
        if (rewardVideoAd != null) {
            rewardVideoAd.destroy();
        }
        // setListener 设置的是缓存的监听, 内部监听一直挂在广告上
        rewardVideoAd = new RewardVideoAdImpl(context, adUnitId, new RewardVideoAdListener() {
            @Override
            public void onLoadSucc() {
                cache = true;
                if (listener != null) {
                    listener.onLoadSucc();
                }
            }

            @Override
            public void onLoadFail() {
                // Failure is forwarded and then retried, so the cache keeps trying at the
                // configured interval until a load succeeds.
                if (listener != null) {
                    listener.onLoadFail();
                }
                reload();
            }

            @Override
            public void onCache() {
                if (listener != null) {
                    listener.onCache();
                }
            }

            @Override
            public void onShow() {
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void onShowFail() {
                if (listener != null) {
                    listener.onShowFail();
                }
            }

            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onClose() {
                // The current listener hears the close and is then dropped, so the next user must
                // set its own; the reload is scheduled even when no listener was set.
                if (listener != null) {
                    listener.onClose();
                    listener = null;
                }
                reload();
            }

            @Override
            public void onVideoComplete() {
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError() {
                if (listener != null) {
                    listener.onVideoError();
                }
            }

            @Override
            public void onReward() {
                if (listener != null) {
                    listener.onReward();
                }
            }

            @Override
            public void onSkip() {
                if (listener != null) {
                    listener.onSkip();
                }
            }
        }) {
            // For example, an activity calling getRewardVideoAd().setListener(l) then receives
            // onReward and onClose through the forwarder; after that close, the next reload's
            // onLoadSucc reaches no one until a listener is set again.
            @Override
            public void setListener(RewardVideoAdListener listener) {
                RewardVideoAdCache.this.listener = listener;
            }
        };
    }

    /**
     * 间隔 getAdPreloadingIntervals 毫秒后在主线程重新加载当前广告对象
     */
    private void reload() {
        // The delayed task reuses the current rewardVideoAd instead of building a new one, so the
        // overridden setListener and the forwarding listener stay in effect; a negative interval
        // is clamped to 0.
        int time = CommonData.getInstance().getAdPreloadingIntervals(AdType.REWARDED_VIDEO);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                cache = false;
                rewardVideoAd.loadAd();
            }
        }, Math.max(time, 0));
    }
}
