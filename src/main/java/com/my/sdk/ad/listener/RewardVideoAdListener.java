/*
 * Callbacks for a rewarded video ad covering loading, caching, showing, playback, reward, click,
 * close and skip.
 */
package com.my.sdk.ad.listener;

public interface RewardVideoAdListener {

    void onLoadSucc();

    void onLoadFail();

    void onCache();

    void onShow();

    void onShowFail();

    void onClick();

    void onClose();

    void onVideoComplete();

    void onVideoError();

    void onReward();

    void onSkip();
}
