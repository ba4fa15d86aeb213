/*
 * A contract for a rewarded video ad: a listener, extra parameters, eCPM text, readiness, showing
 * in a context, and isReward to ask whether the reward was earned.
 */
package com.my.sdk.ad;

import android.content.Context;

import com.my.sdk.ad.listener.RewardVideoAdListener;

import java.util.Map;

/**
 * 激励视频广告
 */
public interface RewardVideoAd {

    void setListener(RewardVideoAdListener listener);

    void setExtendedParameter(Map<String, Object> extendedParameter);

    String getEcpm();

    boolean isReady();

    void show(Context context);

    boolean isReward();
}
