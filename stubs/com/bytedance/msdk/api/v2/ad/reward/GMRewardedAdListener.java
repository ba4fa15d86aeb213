/*
 * Stand-in for the GroMore SDK (not the real SDK): show callbacks of a rewarded video. The
 * stand-in fires onRewardedAdShow, onRewardVerify, onVideoComplete, onRewardedAdClosed (or
 * ShowFail).
 */
package com.bytedance.msdk.api.v2.ad.reward;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;

public interface GMRewardedAdListener {

    void onRewardedAdShow();

    void onRewardedAdShowFail(AdError adError);

    void onRewardClick();

    void onRewardedAdClosed();

    void onVideoComplete();

    void onVideoError();

    void onRewardVerify(RewardItem rewardItem);

    void onSkippedVideo();
}
